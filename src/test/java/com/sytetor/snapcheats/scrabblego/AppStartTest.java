/*
 * Starts the app through its launcher entry, as the home screen would, and checks that the title
 * screen is shown with the consent dialog fragment added. It then paints the activity window and
 * the dialog window into one bitmap and writes it out as a PNG. The launcher activity is looked up
 * through the package manager, so the test follows whatever the manifest declares.
 */
package com.sytetor.snapcheats.scrabblego;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the app as the launcher does and leaves what the screen shows
 * in target/title-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensTheTitleScreenWithTheConsentDialogOverIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // resolveActivity returns null if no activity answers the launcher intent, and the next
        // line fails in that case.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        assertNotNull(launcher);
        launch.setClassName(context, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Runs the work posted to the main thread, such as showing the dialog, before anything is
        // checked.
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.textview_switch).isShown());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("gdprDialog"));

        View screen = activity.getWindow().getDecorView();
        // The dialog has its own window, so the screen's decor view is drawn first and the
        // dialog's decor view is drawn on top of it, centred by the translate.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog.getWindow().getDecorView();
        // Darkens everything drawn so far with a part-transparent colour before the dialog goes on
        // top.
        canvas.drawColor(0x99000000);
        canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
        dialogView.draw(canvas);
        File png = new File("target/title-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 360dp at xhdpi's 2× density gives 720 pixels.
        assertEquals(720, bitmap.getWidth());
    }
}
