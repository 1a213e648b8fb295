package com.sytetor.snapcheats.scrabblego.util;

import android.content.Context;

/**
 * Placement helpers for the overlay window.
 */
public class OverlayUtils {

    /**
     * Distance from the top of the screen at which the overlay sits: the status bar's height, so the
     * overlay does not cover it.
     *
     * @param context Any context of the app
     * @return The offset in pixels, 0 where the platform names no status bar height
     */
    public static int getTopOffset(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
