package com.sytetor.snapcheats.common.advertising;

import android.app.Activity;

/**
 * STAND-IN for the app's ad service: this build has no ad network behind it, so it loads and shows
 * no ads.
 */
public class AdManager {
    /** Whether the ads may be chosen from the user's interests; there are no ads to choose. */
    private boolean personalizedAds;

    /**
     * @param activity  The screen the ads would be shown over
     */
    public AdManager(Activity activity) {
    }

    /**
     * @param personalized  True if the user allows ads chosen from their interests
     */
    public void setPersonalizedAds(boolean personalized) {
        personalizedAds = personalized;
    }

    /**
     * Release the ads; there are none to release.
     */
    public void destroy() {
    }
}
