package com.google.firebase.crashlytics;

/**
 * STAND-IN for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here).
 * There is no server to report crashes to; it only remembers whether collection is on.
 */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
