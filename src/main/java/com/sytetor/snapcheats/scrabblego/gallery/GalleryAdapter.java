/*
 * Shows screenshots as grid cells: each bind loads the item's uri into its cell's image with
 * Glide, showing a not-found drawable when loading fails, and sets a tap that opens a preview
 * dialog for that uri under the tag "gallery_preview".
 */
package com.sytetor.snapcheats.scrabblego.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytetor.snapcheats.scrabblego.GalleryPreviewDialog;
import com.sytetor.snapcheats.scrabblego.R;

import java.util.List;

/**
 * Shows each screenshot in a grid cell; a tap opens its preview. The activity must be a
 * FragmentActivity, which shows the AndroidX preview dialog.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * Read by position on each bind and by size for the count, so changes to it show only once the
     * adapter is notified.
     */
    private final List<GalleryItem> items;
    private final Activity activity;

    public GalleryAdapter(List<GalleryItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.gallery_item_image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here, because the RecyclerView adds the view itself; passing the parent
        // still lets the layout's parameters apply.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GalleryItem item = items.get(position);
        Glide.with(activity)
                .load(item.uri)
                .apply(new RequestOptions().error(R.drawable.image_not_found))
                .into(holder.image);
        // Set again on every bind, which replaces the listener a recycled holder kept for the item
        // it showed before.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryPreviewDialog.newInstance(item.uri)
                        .show(((FragmentActivity) activity).getSupportFragmentManager(), "gallery_preview");
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
