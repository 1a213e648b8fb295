package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * STAND-IN for Firebase Analytics (com.google.firebase:firebase-analytics, not served here). There
 * is no server to send to: events are kept in memory, one per application, and only while
 * collection is on; turning it off drops the events not yet sent. Tests read them with
 * getLoggedEvents.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final FirebaseApp app;
    private final List<String> events = new ArrayList<>();
    private boolean collectionEnabled = true;

    private FirebaseAnalytics(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        FirebaseApp app = FirebaseApp.initializeApp(context);
        if (instance == null || instance.app != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        if (!enabled) {
            events.clear();
        }
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        TreeMap<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        events.add(name + " " + values);
    }

    /**
     * For tests: the events kept, each as its name and parameters, e.g.
     * "user_action {action=button_press, label=settings}".
     */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
