package com.sytetor.snapcheats.scrabblego;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytetor.snapcheats.common.solver.WordLength;

/**
 * Saved preferences to control application state
 */
public class AppPreferences {

    /**
     * Set the PRO counter value
     *
     * @param context The Android context
     * @param value The counter value
     */
    static public void setProCounter(Context context, int value) {
        // Every value in this class lives in the default SharedPreferences file. A getter and its
        // setter must use the same key string and the same type, because reading a key stored with
        // another type throws ClassCastException.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pro_counter", value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get right after this already sees the new value.
        editor.apply();
    }

    /**
     * Set the app rate counter value
     *
     * @param context   The Android context
     * @param counter   The counter value
     */
    static public void setRateCounter(Context context, int counter) {
        // Until this is first written, getRateCounter reports 10.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rate_counter", counter);
        editor.apply();
    }

    /**
     * Set the PRO upgrade counter value
     *
     * @param context The Android context
     * @param value The counter value
     */
    static public void setUpgradeCounter(Context context, int value) {
        // Until this is first written, getUpgradeCounter reports 0.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("upgrade_counter", value);
        editor.apply();
    }

    /**
     * Set the tile size enum value for the solution gallery
     *
     * @param context   The Android context
     * @param currentValue   The tile size for the gallery
     */
    static public void setGalleryWidth(Context context, WordLength currentValue) {
        // Whether the caller's context or its application context is used,
        // getDefaultSharedPreferences opens the same per-package file.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Only the ordinal is stored, so reordering or inserting WordLength constants changes what
        // existing saved values mean. A null currentValue throws NullPointerException here.
        editor.putInt("gallery_width_selected", currentValue.ordinal());
        editor.apply();
    }

    /**
     * Remember whether the user has rated the app
     *
     * @param context   The Android context
     * @param value     If true, the app has been rated
     */
    static public void setAppRated(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app_rated", value);
        editor.apply();
    }

    /**
     * Remember the last version of the app that the user ran
     *
     * @param context   The Android context
     * @param version   The version of the APK
     */
    static public void setLastVersion(Context context, int version) {
        // Before the first write, getLastVersion returns 0, so any positive version number
        // compares greater.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_version", version);
        editor.apply();
    }

    /**
     * Set the flag for the "what's new q and a" page
     *
     * @param context   The Android context
     * @param value     The value of this flag
     */
    static public void setWhatsNewQ(Context context, boolean value) {
        // The getter defaults to true, so the page counts as pending until false is written.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("whats_new_q", value);
        editor.apply();
    }

    /**
     * Control settings for the server OCR
     *
     * @param context   The Android context
     * @param value     If true, enable server-side OCR
     */
    static public void setUseServerOcr(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Keys are case sensitive. "use_server_OCR" and "use_server_ocr_dialog_shown" are
        // unrelated entries and must be spelled exactly as their getters spell them.
        editor.putBoolean("use_server_OCR", value);
        editor.apply();
    }

    /**
     * Always force the use of the server OCR
     *
     * @param context   The Android context
     * @param value     If true, always use server OCR
     */
    static public void setForceServerOcr(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // This key is separate from "use_server_OCR". Setting one never changes the other.
        editor.putBoolean("force_server_OCR", value);
        editor.apply();
    }

    /**
     * Remember that the user has seen the initial server OCR dialog already
     *
     * @param context   The Android context
     * @param value     If true, will not see the dialog again
     */
    static public void setUseServerOcrDialogShown(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("use_server_ocr_dialog_shown", value);
        editor.apply();
    }

    /**
     * Control whether the demo word training dialog should be shown
     *
     * @param context   The Android context
     * @param value     If true, show the dialog
     */
    static public void setShowTraceIntro(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The getter defaults to true, so the intro counts as due until false is stored.
        editor.putBoolean("show_trace_intro", value);
        editor.apply();
    }

    /**
     * Control whether the expiration dialog for word training should be shown
     *
     * @param context   The Android context
     * @param value     If true, show the trace expired dialog
     */
    static public void setShowTraceExpired(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The getter defaults to true, so writing false is what suppresses the dialog.
        editor.putBoolean("show_trace_expired", value);
        editor.apply();
    }

    /**
     * Control whether the jpeg dialog should be shown
     *
     * @param context   The Android context
     * @param value     If true, show the dialog
     */
    static public void setShowJpegDialog(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The getter defaults to true, so the dialog stays enabled until false is stored.
        editor.putBoolean("show_jpeg_dialog", value);
        editor.apply();
    }

    /**
     * Remember that the user has seen the dialog that describes the switch training feature.
     *
     * @param context   The Android context
     * @param value     If true, don't see the dialog again
     */
    static public void setSwitchTrainingShown(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // The getter defaults to false, so the dialog counts as unseen until true is stored.
        editor.putBoolean("switch_training_shown", value);
        editor.apply();
    }

    /**
     * Control whether screenshots are deleted.
     *
     * @param context   The Android context
     * @param value     If true, delete screenshots
     */
    static public void setDeleteScreenshots(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("delete_screenshots", value);
        editor.apply();
    }

    /**
     * Enable or disable shake for screenshot feature
     *
     * @param context   The Android context
     * @param value     If true, enable this feature
     */
    static public void setShakeForScreenshot(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("shake_for_screenshot", value);
        editor.apply();
    }

    /**
     * Set the first start flag
     *
     * @param context   The Android context
     * @param value     The value of this flag
     */
    static public void setFirstStart(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The getter defaults to true, so every launch counts as the first until false is written.
        editor.putBoolean("first_start", value);
        editor.apply();
    }

    /**
     * Upgrade flag to remember if the upgrade counter has passed its initial lower threshold
     *
     * @param context   The Android context
     * @param value     The value of this flag
     */
    static public void setUpgradePastInitialLower(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The getter defaults to false until this is first written.
        editor.putBoolean("upgrade_past_initial_lower", value);
        editor.apply();
    }

    /**
     * Return the preference value for use of server OCR
     *
     * @param context   The Android context
     *
     * @return boolean  The preference value
     */
    static public boolean isUseServerOcr(Context context) {
        // Return preference, default is FALSE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean("use_server_OCR", false);
    }

    /**
     * Return the preference value indicating whether to show the trace expired dialog
     *
     * @param context   The Android context
     *
     * @return boolean  The preference value
     */
    static public boolean isShowTraceExpired(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This defaults to true when nothing has been stored.
        return prefs.getBoolean("show_trace_expired", true);
    }

    /**
     * Return the preference value for analytics enabled,
     * default is TRUE
     *
     * @param context The Android context
     * @return boolean  The preferces value
     */
    static public boolean isAnalyticsEnabled(Context context) {
        // Return preference, default is TRUE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean("analytics_enabled", true);
    }

    /**
     * Retrieve the app global value indicating user enabled always use server OCR
     *
     * @param context The Android context
     * @return boolean  The preferces value
     */
    static public boolean isForceServerOcr(Context context) {
        // Return preference, default is FALSE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean("force_server_OCR", false);
    }

    /**
     * Retrieve the app global value indicating whether user wants to use (only) color tiles
     *
     * @param context   The Android context
     *
     * @return boolean  The preferences value
     */
    static public boolean isUseColoredTiles(Context context) {
        // Return preference, default is TRUE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean("use_colored_tiles", true);
    }

    /**
     * Get the gallery width selected
     *
     * @param context   The Android context
     *
     * @return The preferences value
     */
    static public WordLength getGalleryWidth(Context context) {
        // Return preference, default is THREE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The value is stored as an ordinal and the default is THREE's ordinal.
        int currentValue = prefs.getInt("gallery_width_selected", WordLength.THREE.ordinal());

        // A stored ordinal that is negative or at least values().length throws
        // ArrayIndexOutOfBoundsException here. For example, if the enum shrinks below a saved
        // index, this read fails.
        return WordLength.values()[currentValue];
    }

    /**
     * Get the number of spaces selected for the gallery
     *
     * @param context   The Android context
     *
     * @return  The number of spaces for the gallery
     */
    static public int getGalleryWidthColumns(Context context) {
        WordLength length = getGalleryWidth(context);
        // THREE maps to 3 columns and FOUR to 4. Every other WordLength falls through to 2.
        switch (length) {
            case THREE:
                return 3;
            case FOUR:
                return 4;
            default:
                return 2;
        }
    }

    /**
     * Get the last version of this app used.
     *
     * @param context   The Android context
     *
     * @return The preferences value
     */
    static public int getLastVersion(Context context) {
        // Return preference, default is ZERO
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("last_version", 0);
    }

    /**
     * Get the global app value for the rate counter
     *
     * @param context   The Android context
     *
     * @return The preferences value
     */
    static public int getRateCounter(Context context) {
        // Return preference, default is 10
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("rate_counter", 10);
    }

    /**
     * Get the global app value for the pro upgrade counter
     *
     * @param context   The Android context
     *
     * @return The preferences value
     */
    static public int getUpgradeCounter(Context context) {
        // Return preference, default is ZERO
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("upgrade_counter", 0);
    }

    /**
     * Get the global app value for the pro counter
     *
     * @param context   The Android context
     *
     * @return The preferences value
     */
    static public int getProCounter(Context context) {
        // Return preference, default is 10
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("pro_counter", 10);
    }

    /**
     * Get the  value for the upgrade counter
     *
     * @param context   The Android context
     *
     * @return boolean  The preferences value
     */
    static public boolean isUpgradePastInitialLower(Context context) {
        // Return preference, default is FALSE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("upgrade_past_initial_lower", false);
    }

    /**
     * Get the  value indicating whether to show the jpeg dialog
     *
     * @param context   The Android context
     *
     * @return boolean  the preferences value
     */
    static public boolean isShowJpegDialog(Context context) {
        // Return preference, default is TRUE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("show_jpeg_dialog", true);
    }

    /**
     * Return the value indicating the switch training dialog was shown.
     *
     * @param context   The Android context
     *
     * @return boolean  The preferences value
     */
    static public boolean isSwitchTrainingShown(Context context) {
        // Return preference, default is FALSE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean("switch_training_shown", false);
    }

    /**
     * Return the flag for the "What's new_q" page
     *
     * @param context   The Android context
     *
     * @return boolean  The preferences values
     */
    static public boolean isWhatsNewQ(Context context) {
        // Return preference, default is TRUE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("whats_new_q", true);
    }

    /**
     * Return the value indicating the server OCR dialog was seen and doesn't need to be shown again
     *
     * @param context   The Android context
     *
     * @return boolean  The preferences value
     */
    static public boolean isUseServerOcrDialogShown(Context context) {
        // Return preference, default is FALSE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean("use_server_ocr_dialog_shown", false);
    }

    /**
     * Return the value indicating the demo dialog should be shown.
     *
     * @param context   The Android context
     *
     * @return boolean  The preferences value
     */
    static public boolean isShowTraceIntro(Context context) {
        // Return preference, default is TRUE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("show_trace_intro", true);
    }

    /**
     * Return the value indicating whether or not the user has rated the app
     *
     * @param context   The Android context
     *
     * @return boolean  The preferences value
     */
    static public boolean isAppRated(Context context) {
        // Return preference, default is FALSE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("app_rated", false);
    }

    /**
     * Return the value indicating this is the first time the app is launched
     *
     * @param context   The Android context
     *
     * @return boolean  The preferences value
     */
    static public boolean isFirstStart(Context context) {
        // Return preference, default is TRUE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("first_start", true);
    }

    /**
     * Return whether screenshots should be deleted
     *
     * @param context   The Android context
     *
     * @return boolean  True if screenshots should be deleted
     */
    static public boolean isDeleteScreenshots(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // This defaults to false, so screenshots are kept until the user opts in.
        return prefs.getBoolean("delete_screenshots", false);
    }

    /**
     * Return whether the shake for screenshot feature is enabled.
     *
     * @param context   The Android context
     *
     * @return True if the feature is enabled.
     */
    static public boolean isShakeForScreenshot(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // This defaults to false when nothing has been stored.
        return prefs.getBoolean("shake_for_screenshot", false);
    }

    /**
     * Return whether the overlay should fade out.
     *
     * @param context   The Android context
     *
     * @return True if the overlay button should fade out
     */
    static public boolean isFadeOutOverlay(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // This defaults to true when nothing has been stored.
        return prefs.getBoolean("fade_out_overlay", true);
    }

    /**
     * Return preference on whether debug mode is enabled
     *
     * @param context   The Android context
     * @return boolean
     */
    static public boolean isDebugMode(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // This defaults to false when nothing has been stored.
        return prefs.getBoolean("debug_mode", false);
    }

    /**
     * Enable or disable debug mode
     *
     * @param context   The Android context
     * @param value True to enable debug mode
     */
    static public void setDebugMode(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("debug_mode", value);
        editor.apply();
    }
}
