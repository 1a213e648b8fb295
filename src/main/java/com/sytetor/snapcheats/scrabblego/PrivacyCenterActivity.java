package com.sytetor.snapcheats.scrabblego;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.sytetor.snapcheats.common.advertising.AdManager;

import lib.shared.consent.ConsentManager;

/**
 * Privacy center: one switch per data permission the consent dialog asks for. A switch sets its
 * permission through ConsentManager, whose listeners apply it at once.
 */
public class PrivacyCenterActivity extends BaseActivity {

    /**
     * Open the privacy center, or apply the stored privacy choices: the personalized advertising
     * choice goes to the application's ad manager, once there is one.
     *
     * @param show      True to open the privacy center, false to apply the stored choices
     * @param activity  The screen asking
     */
    public static void applyPrivacySettings(boolean show, Activity activity) {
        if (show) {
            activity.startActivity(new Intent(activity, PrivacyCenterActivity.class));
            return;
        }
        AdManager adManager = ((SnapAssistScrabbleGoApplication) activity.getApplication()).getAdManager();
        if (adManager != null) {
            adManager.setPersonalizedAds(isGranted(activity, activity.getString(R.string.permission_personalized_advertising)));
        }
    }

    /**
     * A permission is stored as a preference under its key; one not yet asked for counts as granted,
     * as the title screen grants both before the first consent.
     */
    private static boolean isGranted(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_center);
        bindSwitch(R.id.switch_app_analytics, R.array.app_analytics);
        bindSwitch(R.id.switch_personalized_advertising, R.array.personalized_advertising);
    }

    private void bindSwitch(int switchId, int permissionArray) {
        // Key, title and description, as the consent dialog takes them
        final String[] permission = getResources().getStringArray(permissionArray);
        CompoundButton button = findViewById(switchId);
        button.setText(permission[1]);
        button.setChecked(isGranted(this, permission[0]));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConsentManager.setPermission(permission[0], isChecked);
            }
        });
    }
}
