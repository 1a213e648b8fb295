package lib.shared.consent;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import shared.core.privacy.PrivacyConsent;

/**
 * The user's data permissions (analytics, personalized advertising). Each permission is stored as
 * a boolean preference under its own key, so the rest of the app reads it as a plain preference.
 * Once consent is complete, each permission's listeners apply its value: all of them on
 * completeConsent, and a permission's own when it is set again later.
 */
public class ConsentManager {
    /** The policy version under which the user first completed consent. */
    public static final String CONSENT_VERSION_KEY = "consent_version";
    private static final String PERMISSIONS_KEY = "consent_permissions";

    private static SharedPreferences preferences;
    private static String version;
    private static boolean consentRequested;
    private static boolean consentComplete;
    private static final Map<String, List<Runnable>> listeners = new HashMap<>();

    /**
     * Starts consent handling for this run of the app; the screen adds its listeners and asks for
     * consent afterwards, and the init listener is called once the screen's onCreate has finished.
     *
     * @param sharedPreferences Where the permissions are kept
     * @param activity          The screen that asks for consent
     * @param initListener      Told when consent handling is ready
     * @param consentVersion    The privacy policy version the user is asked to agree to
     */
    public ConsentManager(SharedPreferences sharedPreferences, final Activity activity,
                          final ConsentInitListener initListener, String consentVersion) {
        preferences = sharedPreferences;
        version = consentVersion;
        consentRequested = false;
        consentComplete = false;
        listeners.clear();
        PrivacyConsent.init(sharedPreferences, consentVersion);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    initListener.onInitializationComplete();
                }
            }
        });
    }

    /**
     * @return True if the user has completed consent before, under any policy version
     */
    public static boolean hasConsentInfo() {
        return preferences.contains(CONSENT_VERSION_KEY);
    }

    /**
     * @return Every stored permission with its value
     */
    public static Map<String, Boolean> getPermissions() {
        Map<String, Boolean> permissions = new HashMap<>();
        for (String key : preferences.getStringSet(PERMISSIONS_KEY, new HashSet<String>())) {
            permissions.put(key, preferences.getBoolean(key, false));
        }
        return permissions;
    }

    /**
     * Store a permission; once consent is complete its listeners apply it at once.
     *
     * @param key       The permission's key, also its preference key
     * @param granted   True if the user allows it
     */
    public static void setPermission(String key, boolean granted) {
        Set<String> keys = new HashSet<>(preferences.getStringSet(PERMISSIONS_KEY, new HashSet<String>()));
        keys.add(key);
        preferences.edit().putStringSet(PERMISSIONS_KEY, keys).putBoolean(key, granted).apply();
        if (consentComplete) {
            runListeners(key);
        }
    }

    /**
     * @return True if consent was requested in this run and is not yet complete
     */
    public static boolean shouldShowDialog() {
        return consentRequested && !consentComplete;
    }

    /**
     * Ends consent handling for this run: records the policy version of a first consent and
     * applies every stored permission through its listeners.
     */
    public static void completeConsent() {
        consentComplete = true;
        if (!hasConsentInfo()) {
            preferences.edit().putString(CONSENT_VERSION_KEY, version).apply();
        }
        for (String key : getPermissions().keySet()) {
            runListeners(key);
        }
    }

    /**
     * @param key       The permission's key
     * @param listener  Run whenever the permission's value is applied
     */
    public static void addPermissionListener(String key, Runnable listener) {
        if (!listeners.containsKey(key)) {
            listeners.put(key, new ArrayList<Runnable>());
        }
        listeners.get(key).add(listener);
    }

    /**
     * Ask the user for consent in this run: shouldShowDialog is true until consent is complete.
     */
    public static void requestConsent() {
        consentRequested = true;
    }

    private static void runListeners(String key) {
        if (listeners.containsKey(key)) {
            for (Runnable listener : listeners.get(key)) {
                listener.run();
            }
        }
    }
}
