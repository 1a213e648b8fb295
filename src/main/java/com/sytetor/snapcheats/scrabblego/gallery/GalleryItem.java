package com.sytetor.snapcheats.scrabblego.gallery;

import android.net.Uri;

/**
 * One screenshot of the gallery.
 */
public class GalleryItem {

    public final Uri uri;

    public GalleryItem(Uri uri) {
        this.uri = uri;
    }
}
