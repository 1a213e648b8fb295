/*
 * Runs AssistActivity end to end on a painted 11x11 board screenshot. The picture is saved to a
 * cache file and passed in either as a share intent or as a gallery Uri string. The test then
 * waits for the activity's worker to replace the reading status before it checks the listed plays,
 * the rack and the unreadable tiles. The file is checked afterwards: the gallery path with the
 * delete preference set removes it, while a shared screenshot and a picture that is not a board
 * are kept.
 */
package com.sytetor.snapcheats.scrabblego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.snapcheats.scrabblego.screenshot.ScreenshotPainter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AssistActivityTest {

    /** Saves the picture as a PNG file and returns its Uri. */
    private static Uri save(Bitmap picture) throws Exception {
        // Creates a new uniquely named file in the app cache, so each call saves a separate
        // screenshot.
        File file = File.createTempFile("Screenshot_", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Starts AssistActivity with the intent and waits until its worker has shown a result. */
    private static AssistActivity analyse(Intent intent) throws Exception {
        AssistActivity activity = Robolectric.buildActivity(AssistActivity.class, intent).setup().get();
        TextView status = activity.findViewById(R.id.assist_status);
        String reading = activity.getString(R.string.assist_reading);
        // Polls up to 600 × 50 ms, about 30 s, and idles the main looper on each pass so results
        // posted by the worker are applied; it returns even if the status never changes, and the
        // asserts then fail.
        for (int i = 0; i < 600 && status.getText().toString().equals(reading); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(AssistActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** DRAFT across the centre of the small board, Q and X on the rack. */
    private static Uri screenshot() throws Exception {
        // DRAFT runs across row 5 from column 3, so its A is at column 5 and its T at column 7;
        // the & at row 0, column 10 is the tile the activity cannot read.
        return save(new ScreenshotPainter(11).word(5, 3, true, "DRAFT").word(0, 10, true, "&").rack("QX     ").bitmap);
    }

    /**
     * The only plays are Q above the T (QT: 10 + 1) and X below the A (AX: 1 + 8), on plain
     * squares; the unreadable tile in the corner is listed.
     */
    private static void assertBestPlay(AssistActivity activity) {
        ListView plays = activity.findViewById(R.id.assist_plays);
        assertEquals(2, plays.getAdapter().getCount());
        // Rows and columns are shown counting from 1: the Q at row 4, column 7 is shown as row 5,
        // column 8.
        assertEquals("QT: 11 points, row 5, column 8, down", plays.getAdapter().getItem(0));
        // AX starts on the A at row 5, column 5, which is shown as row 6, column 6.
        assertEquals("AX: 9 points, row 6, column 6, down", plays.getAdapter().getItem(1));
        assertEquals("Rack: QX     ", text(activity, R.id.assist_rack));
        // The corner tile at row 0, column 10 is shown as row 1, column 11.
        assertEquals("Tiles not read: row 1, column 11", text(activity, R.id.assist_unknown));
    }

    @Test
    public void sharedScreenshotListsTheBestPlayFirstAndIsKept() throws Exception {
        Uri uri = screenshot();
        // The share path wraps an ACTION_SEND intent, with the Uri as its stream, inside the
        // share_intent extra.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
        assertBestPlay(analyse(new Intent().putExtra("share_intent", send)));
        assertTrue(new File(uri.getPath()).exists());
    }

    @Test
    public void galleryScreenshotIsDeletedOnceReadWhenSet() throws Exception {
        AppPreferences.setDeleteScreenshots(RuntimeEnvironment.getApplication(), true);
        Uri uri = screenshot();
        // The gallery path passes the Uri as a string under screenshot_key.
        assertBestPlay(analyse(new Intent().putExtra("screenshot_key", uri.toString())));
        // With the preference set, a screenshot that was read is removed.
        assertFalse(new File(uri.getPath()).exists());
    }

    @Test
    public void photoThatIsNoBoardShowsTheMessageAndIsKept() throws Exception {
        AppPreferences.setDeleteScreenshots(RuntimeEnvironment.getApplication(), true);
        // A full-size picture of one solid colour holds no board to find.
        Bitmap photo = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(80, 140, 60));
        Uri uri = save(photo);
        AssistActivity activity = analyse(new Intent().putExtra("screenshot_key", uri.toString()));
        assertEquals(activity.getString(R.string.assist_not_a_board), text(activity, R.id.assist_status));
        // Even with deleting on, a picture that was not read as a board is kept.
        assertTrue(new File(uri.getPath()).exists());
    }
}
