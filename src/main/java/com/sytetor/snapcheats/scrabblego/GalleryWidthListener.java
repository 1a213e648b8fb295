package com.sytetor.snapcheats.scrabblego;

import com.sytetor.snapcheats.common.solver.WordLength;

/**
 * Notified when the width of the gallery changes.
 */
public interface GalleryWidthListener {
    /**
     * This is called with the newly chosen gallery width.
     */
    void onGalleryWidthChanged(WordLength width);
}
