package com.applovin.sdk;

import android.content.Context;

/**
 * STAND-IN for the AppLovin ad SDK (com.applovin:applovin-sdk): this build shows no ads, so there is
 * nothing to set up.
 */
public final class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
    }
}
