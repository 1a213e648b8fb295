/*
 * Drives the title screen. onCreateView wires three actions: a settings button, a scan action that
 * starts screenshot mode, and an import action that opens the gallery. It also shows a
 * privacy-update banner when PrivacyConsent asks for one. Screenshot mode needs storage permission
 * and, on Android M and later, overlay permission too, unless StoreConfig.store is Store.GOOGLE.
 * Two flags record that a launch attempt was blocked, so onResume can retry once the user returns
 * with permissions granted, then clear them. A launch opens ScreenshotPermissionActivity if
 * shake-for-screenshot is on and OverlayService is not running; otherwise it calls GameLauncher
 * directly.
 */
package com.sytetor.snapcheats.scrabblego;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import lib.shared.common.core.Store;
import lib.shared.common.core.analytics.AnalyticsHelper;
import lib.shared.common.core.ui.AppDialog;
import shared.core.privacy.PrivacyConsent;

import com.sytetor.snapcheats.scrabblego.launcher.GameLauncher;
import com.sytetor.snapcheats.scrabblego.screenshot.ScreenshotSettings;

public class TitleFragment extends Fragment {
    /**
     * Set when the overlay notice is shown, so the notice appears at most once per blocked
     * attempt. Cleared in onResume.
     */
    private boolean overlayDialogShown = false;
    /**
     * Set when storage permission is missing at launch time. Together with overlayDialogShown, it
     * tells onResume that a launch attempt is pending.
     */
    private boolean storagePermissionRequested = false;

    public void setupPrivacyBanner(View v) {
        final ConstraintLayout privacyBanner = v.findViewById(R.id.privacy_policy_banner);
        privacyBanner.setVisibility(View.VISIBLE);

        TextView privacyTitle = v.findViewById(R.id.privacy_policy_banner_title_label);
        privacyTitle.setText(R.string.privacy_policy_update);

        final TextView privacyMessage = v.findViewById(R.id.privacy_policy_banner_message);
        privacyMessage.setClickable(true);
        privacyMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // The message is HTML, and LinkMovementMethod makes its links respond to taps.
        privacyMessage.setText(Html.fromHtml(getString(R.string.privacy_policy_msg)));

        final Button closeBanner = v.findViewById(R.id.privacy_policy_banner_close_button);
        closeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the dismissal with PrivacyConsent before hiding the banner in this view.
                PrivacyConsent.dismissPolicyUpdate();
                privacyBanner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Checks run in a fixed order: storage, then overlay, then the launch choice. Each missing
     * permission ends the attempt, and onResume retries after the user comes back.
     */
    public void startScreenshotMode() {
        //First make sure we have required permissions
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing storage permission leads to one of two outcomes. If the system says a
            // rationale is due, a dialog is shown. Otherwise the permission is requested directly
            // with request code 102; the gallery path uses 103.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                storagePermissionRequested = true;
                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AppDialog.Builder builder = new AppDialog.Builder(getActivity());
                    builder.setIcon(R.drawable.inset_error_dialog);
                    builder.setTitle(R.string.permission_required);
                    builder.setMessage(R.string.storage_permission_required_message);
                    builder.setCancelable(true);
                    builder.setNeutralButton(getString(R.string.close));

                    AppDialog dialog = builder.build();
                    dialog.show(getFragmentManager(), "storage_permissions_dialog");
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            102);
                }
            } else if (StoreConfig.store == Store.GOOGLE || Settings.canDrawOverlays(getActivity().getApplicationContext())) {
                // Reached with storage granted and overlay permission either not needed for
                // Store.GOOGLE or already allowed.
                if(AppPreferences.isShakeForScreenshot(getActivity()) && !OverlayService.isRunning()) {
                    Intent screenshotIntent = new Intent(getActivity(), ScreenshotPermissionActivity.class);
                    screenshotIntent.putExtra("switch_to_game", true);
                    startActivity(screenshotIntent);
                }
                else {
                    GameLauncher.launchGame(getActivity(), null, false);
                }
            } else if (!overlayDialogShown) {
                // Permission is not granted
                overlayDialogShown = true;
                // Overlay permission is missing and not yet explained in this attempt, so the
                // notice is shown. A second tap before onResume clears the flag falls through and
                // does nothing.
                AppDialog.Builder builder = new AppDialog.Builder(getActivity());
                builder.setIcon(R.drawable.inset_error_dialog);
                builder.setTitle(R.string.permission_required);
                builder.setMessage(R.string.overlay_permission_required_message);
                builder.setCancelable(true);
                builder.setNeutralButton(getString(R.string.close));

                AppDialog dialog = builder.build();
                dialog.show(getFragmentManager(), "overlay_permissions_dialog");
            }
        }
        else {
            // Runtime permissions do not exist before Android M, so the launch choice runs
            // straight away.
            if(AppPreferences.isShakeForScreenshot(getActivity()) && !OverlayService.isRunning()) {
                Intent screenshotIntent = new Intent(getActivity(), ScreenshotPermissionActivity.class);
                screenshotIntent.putExtra("switch_to_game", true);
                startActivity(screenshotIntent);
            }
            else {
                GameLauncher.launchGame(getActivity(), null, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_title, container, false);
        ImageButton settingsButton = v.findViewById(R.id.imagebutton_settings);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "settings");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // The same delay animator is used for all four transitions. The visible slide and
                // fade come from SettingsFragment's own onResume and onPause.
                ft.setCustomAnimations(R.animator.fragment_delay, R.animator.fragment_delay, R.animator.fragment_delay, R.animator.fragment_delay);
                // Added on top instead of replaced, so this fragment stays underneath. The
                // back-stack entry lets SettingsFragment close itself with popBackStack.
                ft.add(R.id.container, SettingsFragment.newInstance(), "settings_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        TextView scanTextView = v.findViewById(R.id.textview_switch);
        scanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "snap_to_game");
                // Stored screenshot settings are reset before each scan attempt, whether or not
                // the permission checks then pass.
                ScreenshotSettings scanSettings = ScreenshotSettings.get(getActivity());
                ScreenshotSettings.reset(scanSettings);

                startScreenshotMode();
            }
        });

        TextView photoTextView = v.findViewById(R.id.textview_import);
        photoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent(getActivity(), "user_action", "button_press", "import_screenshot");
                openGallery();
            }
        });

        // The banner is set up only when PrivacyConsent reports a pending policy update.
        if(PrivacyConsent.shouldShowPolicyUpdate()) {
            setupPrivacyBanner(v);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsHelper.logScreen(getActivity(), "TitleFragment");

        //Stop screenshot notification if open
        Intent intent = new Intent(getActivity(), OverlayService.class);
        // Runs on every resume, including returns from the game, settings or permission screens.
        getActivity().stopService(intent);

        // Runs only after a blocked launch. If both permissions are now granted, it makes the same
        // launch choice as startScreenshotMode. The flags are cleared either way, so a permission
        // that is still missing needs another tap.
        if(overlayDialogShown || storagePermissionRequested) {
            if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    (StoreConfig.store == Store.GOOGLE || Settings.canDrawOverlays(getActivity().getApplicationContext()))) {
                if(AppPreferences.isShakeForScreenshot(getActivity()) && !OverlayService.isRunning()) {
                    Intent screenshotIntent = new Intent(getActivity(), ScreenshotPermissionActivity.class);
                    screenshotIntent.putExtra("switch_to_game", true);
                    startActivity(screenshotIntent);
                }
                else {
                    GameLauncher.launchGame(getActivity(), null, false);
                }
            }

            storagePermissionRequested = false;
            overlayDialogShown = false;
        }
    }

    public void openGallery() {
        //Reset any saved screenshot settings
        ScreenshotSettings scanSettings = ScreenshotSettings.get(getActivity());
        // The reset runs before the permission check, so it happens even when the gallery does not
        // open.
        ScreenshotSettings.reset(scanSettings);

        // Unlike startScreenshotMode, no flag is set here, so onResume does not reopen the gallery
        // after the permission is granted. Before Android M, ContextCompat reports the permission
        // as granted.
        if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppDialog.Builder builder = new AppDialog.Builder(getActivity());
                builder.setIcon(R.drawable.inset_error_dialog);
                builder.setTitle(R.string.permission_required);
                builder.setMessage(R.string.storage_permission_required_message);
                builder.setCancelable(true);
                builder.setNeutralButton(getString(R.string.close));

                AppDialog dialog = builder.build();
                dialog.show(getFragmentManager(), "storage_permissions_gallery_dialog");
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        103);
            }
        }
        else {
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            startActivity(intent);
        }
    }
}
