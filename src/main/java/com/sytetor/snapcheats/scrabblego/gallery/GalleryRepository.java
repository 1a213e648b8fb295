package com.sytetor.snapcheats.scrabblego.gallery;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The device's screenshots: the files in the Pictures/Screenshots folder of the shared storage,
 * newest first. init reads the folder again; getItems returns what it read.
 */
public class GalleryRepository {

    private static List<GalleryItem> items = new ArrayList<>();

    public static void init(Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        File[] files = folder.listFiles();
        List<GalleryItem> found = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                if (file.isFile()) {
                    found.add(new GalleryItem(Uri.fromFile(file)));
                }
            }
        }
        items = found;
    }

    public static List<GalleryItem> getItems() {
        return items;
    }
}
