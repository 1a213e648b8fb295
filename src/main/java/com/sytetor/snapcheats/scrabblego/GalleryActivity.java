package com.sytetor.snapcheats.scrabblego;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytetor.snapcheats.scrabblego.gallery.GalleryAdapter;
import com.sytetor.snapcheats.scrabblego.gallery.GalleryItem;
import com.sytetor.snapcheats.scrabblego.gallery.GalleryRepository;

import java.util.List;

import lib.shared.common.core.analytics.AnalyticsHelper;

/**
 * An activity showing the gallery items in a grid.
 */
public class GalleryActivity extends BaseActivity {

    // The recycler view itself
    private RecyclerView galleryView;

    // Adapter to hold data
    private RecyclerView.Adapter galleryAdapter;

    // Layout manager for the recycler view
    private RecyclerView.LayoutManager layoutManager;

    /**
     * The column count is read from preferences only here, so a change applies the next time the
     * activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        super.initToolbar();

        Context context = getApplicationContext();

        // ---------------- Recycler View ------------------
        final int column = AppPreferences.getGalleryWidthColumns(context);
        // Create the view
        galleryView = findViewById(R.id.gallery_recycler_view);

        // Setup the layout (explicitly)
        layoutManager = new GridLayoutManager(this, column);
        galleryView.setLayoutManager(layoutManager);

        // ---------------- Data ------------------
        // Make sure gallery repository data is created...
        GalleryRepository.init(context);
        // GalleryRepository.init must run before getItems so the data exists.
        List<GalleryItem> items = GalleryRepository.getItems();

        // ----------------- Handle Adapter ----------------
        galleryAdapter = new GalleryAdapter(items, this);
        galleryView.setAdapter(galleryAdapter);

    }

    /**
     * Runs on every return to the foreground, stopping OverlayService so its bubble stays hidden
     * while the gallery shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.logScreen(this, "GalleryActivity");
        // Stop the overlay service to force the bubble to not display
        stopService(new Intent(this, OverlayService.class));
    }
}
