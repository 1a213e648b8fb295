/*
 * Shows one screenshot, given as a Uri, in an untitled dialog. newInstance puts the Uri into the
 * fragment arguments under "screenshot_key", onCreate reads it back into a field, and onCreateView
 * loads it with Glide and wires up the two taps. Tapping the image hands the Uri on to
 * AssistActivity under the same key, and the close image dismisses the dialog.
 */
package com.sytetor.snapcheats.scrabblego;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Preview of one screenshot Uri. Tapping the image opens AssistActivity in a new task when a Uri
 * was given, and the close image has its own listener.
 */
public class GalleryPreviewDialog extends DialogFragment {

    /**
     * Set only in onCreate from the arguments. It stays null when no arguments were given, and
     * then neither the image load nor the tap handler does anything.
     */
    private Uri screenshotUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);

        if (getArguments() != null) {
            // The Uri is read from the arguments rather than from saved state, because the
            // framework keeps arguments when it recreates the fragment.
            screenshotUri = getArguments().getParcelable("screenshot_key");
        }
    }

    /**
     * Use this factory rather than the constructor, so that the Uri ends up in the arguments where
     * onCreate looks for it. A null Uri is stored as null and leaves the dialog empty.
     */
    public static GalleryPreviewDialog newInstance(Uri screenshotUri) {
        GalleryPreviewDialog galleryPreviewDialog = new GalleryPreviewDialog();
        Bundle args = new Bundle();
        args.putParcelable("screenshot_key", screenshotUri);
        galleryPreviewDialog.setArguments(args);
        return galleryPreviewDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_gallery_preview, container, false);

        ImageView screenshotImage = v.findViewById(R.id.gallery_preview_image);
        ImageView screenshotClose = v.findViewById(R.id.gallery_preview_close);

        // getActivity() is checked because Glide is bound to the activity here. The same not-found
        // drawable is shown while the image loads and when the load fails.
        if (screenshotUri != null && getActivity() != null) {
            Glide.with(getActivity())
                    .load(screenshotUri)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.image_not_found)
                            .error(R.drawable.image_not_found))
                    .into(screenshotImage);
        }


        screenshotImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (screenshotUri == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), AssistActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // Launch in a new task
                Bundle data = new Bundle();
                // The Uri travels as a string, so the receiver has to parse it back. TitleActivity
                // also checks for this key when it routes intents.
                data.putString("screenshot_key", screenshotUri.toString());
                intent.putExtras(data);
                getActivity().startActivity(intent);
            }
        });

        screenshotClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
