package com.sytetor.snapcheats.scrabblego.billing;

/**
 * Told when the store has answered BillingHelper.restorePurchases; on success, BillingHelper.isPurchased
 * reports what the user owns.
 */
public interface RestoreListener {
    void onRestoreFinished(boolean success);
}
