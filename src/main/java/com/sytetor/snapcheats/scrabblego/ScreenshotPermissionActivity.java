package com.sytetor.snapcheats.scrabblego;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.sytetor.snapcheats.scrabblego.launcher.GameLauncher;

/**
 * Asks the user to allow screen capture for shake for screenshot, hands a granted capture to
 * OverlayService and, with the extra "switch_to_game", launches the game. A refusal turns shake for
 * screenshot off.
 */
public class ScreenshotPermissionActivity extends Activity {
    private static final int REQUEST_SCREEN_CAPTURE = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity is still waiting for the first request's result.
        if (savedInstanceState == null) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            OverlayService.setCapturePermission(data);
        } else {
            AppPreferences.setShakeForScreenshot(this, false);
        }

        if (getIntent().getBooleanExtra("switch_to_game", false)) {
            GameLauncher.launchGame(this, null, true);
        } else {
            finish();
        }
    }
}
