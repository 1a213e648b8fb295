package com.verizon.ads;

/**
 * STAND-IN for the Verizon Ads SDK (com.verizon.ads:android-vas-core): this build shows no ads; it
 * only keeps the log level it is given.
 */
public final class VASAds {
    private static int logLevel;

    private VASAds() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
