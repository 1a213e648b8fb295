/*
 * Title screen that starts the app's services and routes what the title screen asks for. onCreate
 * applies privacy settings, sets up ads, remote config, consent and billing, and adds the title
 * fragment. It then restores purchases, reloads default templates when the version changes and
 * forwards shared screenshots to AssistActivity. onNewIntent does similar routing for later
 * intents. Dialog button presses come back by tag through onDialogButtonClick, which starts
 * purchases, restores, template resets and permission requests. Purchase results go through
 * TitleHandler to reach onPurchaseResult, and the handler holds this activity only from onResume
 * until onDestroy.
 */
package com.sytetor.snapcheats.scrabblego;

import android.Manifest;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.applovin.sdk.AppLovinSdk;
import com.sytetor.snapcheats.common.advertising.AdManager;
import com.sytetor.snapcheats.scrabblego.billing.BillingHelper;
import com.sytetor.snapcheats.scrabblego.billing.BillingManagerProvider;
import com.sytetor.snapcheats.scrabblego.billing.ProFeature;
import com.sytetor.snapcheats.scrabblego.billing.PurchaseListener;
import com.sytetor.snapcheats.scrabblego.billing.PurchaseResult;
import com.sytetor.snapcheats.scrabblego.billing.PurchaseStore;
import com.sytetor.snapcheats.scrabblego.billing.RestoreListener;
import com.sytetor.snapcheats.scrabblego.screenshot.TemplateLoader;
import com.sytetor.snapcheats.scrabblego.ui.ScreenshotHelpDialog;
import com.sytetor.snapcheats.scrabblego.ui.WhatsNewDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.verizon.ads.VASAds;

import lib.metrics.agent.startup.AnalyticsStarter;
import lib.shared.common.core.Store;
import lib.shared.common.core.analytics.AnalyticsHelper;
import lib.shared.common.core.ui.AppDialog;
import lib.shared.common.core.ui.ScrabbleGoHandler;
import lib.shared.consent.ConsentDialog;
import lib.shared.consent.ConsentInitListener;
import lib.shared.consent.ConsentManager;

public class TitleActivity extends BaseActivity implements AppDialog.OnButtonClickListener {

    /**
     * Assigned in onCreate from BillingManagerProvider. Its restore and purchase listeners are
     * swapped depending on which flow is running: the startup restore, a restore started by the
     * user, or a purchase.
     */
    private BillingHelper billingManager;
    /**
     * Assigned in onCreate before the consent listeners are registered. setupAnalytics uses it, so
     * that method must not run earlier.
     */
    private FirebaseAnalytics analytics;
    /**
     * Created with the activity, but it receives the activity reference only in onResume; until
     * then its activity field is null.
     */
    private TitleHandler handler = new TitleHandler();

    /**
     * Listener for the startup restore. On success it copies the billing manager's ownership of
     * AD_FREE into PurchaseStore, so it can record the feature as not owned as well as owned. On
     * failure PurchaseStore is left as it is.
     */
    private RestoreListener restoreListener = new RestoreListener() {
        @Override
        public void onRestoreFinished(boolean success) {
            if (success) {
                // Remember whether the feature is owned
                PurchaseStore.setPurchased(ProFeature.AD_FREE, billingManager.isPurchased(ProFeature.AD_FREE));
            }
        }
    };

    /**
     * Turns the billing callback into a Message that carries the feature and the result as enum
     * names, which TitleHandler converts back with valueOf. A null feature is replaced by AD_FREE
     * first, because calling toString on null would throw.
     */
    private PurchaseListener purchaseListener = new PurchaseListener() {

        @Override
        public void onPurchaseFinished(ProFeature feature, PurchaseResult purchaseResult) {
            if (feature == null) {
                feature = ProFeature.AD_FREE;   // default
            }

            Message msg = new Message();
            msg.what = TitleHandler.PURCHASE_RESULT_MSG;
            Bundle data = new Bundle();
            data.putString(TitleHandler.PURCHASE_FEATURE_KEY, feature.toString());
            data.putString(TitleHandler.PURCHASE_RESULT_KEY, purchaseResult.toString());
            msg.setData(data);
            handler.sendMessage(msg);       // pass message to handler to process in main thread
        }
    };

    /**
     * A static nested class, so it holds no hidden reference to the outer activity; it reaches the
     * activity only through the field set by setActivity. processMessage forwards a decoded
     * purchase result to onPurchaseResult on whichever activity is set.
     */
    private static class TitleHandler extends ScrabbleGoHandler {
        /**
         * The only message code it acts on; processMessage ignores every other what value.
         */
        private static final int PURCHASE_RESULT_MSG = 10;
        private static final String PURCHASE_FEATURE_KEY = "purchase_feature_key";
        private static final String PURCHASE_RESULT_KEY = "purchase_result_key";

        private TitleActivity activity;

        final void setActivity(TitleActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void processMessage(Message msg) {
            if (msg.what == PURCHASE_RESULT_MSG) {
                // This works only while ProFeature and PurchaseResult keep toString equal to the
                // constant name, because valueOf parses the strings written in purchaseListener.
                ProFeature proFeature = ProFeature.valueOf(msg.getData().getString(PURCHASE_FEATURE_KEY));
                PurchaseResult purchaseResult = PurchaseResult.valueOf(msg.getData().getString(PURCHASE_RESULT_KEY));

                activity.onPurchaseResult(proFeature, purchaseResult);
            }
        }

        @Override
        protected boolean storeMessage(Message msg) {
            return true; // allow this handler to handle all messages
        }
    }

    /**
     * Reached on the main thread through TitleHandler. It first detaches the purchase listener so
     * later callbacks stop coming here, then closes the "progress_dialog" that was shown when the
     * purchase began. For SUCCESS or ALREADY_OWNED it shows a result dialog; any other result only
     * logs an analytics event.
     */
    public void onPurchaseResult(ProFeature feature, PurchaseResult result) {

        // Remove pending progress dialog if it exists
        billingManager.setPurchaseListener(null);
        AppDialog dialog = (AppDialog) getFragmentManager().findFragmentByTag("progress_dialog");
        if (dialog != null) {
            dialog.dismiss();
        }

        // Same AD_FREE default as purchaseListener uses, for callers that pass null directly.
        if (feature == null) {
            feature = ProFeature.AD_FREE;
        }

        // Show appropriate dialog for user
        AppDialog.Builder builder = new AppDialog.Builder(this);
        builder.setIcon(R.drawable.inset_pro_dialog);

        // ALREADY_OWNED shares the success branch. Both show the same title and differ only in
        // message and analytics label, and both mark the feature as purchased and remove any
        // settings fragment.
        switch (result) {
            case ALREADY_OWNED:
            case SUCCESS: {
                if (result == PurchaseResult.SUCCESS) {
                    AnalyticsHelper.logEvent(this, "upgrade", "purchase_result", "success");
                    builder.setTitle(R.string.upgrade_success);
                    builder.setMessage(R.string.upgrade_success_message);
                    builder.setCancelable(true);
                } else {
                    AnalyticsHelper.logEvent(this, "upgrade", "purchase_result", "already_owned");
                    builder.setTitle(R.string.upgrade_success);
                    builder.setMessage(R.string.upgrade_already_owned_message);
                    builder.setCancelable(true);
                }
                builder.setNeutralButton(getString(R.string.close));
                builder.build().show(getFragmentManager(), "upgrade_status_dialog");

                // Remember that the feature was purchased
                PurchaseStore.setPurchased(feature, true);

                // Remove the settings fragment if it is present
                Fragment settingsFragment = getFragmentManager().findFragmentByTag("settings_fragment");
                if (settingsFragment != null) {
                    getFragmentManager().beginTransaction().remove(settingsFragment).commit();
                }
                break;
            }
            case USER_CANCELLED: {
                AnalyticsHelper.logEvent(this, "upgrade", "purchase_result", "cancelled");
                break;
            }
            // Every other result is logged as a failure and shows no dialog, so the user only sees
            // the progress dialog close.
            default:
            {
                AnalyticsHelper.logEvent(this, "upgrade", "purchase_result", "failure");
                break;
            }
        }

    }

    /**
     * Builds the yes/no upgrade offer tagged "remove_ads_dialog"; the answer arrives in
     * onDialogButtonClick. If PurchaseStore still reports the default price string, no real price
     * is known, so a message without a price is shown. Otherwise the price fills the format
     * placeholder. Each case has a GOOGLE-store variant, chosen by StoreConfig.
     */
    private void showUpgradeDialog() {
        AppDialog.Builder builder = new AppDialog.Builder(this);
        builder.setTitle(R.string.upgrade);
        builder.setIcon(R.drawable.inset_pro_dialog);

        if (PurchaseStore.getPrice(ProFeature.AD_FREE).equals(getString(R.string.default_price))) {
            if (StoreConfig.store == Store.GOOGLE) {
                builder.setMessage(R.string.upgrade_no_price_msg_google);
            } else {
                builder.setMessage(R.string.upgrade_no_price_msg);
            }
        } else {
            if (StoreConfig.store == Store.GOOGLE) {
                builder.setMessage(String.format(getString(R.string.upgrade_msg_google), PurchaseStore.getPrice(ProFeature.AD_FREE)));
            } else {
                builder.setMessage(String.format(getString(R.string.upgrade_msg), PurchaseStore.getPrice(ProFeature.AD_FREE)));
            }
        }
        builder.setPositiveButton(getString(R.string.yes));
        builder.setNegativeButton(getString(R.string.no));
        builder.build().show(getFragmentManager(), "remove_ads_dialog");
    }

    private void showWhatsNew() {
        WhatsNewDialog.newInstance().show(getFragmentManager(), "whats_new_dialog");
    }

    private void showScreenshotHelp() {
        ScreenshotHelpDialog.newInstance().show(getFragmentManager(), "screenshot_help_dialog");
    }

    /**
     * Single callback for the AppDialogs this activity shows, with the tag selecting the branch.
     * The storage and overlay branches act on any button, but "app_settings" acts only on the
     * positive button, so its Close button does nothing. Request codes 102 and 103 come back in
     * onRequestPermissionsResult. The overlay settings result with code 101 reaches
     * onActivityResult, which only forwards it to the billing manager.
     */
    @Override
    public void onDialogButtonClick(String tag, AppDialog.ButtonType button) {
        AppDialog dialog = (AppDialog) getFragmentManager().findFragmentByTag(tag);
        if (tag.equals("remove_ads_dialog")) {
            if (button == AppDialog.ButtonType.POSITIVE_BUTTON) {
                // User clicked Yes button
                billingManager.setPurchaseListener(purchaseListener);

                AnalyticsHelper.logEvent(this, "user_action", "button_press", "upgrade_dialog_positive");

                // Show a progress dialog while waiting for the purchase to complete
                AppDialog.Builder builder = new AppDialog.Builder(this);
                builder.setIcon(R.drawable.inset_pro_dialog);
                builder.setTitle(R.string.billing_upgrade_title);
                builder.setMessage(R.string.billing_upgrade_msg);
                builder.showProgress(true, true);
                builder.setCancelable(false);
                // The progress dialog is shown under "progress_dialog" before the purchase starts,
                // because onPurchaseResult finds it by that tag to dismiss it. The listener was
                // attached before the purchase too, so a quick result is not missed.
                builder.build().show(getFragmentManager(), "progress_dialog");

                // Begin upgrade process
                this.billingManager.purchase(ProFeature.AD_FREE);
            }
            else {
                // User clicked No button
                AnalyticsHelper.logEvent(this, "user_action", "button_press", "upgrade_dialog_negative");
            }
            // Runs for both answers. This is the only branch that dismisses its dialog explicitly.
            dialog.dismiss();
        } else if (tag.equals("restore_purchase_dialog")) {
            // A one-shot listener replaces the startup restoreListener for this user-started
            // restore. After it shows the result it sets the restore listener to null, so later
            // restores report to no listener.
            if (button == AppDialog.ButtonType.POSITIVE_BUTTON) {
                AnalyticsHelper.logEvent(this, "user_action", "button_press", "restore_purchase_dialog_positive");

                // Show a dialog based on restore success or failure
                RestoreListener statusListener = new RestoreListener() {
                    @Override
                    public void onRestoreFinished(boolean success) {
                        AppDialog.Builder builder = new AppDialog.Builder(TitleActivity.this);
                        builder.setIcon(R.drawable.inset_restore_purchases_dialog);
                        builder.setNeutralButton(getString(R.string.ok));
                        if (success) {
                            builder.setTitle(R.string.restore_purchases_success_title);
                            builder.setMessage(R.string.restore_purchases_success_msg);

                            //Remember the purchase
                            PurchaseStore.setPurchased(ProFeature.AD_FREE, billingManager.isPurchased(ProFeature.AD_FREE));
                        } else {
                            builder.setTitle(R.string.restore_purchases_failure_title);
                            builder.setMessage(R.string.restore_purchases_failure_msg);
                        }
                        builder.build().show(getFragmentManager(), "restore_purchase_status_dialog");
                        billingManager.setRestoreListener(null);
                    }
                };

                // Set before restorePurchases is called, so a result delivered during that call
                // still reaches statusListener.
                billingManager.setRestoreListener(statusListener);
                billingManager.restorePurchases(this);
            } else {
                AnalyticsHelper.logEvent(this, "user_action", "button_press", "restore_purchase_dialog_negative");
            }
        } else if (tag.equals("reset_training_dialog")) {
            if (button == AppDialog.ButtonType.POSITIVE_BUTTON) {
                AnalyticsHelper.logEvent(this, "user_action", "button_press", "reset_training_dialog_positive");
                // A reset deletes the trained templates and reloads the defaults, and the reload
                // counts as successful when it returns a non-empty collection. Example:
                // deleted=true with an empty reload shows the failure message. deleted=false shows
                // the nothing-to-reset message whatever the reload returned.
                boolean templatesWereDeleted = TemplateLoader.deleteTemplates(this);
                boolean defaultTemplatesLoaded = !TemplateLoader.loadDefaultTemplates(this).isEmpty();
                // Show result of reset in another dialog
                AppDialog.Builder builder = new AppDialog.Builder(this);
                builder.setIcon(R.drawable.inset_reset_dialog);
                builder.setTitle(R.string.reset_tile_training);

                if (templatesWereDeleted) {
                    if (defaultTemplatesLoaded) {
                        AnalyticsHelper.logEvent(this, "reset_training", "result", "success");
                        builder.setMessage(R.string.reset_tile_training_success_msg);
                    } else {
                        AnalyticsHelper.logEvent(this, "reset_training", "result", "failed");
                        builder.setMessage(R.string.reset_tile_training_failure_msg);
                    }
                } else {
                    builder.setMessage(R.string.reset_tile_training_nonexist_msg);
                }
                builder.setNeutralButton(getString(R.string.close));
                // This result dialog reuses the "progress_dialog" tag, which onPurchaseResult also
                // searches for to dismiss.
                builder.build().show(getFragmentManager(), "progress_dialog");
            } else {
                AnalyticsHelper.logEvent(this, "user_action", "button_press", "reset_training_dialog_negative");
            }
        } else if (tag.equals("storage_permissions_dialog")) {
            // Request storage permission
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 102);
        } else if (tag.equals("storage_permissions_gallery_dialog")) {
            // Request storage permission needed for Gallery feature
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 103);
        } else if (tag.equals("overlay_permissions_dialog")) {
            // Open overlay permission settings
            startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                    101);
        } else if (tag.equals("app_settings") && button == AppDialog.ButtonType.POSITIVE_BUTTON) {
            // Open device settings screen for this app
            Intent intent = new Intent();
            // Opens this app's system details page, where a permission the user has denied can be
            // switched back on; the "package" Uri picks this app.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    /**
     * Runs when ConsentManager finishes initializing. With no consent info and no stored
     * permissions, it first grants analytics and personalized advertising by default. The dialog
     * is shown only when ConsentManager asks for it and no "gdprDialog" fragment already exists,
     * so a second copy is never added. Otherwise consent is completed without asking the user.
     */
    private void showConsentDialog() {
        // Check to see if the consent info has been received
        if (!ConsentManager.hasConsentInfo() && ConsentManager.getPermissions().isEmpty()) {
            // No consent info stored yet; grant both permissions by default
            ConsentManager.setPermission(getString(R.string.permission_app_analytics), true);
            ConsentManager.setPermission(getString(R.string.permission_personalized_advertising), true);
        }

        if (ConsentManager.shouldShowDialog() && getFragmentManager().findFragmentByTag("gdprDialog") == null) {
            ConsentDialog consentDialog = new ConsentDialog();
            consentDialog.addPermission(getResources().getStringArray(R.array.personalized_advertising));
            consentDialog.addPermission(getResources().getStringArray(R.array.app_analytics));
            consentDialog.show(getFragmentManager(), "gdprDialog");
        } else {
            // No dialog needed; finish consent handling
            ConsentManager.completeConsent();
        }
    }

    /**
     * Shown when either storage request is denied. Its "app_settings" tag makes the Open button
     * lead to the app's system settings through onDialogButtonClick, while Close matches no branch
     * there.
     */
    private void showStoragePermissionDialog() {
        // Ask the user to open up settings
        AppDialog.Builder builder = new AppDialog.Builder(this);
        builder.setIcon(R.drawable.inset_error_dialog);
        builder.setTitle(R.string.permission_required);
        builder.setMessage(R.string.storage_permission_required_message);
        builder.setCancelable(true);
        builder.setNeutralButton(getString(R.string.close));
        builder.setPositiveButton("Open");
        builder.build().show(getFragmentManager(), "app_settings");
    }

    /**
     * Applies the analytics preference to crash reporting and Firebase Analytics together. Each
     * time it runs with analytics enabled, it creates and starts a new AnalyticsStarter.
     */
    private void setupAnalytics() {
        if (AppPreferences.isAnalyticsEnabled(this)) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            analytics.setAnalyticsCollectionEnabled(true);
            AnalyticsStarter analyticsStarter = new AnalyticsStarter();
            analyticsStarter.start(this, "YOUR_ANALYTICS_API_KEY");
        } else {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            analytics.setAnalyticsCollectionEnabled(false);
        }
    }

    /**
     * Every activity result, including the return from the overlay settings with code 101, is
     * passed to the billing manager after the base class handles it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        billingManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The order matters. analytics is assigned before the consent listeners that call
     * setupAnalytics are registered. billingManager is obtained before restorePurchases and before
     * any upgrade or restore dialog can use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyCenterActivity.applyPrivacySettings(false, this);

        // Initialize AppLovin
        AppLovinSdk.initializeSdk(this);

        VASAds.setLogLevel(Log.VERBOSE);

        // Obtain the Firebase Analytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // Firebase remote config
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // Remote values are fetched at most once an hour (3600 seconds). The bundled defaults
        // apply until a fetch succeeds and activate is called.
        configSettings.setMinimumFetchIntervalInSeconds(3600L);
        remoteConfig.setConfigSettingsAsync(configSettings.build());
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetch(3600L).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activate();
                }
            }
        });

        // The ad manager is held by the application object and is created here only when none
        // exists yet.
        SnapAssistScrabbleGoApplication application = (SnapAssistScrabbleGoApplication)getApplicationContext();

        // Initialize ad manager
        if (application.getAdManager() == null) {
            application.initAdManager(this);
        }

        // Initialize data consent
        new ConsentManager(PreferenceManager.getDefaultSharedPreferences(this), this, new ConsentInitListener() {
            @Override
            public void onInitializationComplete() {
                showConsentDialog();
            }
        }, "dec_2019");

        // These listeners tie consent changes to their effects. The analytics permission reruns
        // setupAnalytics, and the advertising permission reapplies the privacy settings that
        // onCreate also applies at its start.
        ConsentManager.addPermissionListener(getString(R.string.permission_app_analytics), new Runnable() {
            @Override
            public void run() {
                setupAnalytics();
            }
        });

        ConsentManager.addPermissionListener(getString(R.string.permission_personalized_advertising), new Runnable() {
            @Override
            public void run() {
                PrivacyCenterActivity.applyPrivacySettings(false, TitleActivity.this);
            }
        });

        setContentView(R.layout.activity_title);

        // Only on a fresh start. After recreation the fragment manager restores the existing title
        // fragment, and adding another would create a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new TitleFragment(), "title_fragment_tag").commit();
        }

        // The startup restoreListener is set before restorePurchases, so the restore result
        // updates PurchaseStore.
        this.billingManager = BillingManagerProvider.getBillingHelper();
        this.billingManager.setRestoreListener(restoreListener);

        // Look up existing purchases
        billingManager.restorePurchases(this);

        // If this is the first start ask user for permission to track analytics
        if (AppPreferences.isFirstStart(this)) {
            // The first-start flag is cleared before consent is requested, so the request happens
            // on one start only. The What's New flag is cleared a few lines below on every start,
            // so a first start, which skips that dialog, never shows it later either.
            AppPreferences.setFirstStart(this, false);
            ConsentManager.requestConsent();
        } else if (StoreConfig.store == Store.GOOGLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppPreferences.isWhatsNewQ(this)) {
            // Only show What's New to existing users
            showWhatsNew();
        }

        // Remove one time flags after all checks are complete
        AppPreferences.setWhatsNewQ(this, false);

        // Detect new version and reload default templates
        try {
            // A stored version that differs in either direction reloads the default templates and
            // then saves the new code. Any exception skips the check silently and leaves the
            // stored version unchanged, so the check runs again on the next start.
            int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (currentVersion != AppPreferences.getLastVersion(this)) {
                Log.d("Version", "New version detected");
                TemplateLoader.loadDefaultTemplates(this);
                AppPreferences.setLastVersion(this, currentVersion);
            }
        } catch (Exception e) {

        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // && binds tighter than ||, so this reads: has a "screenshot_key" extra, or is an
        // ACTION_SEND with a MIME type. The whole original intent goes to AssistActivity as an
        // extra.
        if (intent.hasExtra("screenshot_key") || Intent.ACTION_SEND.equals(action) && type != null) {
            Intent assistIntent = new Intent(this, AssistActivity.class);
            assistIntent.putExtra("share_intent", intent);  // AssistActivity will deal with the intent
            startActivity(assistIntent);
        }
    }

    /**
     * Destroys the application's ad manager and this activity's billing manager, then clears the
     * handler's reference to this activity that onResume set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        SnapAssistScrabbleGoApplication applicationContext = (SnapAssistScrabbleGoApplication)getApplicationContext();
        AdManager adManager = applicationContext.getAdManager();
        if (adManager != null) {
            adManager.destroy();
        }

        if (billingManager != null) {
            billingManager.onDestroy();
        }
        handler.setActivity(null);
    }

    /**
     * Handles intents delivered while the activity exists. Exactly one branch runs, checked in
     * this order: upgrade, screenshot help, then the same share routing as onCreate.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        String action = newIntent.getAction();
        String type = newIntent.getType();

        if (newIntent.hasExtra("upgrade_intent")) {
            showUpgradeDialog();
        }
        else if (newIntent.hasExtra("screenshot_help_intent")) {
            showScreenshotHelp();
            newIntent.removeExtra("screenshot_help_intent");
        }
        else if (newIntent.hasExtra("screenshot_key") || Intent.ACTION_SEND.equals(action) && type != null) {
            Intent assistIntent = new Intent(this, AssistActivity.class);
            assistIntent.putExtra("share_intent", newIntent);  // AssistActivity will deal with the intent
            startActivity(assistIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the handler together with billing; onResume resumes both.
        handler.pause();

        if (billingManager != null) {
            billingManager.onPause();
        }
    }

    /**
     * Code 102 comes from the "storage_permissions_dialog" request and 103 from the gallery one.
     * An empty grantResults from a cancelled request counts as denied and leads to the settings
     * invite.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Storage permission granted
                    if (AppPreferences.isShakeForScreenshot(this)) {
                        // User elected shake feature but the overlay service isn't running yet
                        if (!OverlayService.isRunning()) {
                            // With shake-to-screenshot chosen and the overlay service not running,
                            // ScreenshotPermissionActivity is started instead. The break skips
                            // starting screenshot mode in the title fragment.
                            Intent intent = new Intent(TitleActivity.this, ScreenshotPermissionActivity.class);
                            intent.putExtra("switch_to_game", true);
                            startActivity(intent);
                            break;
                        }
                    }
                    ((TitleFragment)getFragmentManager().findFragmentByTag("title_fragment_tag")).startScreenshotMode();
                }
                else {
                    // Storage permission denied - show settings invite dialog
                    showStoragePermissionDialog();
                }
                break;
            }
            case 103: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Storage permission granted - launch gallery
                    Intent intent = new Intent(this, GalleryActivity.class);
                    this.startActivity(intent);
                }
                else {
                    // Storage permission denied - show settings invite dialog
                    showStoragePermissionDialog();
                }
                break;
            }
        }
    }

    /**
     * Cancels all of this app's notifications whenever the screen comes back, then gives the
     * handler this activity and resumes it before resuming billing.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Clear any notifications
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

        handler.setActivity(this);
        handler.resume();

        if (billingManager != null) {
            billingManager.onResume();
        }
    }
}
