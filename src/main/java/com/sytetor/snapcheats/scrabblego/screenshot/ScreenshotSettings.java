package com.sytetor.snapcheats.scrabblego.screenshot;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

/**
 * The screen area usable for a scan, kept in the default preferences. Until it is set it is the
 * whole display.
 */
public class ScreenshotSettings {

    private final Context context;
    private int usableWidth;
    private int usableHeight;

    private ScreenshotSettings(Context context, int usableWidth, int usableHeight) {
        this.context = context;
        this.usableWidth = usableWidth;
        this.usableHeight = usableHeight;
    }

    public static ScreenshotSettings get(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenshotSettings(context.getApplicationContext(),
                prefs.getInt("usable_width", metrics.widthPixels),
                prefs.getInt("usable_height", metrics.heightPixels));
    }

    /**
     * Sets the usable area back to the whole display and stores it.
     */
    public static void reset(ScreenshotSettings settings) {
        DisplayMetrics metrics = settings.context.getResources().getDisplayMetrics();
        settings.usableWidth = metrics.widthPixels;
        settings.usableHeight = metrics.heightPixels;
        PreferenceManager.getDefaultSharedPreferences(settings.context).edit()
                .putInt("usable_width", settings.usableWidth)
                .putInt("usable_height", settings.usableHeight)
                .apply();
    }

    public int getUsableWidth() {
        return usableWidth;
    }

    public int getUsableHeight() {
        return usableHeight;
    }
}
