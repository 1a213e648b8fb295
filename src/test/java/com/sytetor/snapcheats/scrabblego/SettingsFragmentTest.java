/*
 * Robolectric tests of the settings panel opened from the title screen: the checkboxes and their
 * stored values, the gallery-width dialog, upgrade and restore through the app store, the
 * tile-training reset, the support mail, the legal notice and the privacy center. Each test starts
 * as an existing user with first start and What's New turned off. Dialogs are found through the
 * fragment manager by tag. Every click idles the main looper so that fragment transactions and
 * posted work finish before any assertion. After each test the ad-free product is set back to not
 * owned, so that static store state from one test cannot reach the next.
 */
package com.sytetor.snapcheats.scrabblego;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sytetor.snapcheats.scrabblego.billing.PurchaseStore;
import com.sytetor.snapcheats.scrabblego.screenshot.ScreenshotPainter;
import com.sytetor.snapcheats.scrabblego.screenshot.ScreenshotSettings;
import com.sytetor.snapcheats.scrabblego.screenshot.board.BoardRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import appstore.AppStore;
import lib.shared.consent.ConsentManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by start(); the helpers read views and fragments from the current activity.
     */
    private ActivityController<TitleActivity> controller;

    @Before
    public void existingUser() {
        AppPreferences.setFirstStart(app, false);
        AppPreferences.setWhatsNewQ(app, false);
        start();
    }

    @After
    public void unpaid() {
        AppStore.setOwned("AD_FREE", false);
    }

    private void start() {
        if (controller != null) {
            // The old activity is taken through pause, stop and destroy first, so a relaunch reads
            // only stored values, as a real restart would.
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(TitleActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The generic return lets callers assign to Button or CheckBox without a cast.
     */
    private <T extends View> T view(int id) {
        return controller.get().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment holds the tag; the tests use this to check that a dialog
        // has closed.
        return fragment == null ? null : fragment.getDialog();
    }

    /** Presses a button of the dialog shown under the tag. */
    private void answer(String tag, int button) {
        ((AlertDialog) dialog(tag)).getButton(button).performClick();
        // Idling lets the dismiss transaction and any follow-up dialog run.
        idle();
    }

    private String message(String tag) {
        // android.R.id.message is the TextView that holds an AlertDialog's message text.
        return ((TextView) dialog(tag).findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void checkboxesKeepTheirValuesAndServerOcrOffClearsForce() {
        click(R.id.imagebutton_settings);
        int[] boxes = {R.id.delete_screenshots_cb, R.id.shake_for_screenshot_cb, R.id.use_server_ocr, R.id.force_server_ocr, R.id.debug_cb};
        // Force stays hidden while server OCR is off.
        assertEquals(View.GONE, view(R.id.force_server_ocr).getVisibility());
        // Ten taps on the about text come before the boxes are clicked; the debug box is later
        // asserted shown along with the rest.
        for (int i = 0; i < 10; i++) {
            click(R.id.textview_about);
        }
        // Array order clicks use_server_ocr before force_server_ocr, so force has been revealed by
        // the time it is clicked.
        for (int box : boxes) {
            click(box);
        }
        // Closing the panel removes its content view entirely.
        click(R.id.imagebutton_fragment_settings);
        assertNull(view(R.id.layout_settings_content));
        click(R.id.imagebutton_settings);
        for (int box : boxes) {
            assertTrue(((CheckBox) view(box)).isChecked() && view(box).isShown());
        }
        // A full restart shows that the checked states come from stored preferences, not from the
        // old views.
        start();
        click(R.id.imagebutton_settings);
        for (int box : boxes) {
            assertTrue(((CheckBox) view(box)).isChecked());
        }

        // Unchecking server OCR clears force in the box, in its visibility and in the stored
        // preference.
        click(R.id.use_server_ocr);
        assertFalse(((CheckBox) view(R.id.force_server_ocr)).isChecked());
        assertEquals(View.GONE, view(R.id.force_server_ocr).getVisibility());
        assertFalse(AppPreferences.isForceServerOcr(app));
        String about = ((TextView) view(R.id.textview_about)).getText().toString();
        // The about text must contain a four-digit year beginning with 20, followed later by
        // version 1.0.
        assertTrue(about, about.matches(".*20\\d\\d.*1\\.0.*"));
    }

    @Test
    public void galleryWidthChoiceChangesTheIconAndTheGalleryColumns() {
        click(R.id.imagebutton_settings);
        click(R.id.button_gallery_width);
        AlertDialog dialog = (AlertDialog) dialog("gallery_width_gallery_dialog_key");
        // Picking list position 2 stores 4 columns, closes the dialog and sets the circle_4 icon.
        dialog.getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(4, AppPreferences.getGalleryWidthColumns(app));
        assertNull(dialog("gallery_width_gallery_dialog_key"));
        Button button = view(R.id.button_gallery_width);
        assertEquals(R.drawable.circle_4, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void upgradeCompletesOnlyOnceTheStoreHoldsThePayment() {
        click(R.id.imagebutton_settings);
        click(R.id.button_upgrade);
        ((AlertDialog) dialog("remove_ads_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // runOneTask runs only the first posted task, and executePendingTransactions then adds the
        // progress fragment, so the dialog is caught while still showing; the full idle that
        // follows finishes the flow and removes it.
        shadowOf(getMainLooper()).runOneTask();
        controller.get().getFragmentManager().executePendingTransactions();
        assertNotNull(dialog("progress_dialog"));
        idle();
        assertNull(dialog("progress_dialog"));
        // The store does not own AD_FREE yet, so the purchase does not complete and the button
        // stays enabled.
        assertFalse(PurchaseStore.isUpgraded());
        assertTrue(view(R.id.button_upgrade).isEnabled());

        // Once the store owns the product, the same flow succeeds, closes the panel and disables
        // the button with a thank-you label.
        AppStore.setOwned("AD_FREE", true);
        click(R.id.button_upgrade);
        answer("remove_ads_dialog", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.upgrade_success_message), message("upgrade_status_dialog"));
        assertTrue(PurchaseStore.isUpgraded());
        assertNull(view(R.id.layout_settings_content));
        click(R.id.imagebutton_settings);
        Button upgrade = view(R.id.button_upgrade);
        assertEquals(app.getString(R.string.thank_you), upgrade.getText().toString());
        assertFalse(upgrade.isEnabled());
    }

    @Test
    public void restoreShowsWhatTheStoreAnswered() {
        click(R.id.imagebutton_settings);
        click(R.id.button_restore);
        answer("restore_purchase_dialog", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.restore_purchases_success_msg), message("restore_purchase_status_dialog"));
        // Restore reports its success message even though nothing is owned, and the upgrade flag
        // stays false.
        assertFalse(PurchaseStore.isUpgraded());
    }

    @Test
    public void resetTileTrainingTellsWhatWasStoredAndTheBoardIsStillRead() throws Exception {
        // A trained-ratios file is written first, so the first reset finds something to delete and
        // the second finds nothing.
        try (FileWriter trained = new FileWriter(new File(app.getFilesDir(), "scrabble_go_ratios.txt"))) {
            trained.write("Q 100 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0\n");
        }
        click(R.id.imagebutton_settings);
        click(R.id.button_reset_tile_training);
        answer("reset_training_dialog", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.reset_tile_training_success_msg), message("progress_dialog"));
        // The neutral button dismisses the status dialog before the second reset.
        answer("progress_dialog", AlertDialog.BUTTON_NEUTRAL);
        click(R.id.button_reset_tile_training);
        answer("reset_training_dialog", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.reset_tile_training_nonexist_msg), message("progress_dialog"));

        BoardRecognizer recognizer = new BoardRecognizer(app);
        // QUIZ is painted on row 7 starting at column 5, so Q lands at [7][5] and Z at 5 + 3 =
        // [7][8].
        recognizer.recognize(new ScreenshotPainter(15).word(7, 5, true, "QUIZ").bitmap, ScreenshotSettings.get(app), ScreenshotPainter.SCALE);
        assertEquals('Q', recognizer.board[7][5].letter);
        assertEquals('Z', recognizer.board[7][8].letter);
    }

    @Test
    public void supportMailHoldsDeviceVersionsScanAreaAndOcrLines() {
        click(R.id.imagebutton_settings);
        click(R.id.button_support);
        // The support button starts a chooser that wraps the mail intent, whose body text is
        // checked line by line.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        ScreenshotSettings area = ScreenshotSettings.get(app);
        for (String line : new String[]{"Support Information Snap Assist 1.0", "Model: ", "Android Version: ",
                "Useable Device Width/Height: " + area.getUsableWidth() + "x" + area.getUsableHeight(),
                "Snap Assist: Scrabble Go Version: 1.0", "Scrabble Go Version: Not installed",
                "Server OCR Enabled: false", "Force Server OCR Enabled: false", "Use Lambda: false"}) {
            assertTrue(line, text.contains(line));
        }

        // With activity checking on, startActivity fails when nothing resolves the intent, which
        // drives the no-mail-client toast.
        shadowOf(app).checkActivities(true);
        click(R.id.button_support);
        assertEquals(app.getString(R.string.email_error_no_client), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void legalNoticeComesFromRawLegalAndOnlyOkClosesIt() {
        click(R.id.imagebutton_settings);
        click(R.id.textview_legal);
        Dialog legal = dialog("legal_dialog_key");
        assertTrue(((TextView) legal.findViewById(R.id.tv_legal_notices)).getText().toString().startsWith("Snap Assist - legal notices\n"));
        // Back does not dismiss the legal dialog; only its OK button does.
        legal.onBackPressed();
        idle();
        assertTrue(legal.isShowing());
        legal.findViewById(R.id.btn_ok).performClick();
        idle();
        assertNull(dialog("legal_dialog_key"));
    }

    @Test
    public void privacyCenterSwitchesChangeTheConsentAndApplyIt() {
        click(R.id.imagebutton_settings);
        click(R.id.button_privacy);
        Intent open = shadowOf(app).getNextStartedActivity();
        PrivacyCenterActivity center = Robolectric.buildActivity(PrivacyCenterActivity.class, open).setup().get();
        CompoundButton analytics = center.findViewById(R.id.switch_app_analytics);
        CompoundButton ads = center.findViewById(R.id.switch_personalized_advertising);
        assertTrue(analytics.isChecked() && ads.isChecked());
        analytics.performClick();
        ads.performClick();
        // Each switch turned off stores FALSE in the consent permissions under that permission's
        // string.
        assertEquals(Boolean.FALSE, ConsentManager.getPermissions().get(app.getString(R.string.permission_app_analytics)));
        assertEquals(Boolean.FALSE, ConsentManager.getPermissions().get(app.getString(R.string.permission_personalized_advertising)));
        assertNull(shadowOf(app).getNextStartedActivity());
        // With analytics refused, this click logs no event.
        click(R.id.button_upgrade);
        assertEquals(0, FirebaseAnalytics.getInstance(app).getLoggedEvents().size());
    }
}
