package com.sytetor.snapcheats.scrabblego.launcher;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.sytetor.snapcheats.scrabblego.Callback;
import com.sytetor.snapcheats.scrabblego.OverlayService;
import com.sytetor.snapcheats.scrabblego.R;

/**
 * Switches from the app to the game, with the screenshot overlay over it.
 */
public class GameLauncher {
    private static final String GAME_PACKAGE_NAME = "com.scopely.scrabblego";

    /**
     * @return The package name of the game
     */
    public static String getGamePackageName() {
        return GAME_PACKAGE_NAME;
    }

    /**
     * Starts the overlay service and the game. When the game is not installed the user is told and
     * nothing starts.
     *
     * @param activity The activity the game is launched from
     * @param onLaunched Run once the game has been started, may be null
     * @param finishActivity Whether the activity finishes afterwards, launched or not
     */
    public static void launchGame(Activity activity, Callback onLaunched, boolean finishActivity) {
        Intent gameIntent = activity.getPackageManager().getLaunchIntentForPackage(GAME_PACKAGE_NAME);
        if (gameIntent == null) {
            Toast.makeText(activity, R.string.game_not_installed, Toast.LENGTH_LONG).show();
        } else {
            activity.startService(new Intent(activity, OverlayService.class));
            activity.startActivity(gameIntent);
            if (onLaunched != null) {
                onLaunched.run();
            }
        }
        if (finishActivity) {
            activity.finish();
        }
    }
}
