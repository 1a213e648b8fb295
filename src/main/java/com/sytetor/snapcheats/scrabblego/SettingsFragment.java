/*
 * Builds the settings screen. onCreateView reads the current state of every checkbox and the
 * gallery width from AppPreferences, and it wires listeners that write each change straight back,
 * so the fragment holds no setting of its own. Tapping the dimmed backdrop or the back button pops
 * the fragment off the back stack, and onResume and onPause play the matching slide and fade
 * animations on the panel. Gallery width is picked through a GalleryWidthDialog found by a shared
 * tag, and the same tag lets a recreated fragment reattach its listener. The click handlers call
 * private helpers that build confirmation dialogs, compose the support e-mail and look up version
 * names.
 */
package com.sytetor.snapcheats.scrabblego;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lib.shared.common.core.Store;
import lib.shared.common.core.analytics.AnalyticsHelper;
import lib.shared.common.core.ui.AppDialog;

import com.sytetor.snapcheats.common.solver.WordLength;
import com.sytetor.snapcheats.scrabblego.billing.ProFeature;
import com.sytetor.snapcheats.scrabblego.billing.PurchaseStore;
import com.sytetor.snapcheats.scrabblego.launcher.GameLauncher;
import com.sytetor.snapcheats.scrabblego.screenshot.ScreenshotSettings;
import com.sytetor.snapcheats.scrabblego.ui.GalleryWidthDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Calendar;
import java.util.Locale;

public class SettingsFragment extends Fragment {
    /**
     * Counts taps on the about text for this fragment instance only. From the tenth tap on, the
     * hidden debug checkbox is made visible. Nothing here decrements or resets it, so it starts at
     * zero again only when a new fragment is created.
     */
    private int aboutTapCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.fragment_settings, container, false);

        // The full-screen backdrop behind the panel works as a tap-outside-to-close area and
        // behaves exactly like the back button.
        FrameLayout background = v.findViewById(R.id.layout_settings_background);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the add transaction that TitleFragment committed with addToBackStack,
                // which removes this fragment and runs its onPause exit animations.
                getFragmentManager().popBackStack();
            }
        });

        ImageButton backButton = v.findViewById(R.id.imagebutton_fragment_settings);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        final Button galleryWidthButton = v.findViewById(R.id.button_gallery_width);
        // The button's left drawable reflects the stored width. THREE and FOUR each get their own
        // circle, and any other WordLength falls back to the circle_2 icon.
        switch(AppPreferences.getGalleryWidth(getActivity())) {
            case THREE:
                galleryWidthButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_3), null, null, null);
                break;
            case FOUR:
                galleryWidthButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_4), null, null, null);
                break;
            default:
                galleryWidthButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_2), null, null, null);
                break;
        }
        // Handed to every dialog instance. It applies the same icon mapping as above, persists the
        // choice, and then dismisses the dialog by looking it up under the tag used in show(). The
        // two tag strings must stay identical, or the lookup fails.
        final GalleryWidthListener galleryWidthListener = new GalleryWidthListener() {
            @Override
            public void onGalleryWidthChanged(WordLength wordLength) {
                switch(wordLength) {
                    case THREE:
                        galleryWidthButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_3), null, null, null);
                        break;
                    case FOUR:
                        galleryWidthButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_4), null, null, null);
                        break;
                    default:
                        galleryWidthButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.circle_2), null, null, null);
                        break;
                }
                AppPreferences.setGalleryWidth(getActivity(), wordLength);
                // Looked up by tag instead of kept in a field, so the dismiss still reaches the
                // dialog after the fragment manager has recreated it.
                GalleryWidthDialog galleryDialog = (GalleryWidthDialog) getFragmentManager().findFragmentByTag("gallery_width_gallery_dialog_key");
                galleryDialog.dismiss();
            }
        };
        galleryWidthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is created on each tap and receives the listener before show().
                // After a configuration change, the savedInstanceState branch at the end of
                // onCreateView sets it again.
                GalleryWidthDialog dialog = GalleryWidthDialog.newInstance();
                dialog.setListener(galleryWidthListener);
                dialog.show(getFragmentManager(), "gallery_width_gallery_dialog_key");
            }
        });

        CheckBox deleteScreenshots = v.findViewById(R.id.delete_screenshots_cb);
        // The saved value is applied before the listener is attached, so loading it does not
        // trigger a write back or any side effect.
        deleteScreenshots.setChecked(AppPreferences.isDeleteScreenshots(getActivity()));
        deleteScreenshots.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setDeleteScreenshots(getActivity(), isChecked);
            }
        });


        final CheckBox shakeForScreenshotCheckBox = v.findViewById(R.id.shake_for_screenshot_cb);
        shakeForScreenshotCheckBox.setChecked(AppPreferences.isShakeForScreenshot(getActivity()));
        shakeForScreenshotCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored first. Turning it on also opens ScreenshotPermissionActivity
                // with switch_to_game set to false, whereas TitleFragment passes true when it
                // starts screenshot mode. Turning it off only stores the flag.
                AppPreferences.setShakeForScreenshot(getActivity(), isChecked);

                if(isChecked) {
                    Intent screenshotIntent = new Intent(getActivity(), ScreenshotPermissionActivity.class);
                    screenshotIntent.putExtra("switch_to_game", false);
                    startActivity(screenshotIntent);
                }
            }
        });

        // Read once and used twice: to check the use-server box and to decide whether the force
        // option starts visible.
        boolean useServerOcr = AppPreferences.isUseServerOcr(getActivity());

        final CheckBox forceServerOcr = v.findViewById(R.id.force_server_ocr);
        forceServerOcr.setChecked(AppPreferences.isForceServerOcr(getActivity()));
        forceServerOcr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Separate analytics labels for on and off, logged before the preference is
                // written.
                if(isChecked) {
                    AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "force_server_ocr_on");
                }
                else {
                    AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "force_server_ocr_off");
                }

                AppPreferences.setForceServerOcr(getActivity(), isChecked);
            }
        });
        // The force option is shown only while server OCR is on. Otherwise it keeps whatever
        // visibility the layout assigns.
        if(useServerOcr) {
            forceServerOcr.setVisibility(View.VISIBLE);
        }

        CheckBox useServerOcrCheckBox = v.findViewById(R.id.use_server_ocr);
        useServerOcrCheckBox.setChecked(useServerOcr);
        useServerOcrCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setUseServerOcr(getActivity(), isChecked);
                // Turning server OCR off hides the force option and unchecks it. If it was
                // checked, setChecked(false) fires the force listener, which logs
                // force_server_ocr_off and stores false, so force cannot stay stored as on while
                // server OCR is off.
                if(!isChecked) {
                    AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "use_server_ocr_off");
                    forceServerOcr.setVisibility(View.GONE);
                    forceServerOcr.setChecked(false);
                }
                else {
                    AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "use_server_ocr_on");
                    forceServerOcr.setVisibility(View.VISIBLE);
                }
            }
        });

        // The debug box becomes visible in two cases: debug mode is already stored as on, or the
        // about text has been tapped ten times.
        final CheckBox debugCheckBox = v.findViewById(R.id.debug_cb);
        debugCheckBox.setChecked(AppPreferences.isDebugMode(getActivity()));
        debugCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setDebugMode(getActivity(), isChecked);
            }
        });

        if(AppPreferences.isDebugMode(getActivity())) {
            debugCheckBox.setVisibility(View.VISIBLE);
        }

        Button dictionaryManagement = v.findViewById(R.id.button_dictionary_management);
        dictionaryManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "dictionary_management");
                Intent intent = new Intent(getActivity(), DictionaryManagementActivity.class);
                startActivity(intent);
            }
        });

        Button upgradeButton = v.findViewById(R.id.button_upgrade);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "upgrade");
                showUpgradeDialog();
            }
        });

        Button restorePurchases = v.findViewById(R.id.button_restore);
        restorePurchases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestorePurchasesDialog();
            }
        });

        Button resetTileTraining = v.findViewById(R.id.button_reset_tile_training);
        resetTileTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetTileTrainingDialog();
            }
        });

        Button privacyButton = v.findViewById(R.id.button_privacy);
        privacyButton.setText(R.string.privacy_center);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrivacyCenterActivity.class);
                startActivity(intent);
            }
        });

        Button supportButton = v.findViewById(R.id.button_support);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSupportEmail();
            }
        });

        TextView legal = v.findViewById(R.id.textview_legal);
        // Uses the default link color so the plain about/legal text reads as tappable.
        legal.setTextColor(legal.getLinkTextColors().getDefaultColor());
        legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown through the activity's fragment manager rather than this
                // fragment's, under its own tag.
                LegalDialog legalDialog = LegalDialog.newInstance();
                legalDialog.show(getActivity().getFragmentManager(), "legal_dialog_key");
            }
        });

        TextView about = v.findViewById(R.id.textview_about);
        // Fallback text kept if the package lookup throws.
        String versionName = "?.?.?";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //Cannot happen
        }
        // R.string.about receives the current calendar year and this app's version name as its two
        // format arguments.
        about.setText(getString(R.string.about, Calendar.getInstance().get(Calendar.YEAR), versionName));
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps one to nine do nothing visible. At tap ten and after, the debug checkbox is
                // set VISIBLE, and nothing here hides it again.
                aboutTapCount++;
                if(aboutTapCount >= 10) {
                    debugCheckBox.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only on recreation. A dialog restored by the fragment manager is a new instance, so it
        // is given this view's new listener, which points at the newly inflated button.
        if(savedInstanceState != null) {
            GalleryWidthDialog galleryDialog = (GalleryWidthDialog) getFragmentManager().findFragmentByTag("gallery_width_gallery_dialog_key");

            if (galleryDialog != null) {
                galleryDialog.setListener(galleryWidthListener);
            }
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Exit animations run on every pause, including when the fragment is popped, for both the
        // content panel and the backdrop.
        RelativeLayout contentLayout = getView().findViewById(R.id.layout_settings_content);
        contentLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left));

        FrameLayout backgroundLayout = getView().findViewById(R.id.layout_settings_background);
        backgroundLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsHelper.logScreen(getActivity(), "SettingsFragment");

        // Re-read on each resume so the box matches the stored value after the user returns from
        // another activity, such as the permission screen opened by the shake listener.
        CheckBox shakeForScreenshotCheckBox = getView().findViewById(R.id.shake_for_screenshot_cb);
        shakeForScreenshotCheckBox.setChecked(AppPreferences.isShakeForScreenshot(getActivity()));

        RelativeLayout contentLayout = getView().findViewById(R.id.layout_settings_content);
        contentLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));

        FrameLayout backgroundLayout = getView().findViewById(R.id.layout_settings_background);
        backgroundLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));

        Button upgradeButton = getView().findViewById(R.id.button_upgrade);

        // Checked on every resume. Once upgraded, the button becomes a disabled thank-you label.
        // If not upgraded, the button keeps whatever text and state it already has.
        if(PurchaseStore.isUpgraded()) {
            upgradeButton.setText(R.string.thank_you);
            upgradeButton.setEnabled(false);
        }
    }

    /**
     * Takes no arguments and sets no Bundle. TitleFragment adds the result under the tag
     * settings_fragment.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    private void showUpgradeDialog() {
        // Logs remove_ads in addition to the upgrade event already logged by the button's
        // listener.
        AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "remove_ads");
        AppDialog.Builder builder = new AppDialog.Builder(getActivity());
        builder.setTitle(R.string.upgrade);
        builder.setIcon(R.drawable.inset_pro_dialog);

        // If PurchaseStore returns the default price string for AD_FREE, a message without a price
        // is shown. Otherwise the price string fills the format argument of the message. Both
        // branches pick a separate text when StoreConfig.store is Store.GOOGLE, giving four
        // possible messages.
        if(PurchaseStore.getPrice(ProFeature.AD_FREE).equals(getString(R.string.default_price))) {
            if(StoreConfig.store == Store.GOOGLE) {
                builder.setMessage(R.string.upgrade_no_price_msg_google);
            }
            else {
                builder.setMessage(R.string.upgrade_no_price_msg);
            }
        }
        else {
            if(StoreConfig.store == Store.GOOGLE) {
                builder.setMessage(String.format(getString(R.string.upgrade_msg_google), PurchaseStore.getPrice(ProFeature.AD_FREE)));
            }
            else {
                builder.setMessage(String.format(getString(R.string.upgrade_msg), PurchaseStore.getPrice(ProFeature.AD_FREE)));
            }
        }

        // Only button labels are set here, and the dialog is shown under remove_ads_dialog.
        builder.setPositiveButton(getString(R.string.yes));
        builder.setNegativeButton(getString(R.string.no));

        AppDialog dialog = builder.build();
        dialog.show(getFragmentManager(), "remove_ads_dialog");
    }

    /**
     * Same builder pattern as the upgrade dialog, with its own title, icon, message and fragment
     * tag.
     */
    private void showResetTileTrainingDialog() {
        AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "reset_tile_training");
        AppDialog.Builder builder = new AppDialog.Builder(getActivity());
        builder.setTitle(R.string.reset_tile_training);
        builder.setIcon(R.drawable.inset_reset_dialog);
        builder.setMessage(R.string.reset_tile_training_msg);
        builder.setPositiveButton(getString(R.string.yes));
        builder.setNegativeButton(getString(R.string.no));

        AppDialog dialog = builder.build();
        dialog.show(getFragmentManager(), "reset_training_dialog");
    }

    /**
     * Same builder pattern again, logged as restore_purchases and shown under
     * restore_purchase_dialog.
     */
    private void showRestorePurchasesDialog() {
        AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "restore_purchases");
        AppDialog.Builder builder = new AppDialog.Builder(getActivity());
        builder.setTitle(R.string.restore);
        builder.setIcon(R.drawable.inset_restore_purchases_dialog);
        builder.setMessage(R.string.restore_purchases_msg);
        builder.setPositiveButton(getString(R.string.yes));
        builder.setNegativeButton(getString(R.string.no));

        AppDialog dialog = builder.build();
        dialog.show(getFragmentManager(), "restore_purchase_dialog");
    }

    /**
     * Gathers app, device and OCR details into the body of an ACTION_SEND e-mail, then lets the
     * user pick a client through a chooser.
     */
    private void sendSupportEmail() {
        AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "support");
        //Get version name
        String versionName = "?.?.?";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the e-mail carries the ?.?.? placeholder set above.
            Log.e("AboutDialog", "Package name not found!");
        }

        // The usable capture area is formatted as width x height. For example, a width of 1080 and
        // a height of 1920 become 1080x1920.
        ScreenshotSettings scanSettings = ScreenshotSettings.get(getActivity());
        int useableWidth = scanSettings.getUsableWidth();
        int useableHeight = scanSettings.getUsableHeight();

        String aboutText = getString(R.string.email_message, getString(R.string.app_name), versionName);
        String manufacturer = Build.MANUFACTURER;
        String product = Build.PRODUCT;
        String model = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        String scanArea = String.format(Locale.getDefault(), "%dx%d", useableWidth, useableHeight);
        String sgVersion = getGameVersionName();
        float density = getResources().getDisplayMetrics().density;
        // Both OCR flags are read through the application context.
        boolean useServerOcr = AppPreferences.isUseServerOcr(getActivity().getApplicationContext());
        boolean forceServerOcr = AppPreferences.isForceServerOcr(getActivity().getApplicationContext());
        // Read from the FirebaseRemoteConfig singleton. getBoolean returns false when no value
        // exists for the key.
        boolean useLambda = FirebaseRemoteConfig.getInstance().getBoolean("use_lambda_android");

        Intent mail = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle e-mail.
        mail.setType("message/rfc822");
        mail.putExtra(Intent.EXTRA_EMAIL  , new String[]{getString(R.string.email_address)});
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        // The body begins with two blank lines and ends with a notes prompt. versionName appears
        // both inside aboutText and on its own line, next to the game version from
        // getGameVersionName.
        mail.putExtra(Intent.EXTRA_TEXT   , "\n\n" +
                "Support Information " + aboutText +
                "\nManufacturer: " + manufacturer +
                "\nProduct: " + product +
                "\nModel: " + model +
                "\nAndroid Version: " + androidVersion +
                "\nUseable Device Width/Height: " + scanArea +
                "\nSnap Assist: Scrabble Go Version: " + versionName +
                "\nScrabble Go Version: " + sgVersion +
                "\nDensity: " + density +
                "\nServer OCR Enabled: " + useServerOcr +
                "\nForce Server OCR Enabled: " + forceServerOcr +
                "\nUse Lambda: " + useLambda +
                "\nSupport Identifier: sc_android_scrabblego" +
                "\n\nAny other notes?: ");

        // If no activity can take the chooser intent, a short toast is shown in place of the
        // ActivityNotFoundException.
        try {
            startActivity(Intent.createChooser(mail, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getString(R.string.email_error_no_client), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the version name of the package that GameLauncher reports, and returns "Not
     * installed" when the package manager cannot find it.
     */
    public String getGameVersionName() {
        String gamePackage = GameLauncher.getGamePackageName();

        PackageManager pm = getActivity().getPackageManager();
        String gameVersionName = "Not installed";
        try {
            PackageInfo pInfo = pm.getPackageInfo(gamePackage, 0);
            gameVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //Game not installed
        }

        return gameVersionName;
    }
}
