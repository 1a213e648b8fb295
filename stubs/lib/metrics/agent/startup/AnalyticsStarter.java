package lib.metrics.agent.startup;

import android.content.Context;

/**
 * STAND-IN for a metrics agent's startup (crash and performance reporting to the agent's server,
 * which can't be had here): starting it sends nothing anywhere.
 */
public class AnalyticsStarter {

    /**
     * @param context   The Android context
     * @param apiKey    The app's key at the metrics service
     */
    public void start(Context context, String apiKey) {
    }
}
