package com.sytetor.snapcheats.scrabblego.billing;

/**
 * How a purchase ended.
 */
public enum PurchaseResult {
    SUCCESS,
    ALREADY_OWNED,
    USER_CANCELLED,
    FAILED
}
