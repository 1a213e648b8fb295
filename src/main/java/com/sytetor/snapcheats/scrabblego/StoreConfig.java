/*
 * Compile-time choice of the target store, which TitleActivity reads to pick store-specific
 * upgrade text and behaviour.
 */
package com.sytetor.snapcheats.scrabblego;

import lib.shared.common.core.Store;

public class StoreConfig {
    public static final Store store =
            Store.GOOGLE;
}
