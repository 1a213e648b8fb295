/*
 * Robolectric tests of the title screen's startup: the consent dialog on first start, What's New
 * and the template reload on a version change, the privacy-policy banner, and the routing of
 * incoming intents. start() tears down any previous activity and builds a fresh one with the given
 * intent, so repeated calls model restarts over the same stored preferences. A dialog counts as
 * shown while a fragment with its tag exists.
 */
package com.sytetor.snapcheats.scrabblego;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import lib.shared.consent.ConsentManager;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<TitleActivity> controller;

    private TitleActivity start(Intent intent) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(TitleActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private boolean shows(String tag) {
        return controller.get().getFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void firstStartAsksForConsentOnceAndRefusedAnalyticsKeepsNoEvent() {
        TitleActivity activity = start(null);
        assertTrue(activity.findViewById(R.id.textview_import).isShown());
        assertTrue(shows("gdprDialog"));
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // The consent dialog's custom view holds the checkboxes in a LinearLayout; clearing the
        // third one leads to the analytics checks that follow.
        LinearLayout boxes = (LinearLayout) ((FrameLayout) consent.findViewById(android.R.id.custom)).getChildAt(0);
        ((CheckBox) boxes.getChildAt(2)).setChecked(false);
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.imagebutton_settings).performClick();
        // The settings click would log an analytics event if analytics were allowed.
        assertEquals(0, FirebaseAnalytics.getInstance(app).getLoggedEvents().size());

        // A plain second start: no consent dialog, no What's New for a new user; neither the consent
        // nor the stored choices applied at each start open a screen (the privacy center included)
        start(null);
        assertFalse(shows("gdprDialog"));
        assertFalse(shows("whats_new_dialog"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Boolean.FALSE, ConsentManager.getPermissions().get(app.getString(R.string.permission_app_analytics)));
        controller.get().findViewById(R.id.imagebutton_settings).performClick();
        assertEquals(0, FirebaseAnalytics.getInstance(app).getLoggedEvents().size());
    }

    @Test
    public void existingUserSeesWhatsNewOnceAndANewVersionReloadsTheLetterTemplates() {
        // Marking first start as done turns this into an existing user, which gets What's New
        // instead of the consent dialog.
        AppPreferences.setFirstStart(app, false);
        start(null);
        assertTrue(shows("whats_new_dialog"));
        assertFalse(shows("gdprDialog"));
        // The single log under the Version tag marks one reload on the new version, and the count
        // stays at one after the restart.
        assertEquals(1, ShadowLog.getLogsForTag("Version").size());
        assertEquals(1, AppPreferences.getLastVersion(app));

        start(null);
        assertFalse(shows("whats_new_dialog"));
        assertEquals(1, ShadowLog.getLogsForTag("Version").size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void privacyBannerShowsForAnUpdatedPolicyUntilClosed() {
        AppPreferences.setFirstStart(app, false);
        // An older stored consent version makes the banner appear.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ConsentManager.CONSENT_VERSION_KEY, "jan_2018").commit();
        TitleActivity activity = start(null);
        View banner = activity.findViewById(R.id.privacy_policy_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Both buttons stay whole above the banner
        int[] bannerAt = new int[2];
        banner.getLocationInWindow(bannerAt);
        for (int id : new int[]{R.id.textview_switch, R.id.textview_import}) {
            View button = activity.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            // Each button's bottom edge must sit at or above the banner's top edge.
            assertTrue(at[1] + button.getHeight() <= bannerAt[1]);
        }
        banner.findViewById(R.id.privacy_policy_banner_close_button).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        // Closing the banner persists across a restart.
        assertEquals(View.GONE, start(null).findViewById(R.id.privacy_policy_banner).getVisibility());
    }

    @Test
    public void sharedImagesAndTheAppsOwnIntentsReachTheirScreens() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png");
        start(share);
        Intent assist = shadowOf(app).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), assist.getComponent().getClassName());
        // The started AssistActivity carries the share intent itself, checked as the same
        // instance.
        assertSame(share, assist.getParcelableExtra("share_intent"));

        // ACTION_SEND with no type starts nothing.
        controller.newIntent(new Intent(Intent.ACTION_SEND));
        assertNull(shadowOf(app).getNextStartedActivity());
        // An intent with screenshot_key is forwarded to the next screen inside the share_intent
        // extra.
        controller.newIntent(new Intent().putExtra("screenshot_key", "content://shot.png"));
        assertEquals("content://shot.png", shadowOf(app).getNextStartedActivity()
                .<Intent>getParcelableExtra("share_intent").getStringExtra("screenshot_key"));

        // The help and upgrade flags each open their dialog after idling.
        controller.newIntent(new Intent().putExtra("screenshot_help_intent", true));
        shadowOf(getMainLooper()).idle();
        assertTrue(shows("screenshot_help_dialog"));
        controller.newIntent(new Intent().putExtra("upgrade_intent", true));
        shadowOf(getMainLooper()).idle();
        assertTrue(shows("remove_ads_dialog"));
    }
}
