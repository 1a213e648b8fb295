/*
 * Base activity that fixes the screen orientation by display size, routes the volume keys to the
 * music stream, and gives subclasses a toolbar setup. onCreate asks isLargeScreen before
 * super.onCreate, so the orientation request is made before the activity is created. initToolbar
 * looks up R.id.toolbar, so it only finds it after the subclass has set a content view containing
 * it.
 */
package com.sytetor.snapcheats.scrabblego;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

abstract public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isLargeScreen()) {
            // Large screen
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // Phones
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Initialize the actionbar backing this activity
     */
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
        }

        View view = findViewById(R.id.toolbar_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is started from the application context rather than this
                    // activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                    Intent i = new Intent (getApplicationContext(), TitleActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(i);
                }
            });
        }
    }

    /**
     * Returns true if the device can be fairly classified as a "large device".
     *
     * @return boolean
     */
    protected boolean isLargeScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Dividing pixels by density gives dp. For example, 1600x2560 px at density 2.0 is
        // 800x1280 dp, and the smaller side of 800 is over 720, so the screen counts as large. A
        // 1080x1920 phone at 3.0 gives 360 dp and does not.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

        return (Math.min(dpWidth, dpHeight) > 720.0F);
    }
}
