/*
 * Tests the screenshot gallery and the import path that leads to it. Screenshot files are written
 * into the public Pictures/Screenshots folder with chosen modification times, and the gallery
 * activity is built over them. The tests know an image load has finished when the centre pixel of
 * a grid cell or preview image stops being empty. Tapping a cell opens a preview dialog fragment
 * whose image starts AssistActivity with the file's Uri. The title screen's import button asks for
 * storage permission before it opens the gallery.
 */
package com.sytetor.snapcheats.scrabblego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytetor.snapcheats.common.solver.WordLength;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * The colour expected at the centre of a cell whose file is not an image.
     */
    private static final int NOT_FOUND = Color.rgb(229, 57, 53);
    private final Application app = RuntimeEnvironment.getApplication();

    /** A screenshot file in the device's screenshot folder, its content a solid colour or no image. */
    private static File screenshot(String name, int color, long modified) throws Exception {
        // mkdirs creates the Screenshots folder under the public Pictures directory if it does not
        // exist yet.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A colour of 0 writes text bytes instead of a picture, giving a file that cannot be
            // decoded as an image.
            if (color == 0) {
                out.write("not an image".getBytes());
            } else {
                Bitmap bitmap = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The modification time sets the grid order; new is 300 000 ms after old, and broken, at
        // 200 000 ms, falls between them.
        file.setLastModified(modified);
        return file;
    }

    /** Lets Glide's loads finish. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 × 20 ms, about 5 s, without failing; callers assert afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The colour a view shows at its centre. */
    private static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A pixel value of 0 is fully transparent, meaning nothing has been drawn there yet.
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void gridShowsScreenshotsNewestFirstAndPreviewOpensAssist() throws Exception {
        screenshot("old.png", Color.BLUE, 1_000_000_000_000L);
        File newest = screenshot("new.png", Color.GREEN, 1_000_000_300_000L);
        screenshot("broken.png", 0, 1_000_000_200_000L);
        // Four columns are requested, and the grid's span count must match.
        AppPreferences.setGalleryWidth(app, WordLength.FOUR);

        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.gallery_recycler_view);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // All three files get a cell, including the one that is not an image.
        assertEquals(3, grid.getChildCount());
        idleUntil(() -> centre(grid.getChildAt(0)) != 0 && centre(grid.getChildAt(1)) != 0 && centre(grid.getChildAt(2)) != 0);
        assertEquals(Color.GREEN, centre(grid.getChildAt(0)));
        // The order is new, broken, old, newest modification first; the broken file shows the
        // not-found colour.
        assertEquals(NOT_FOUND, centre(grid.getChildAt(1)));
        assertEquals(Color.BLUE, centre(grid.getChildAt(2)));

        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preview is a dialog fragment in the support fragment manager, tagged
        // gallery_preview.
        GalleryPreviewDialog preview = (GalleryPreviewDialog) activity.getSupportFragmentManager().findFragmentByTag("gallery_preview");
        assertTrue(preview.getDialog().isShowing());
        View image = preview.getDialog().findViewById(R.id.gallery_preview_image);
        // The preview shows image_not_found until the screenshot is in
        idleUntil(() -> centre(image) == Color.GREEN);
        assertEquals(Color.GREEN, centre(image));

        image.performClick();
        // Tapping the image starts AssistActivity with the screenshot's file Uri as a string under
        // screenshot_key, the extra AssistActivity reads.
        Intent assist = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), assist.getComponent().getClassName());
        assertEquals(Uri.fromFile(newest).toString(), assist.getStringExtra("screenshot_key"));

        preview.getDialog().findViewById(R.id.gallery_preview_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Close removes the fragment itself, not just its dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("gallery_preview"));

        // A preview without a screenshot opens nothing
        preview = GalleryPreviewDialog.newInstance(null);
        // A preview built with null has no file to open.
        preview.show(activity.getSupportFragmentManager(), "gallery_preview");
        shadowOf(Looper.getMainLooper()).idle();
        preview.getDialog().findViewById(R.id.gallery_preview_image).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void toolbarBackReturnsToTheTitleScreen() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        activity.findViewById(R.id.toolbar_back).performClick();
        // The started intent is read from the application's shadow, not the activity's.
        Intent title = shadowOf(app).getNextStartedActivity();
        assertEquals(TitleActivity.class.getName(), title.getComponent().getClassName());
    }

    @Test
    public void importAsksForStorageAndOpensTheGalleryOnceGranted() {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        title.findViewById(R.id.textview_import).performClick();
        // The results passed back below must use the same request code, 103.
        ShadowActivity.PermissionsRequest request = shadowOf(title).getLastRequestedPermission();
        assertEquals(103, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // A denial leaves a settings dialog fragment tagged app_settings.
        title.onRequestPermissionsResult(103, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // Close leaves the settings screen unopened
        shadowOf(title).clearNextStartedActivities();
        ((AlertDialog) ((DialogFragment) title.getFragmentManager().findFragmentByTag("app_settings")).getDialog())
                .getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activities were cleared just before, so only an activity started by Close
        // could be found here, and none is.
        assertNull(shadowOf(title).getNextStartedActivity());
        // A later grant opens the gallery directly.
        title.onRequestPermissionsResult(103, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryActivity.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
    }
}
