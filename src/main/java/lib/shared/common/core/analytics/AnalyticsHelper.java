package lib.shared.common.core.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's events and screen views to Firebase Analytics, which keeps them only while the
 * user allows analytics.
 */
public class AnalyticsHelper {

    /**
     * Log an event: the category names it, the action and label go with it.
     *
     * @param context   The Android context
     * @param category  The event category, for example "user_action"
     * @param action    What happened, for example "button_press"
     * @param label     What it happened to
     */
    public static void logEvent(Context context, String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        FirebaseAnalytics.getInstance(context).logEvent(category, params);
    }

    /**
     * Log that a screen was shown.
     *
     * @param activity      The activity showing it
     * @param screenName    The screen's name
     */
    public static void logScreen(Activity activity, String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", activity.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(activity).logEvent("screen_view", params);
    }
}
