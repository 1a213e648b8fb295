package com.google.firebase;

import android.content.Context;

/**
 * STAND-IN for FirebaseApp (Firebase's com.google.firebase:firebase-common, not served here): holds
 * the application context the Firebase stand-ins share. The real one is set up at app start by the
 * SDK's own content provider; here the first Firebase call that is given a Context sets it up, and a
 * new application gets a new one.
 */
public final class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.applicationContext != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
