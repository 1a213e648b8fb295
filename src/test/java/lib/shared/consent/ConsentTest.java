/*
 * Tests ConsentManager with Robolectric: the consent dialog's answers are saved to the
 * preferences, run the listeners and close the dialog, and a policy update is shown only to users
 * who consented under an older version until they dismiss it. ConsentManager is built with the
 * preferences, the activity, a callback that applies consent and a policy version, and the static
 * calls that follow act on the latest one built.
 */
package lib.shared.consent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sytetor.snapcheats.scrabblego.AppPreferences;
import com.sytetor.snapcheats.scrabblego.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import shared.core.privacy.PrivacyConsent;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    @Test
    public void refusingAnalyticsInTheDialogTurnsOffTheAnalyticsPreferenceAndAppliesIt() {
        final int[] applied = {0, 0};
        // applied[0] counts runs of the apply callback; the current policy version is "v1".
        new ConsentManager(prefs, activity, () -> applied[0]++, "v1");
        // applied[1] counts runs of the listener for the analytics permission.
        ConsentManager.addPermissionListener(activity.getString(R.string.permission_app_analytics), () -> applied[1]++);
        ConsentManager.requestConsent();
        // requestConsent applies consent only once the main looper runs, not during the call
        // itself.
        assertEquals(0, applied[0]);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, applied[0]);
        // No consent has been given yet, so the dialog is still due.
        assertTrue(ConsentManager.shouldShowDialog());

        ConsentDialog consentDialog = new ConsentDialog();
        // The permissions are added as advertising, then analytics.
        consentDialog.addPermission(activity.getResources().getStringArray(R.array.personalized_advertising));
        consentDialog.addPermission(activity.getResources().getStringArray(R.array.app_analytics));
        consentDialog.show(activity.getFragmentManager(), "gdprDialog");
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout permissions = (LinearLayout) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((CheckBox) permissions.getChildAt(2)).setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // Saving the dialog turns off analytics, leaves personalized advertising granted, runs the
        // analytics listener once, marks the dialog as no longer needed and closes it.
        assertFalse(AppPreferences.isAnalyticsEnabled(activity));
        assertEquals(Boolean.TRUE, ConsentManager.getPermissions().get(activity.getString(R.string.permission_personalized_advertising)));
        assertEquals(1, applied[1]);
        assertFalse(ConsentManager.shouldShowDialog());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void policyUpdateShowsOnlyToUsersWhoConsentedUnderAnEarlierVersionUntilDismissed() {
        new ConsentManager(prefs, activity, () -> { }, "v2");
        // A consent completed under the current version "v2" leaves no update to show.
        ConsentManager.completeConsent();
        assertFalse(PrivacyConsent.shouldShowPolicyUpdate());

        // Stores consent under "v1", so the manager built next sees consent given under an earlier
        // version.
        prefs.edit().putString(ConsentManager.CONSENT_VERSION_KEY, "v1").commit();
        new ConsentManager(prefs, activity, () -> { }, "v2");
        assertTrue(PrivacyConsent.shouldShowPolicyUpdate());
        // Dismissing the update keeps it hidden from the manager built after it.
        PrivacyConsent.dismissPolicyUpdate();
        new ConsentManager(prefs, activity, () -> { }, "v2");
        assertFalse(PrivacyConsent.shouldShowPolicyUpdate());
    }
}
