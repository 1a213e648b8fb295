package com.sytetor.snapcheats.scrabblego;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.b_2;

import com.bumptech.glide.c_2;
import com.bumptech.glide.r.f;

/**
 * Preview of one screenshot Uri. Tapping the image opens AssistActivity in a new task, and the
 * close image has its own listener.
 */
public class GalleryPreviewDialog extends b_2 {

    private Uri screenshotUri;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        b(1, R.style.AppDialogTheme);

        if (k() != null) {
            screenshotUri = k().getParcelable("screenshot_key");
        }
    }

    public static GalleryPreviewDialog newInstance(Uri screenshotUri) {
        GalleryPreviewDialog galleryPreviewDialog = new GalleryPreviewDialog();
        Bundle args = new Bundle();
        // The Uri goes into the arguments under "screenshot_key", the same key it is read back
        // with.
        args.putParcelable("screenshot_key", screenshotUri);
        galleryPreviewDialog.m(args);
        return galleryPreviewDialog;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_gallery_preview, container, false);

        ImageView screenshotImage = v.findViewById(R.id.gallery_preview_image);
        ImageView screenshotClose = v.findViewById(R.id.gallery_preview_close);

        // Nothing is loaded into the image when no Uri was given.
        if (screenshotUri != null && d() != null) {
            c_2.a(d())
                    .a(screenshotUri)
                    .a(new f()
                            .a(R.drawable.image_not_found)
                            .b(R.drawable.image_not_found))
                    .a(screenshotImage);
        }


        screenshotImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(m(), AssistActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // Launch in a new task
                Bundle data = new Bundle();
                // Sent as a String extra, not a Parcelable, under "screenshot_key".
                data.putString("screenshot_key", screenshotUri.toString());
                intent.putExtras(data);
                d().startActivity(intent);
            }
        });

        screenshotClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                k0();
            }
        });

        return v;
    }
}
