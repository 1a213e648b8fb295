package com.sytetor.snapcheats.scrabblego.billing;

/**
 * Told how a purchase started with BillingHelper.purchase ended.
 */
public interface PurchaseListener {
    void onPurchaseFinished(ProFeature feature, PurchaseResult purchaseResult);
}
