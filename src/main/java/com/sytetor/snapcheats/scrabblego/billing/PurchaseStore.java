package com.sytetor.snapcheats.scrabblego.billing;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sytetor.snapcheats.scrabblego.R;

/**
 * What the user has bought, kept in the default preferences so it holds between starts.
 * BillingHelper.restorePurchases, run at every start, hands it the application context.
 */
public class PurchaseStore {
    private static Context context;

    static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * @return True if the user has bought the upgrade (AD_FREE)
     */
    public static boolean isUpgraded() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key(ProFeature.AD_FREE), false);
    }

    /**
     * The store behind BillingHelper reports no prices, so this is always the default price text.
     *
     * @param feature   The feature for sale
     *
     * @return Its price text
     */
    public static String getPrice(ProFeature feature) {
        return context.getString(R.string.default_price);
    }

    public static void setPurchased(ProFeature feature, boolean purchased) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key(feature), purchased).apply();
    }

    private static String key(ProFeature feature) {
        return "purchased_" + feature.name();
    }
}
