package com.sytetor.snapcheats.common.advertising;

import android.app.Activity;

/**
 * STAND-IN for the app's ad service: this build has no ad network behind it, so it loads and shows
 * no ads.
 */
public class AdManager {

    /**
     * @param activity  The screen the ads would be shown over
     */
    public AdManager(Activity activity) {
    }

    /**
     * Release the ads; there are none to release.
     */
    public void destroy() {
    }
}
