package com.sytetor.snapcheats.scrabblego.billing;

/**
 * Hands each screen that sells something its billing helper.
 */
public class BillingManagerProvider {
    public static BillingHelper getBillingHelper() {
        return new BillingHelper();
    }
}
