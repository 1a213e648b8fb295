package com.sytetor.snapcheats.scrabblego.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import appstore.AppStore;

/**
 * Buys features and restores purchases at the app store. The store answers later, on the main
 * thread, through the listeners set here.
 */
public class BillingHelper {
    private PurchaseListener purchaseListener;
    private RestoreListener restoreListener;
    /** Product ids the store reported as owned. */
    private final Set<String> ownedProducts = new HashSet<>();

    private final AppStore.Listener storeListener = new AppStore.Listener() {
        @Override
        public void onPurchaseFinished(String productId, boolean paid) {
            if (paid) {
                ownedProducts.add(productId);
            }
            if (purchaseListener != null) {
                purchaseListener.onPurchaseFinished(ProFeature.valueOf(productId),
                        paid ? PurchaseResult.SUCCESS : PurchaseResult.FAILED);
            }
        }

        @Override
        public void onPurchasesQueried(Set<String> products) {
            ownedProducts.clear();
            ownedProducts.addAll(products);
            if (restoreListener != null) {
                restoreListener.onRestoreFinished(true);
            }
        }
    };

    public void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public void setRestoreListener(RestoreListener listener) {
        restoreListener = listener;
    }

    /**
     * Start buying a feature; the purchase listener gets the result.
     */
    public void purchase(ProFeature feature) {
        AppStore.purchase(feature.name(), storeListener);
    }

    /**
     * Ask the store what the user owns; the restore listener is told when it has answered.
     *
     * @param activity  The screen asking
     */
    public void restorePurchases(Activity activity) {
        PurchaseStore.init(activity);
        AppStore.queryPurchases(storeListener);
    }

    /**
     * @return True if the store's last answer showed the feature as owned
     */
    public boolean isPurchased(ProFeature feature) {
        return ownedProducts.contains(feature.name());
    }

    /**
     * The store keeps no connection open, so pausing leaves nothing to do.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * The screen is gone: answers that come later reach no listener.
     */
    public void onDestroy() {
        purchaseListener = null;
        restoreListener = null;
    }

    /**
     * The store answers through its listener, not through activity results, so there is nothing to
     * take from them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
