package shared.core.privacy;

import android.content.SharedPreferences;

import lib.shared.consent.ConsentManager;

/**
 * Whether to tell the user of a privacy policy update: the policy version in force differs from
 * the one the user consented under, and the user has not dismissed the notice. ConsentManager hands
 * it the preferences and the version in force.
 */
public class PrivacyConsent {
    private static SharedPreferences preferences;
    private static String version;

    public static void init(SharedPreferences sharedPreferences, String policyVersion) {
        preferences = sharedPreferences;
        version = policyVersion;
    }

    /**
     * @return True if a user who consented under an earlier policy has not yet dismissed the notice
     */
    public static boolean shouldShowPolicyUpdate() {
        String agreedVersion = preferences.getString(ConsentManager.CONSENT_VERSION_KEY, null);
        return agreedVersion != null && !agreedVersion.equals(version);
    }

    /**
     * The user has seen the update: the notice is not shown again for this policy version.
     */
    public static void dismissPolicyUpdate() {
        preferences.edit().putString(ConsentManager.CONSENT_VERSION_KEY, version).apply();
    }
}
