package com.sytetor.snapcheats.scrabblego.billing;

/**
 * What the app sells; each name is its product id at the store.
 */
public enum ProFeature {
    AD_FREE
}
