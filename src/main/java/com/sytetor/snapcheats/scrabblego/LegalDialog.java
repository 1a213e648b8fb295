/*
 * Modal dialog that shows the app's legal notices. It can't be cancelled by pressing back or
 * tapping outside, so the user closes it with its OK button. onCreate logs the screen to
 * analytics. onCreateView fills the notices from a raw resource through readLegalText and makes
 * the privacy line open a web page.
 */
package com.sytetor.snapcheats.scrabblego;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lib.shared.common.core.analytics.AnalyticsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LegalDialog extends DialogFragment
{
    /**
     * Name under which onCreate records this dialog with AnalyticsHelper.
     */
    private static String screenName = "Legal Dialog";

    public static LegalDialog newInstance()
    {
        return new LegalDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
        setCancelable(false);
        AnalyticsHelper.logScreen(getActivity(), screenName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View dialog = inflater.inflate(R.layout.dialog_legal, container, false);

        TextView tv = dialog.findViewById(R.id.tv_privacy_link);
        // A plain TextView gets the theme's default link colour so that it reads as a link. Its
        // click is handled by the listener below, not by link markup.
        tv.setTextColor(tv.getLinkTextColors().getDefaultColor());
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An implicit ACTION_VIEW intent with a web Uri, so the system chooses which app
                // shows the page.
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.app-privacy.example/privacy/apps"));
                getActivity().startActivity(launchBrowser);
            }
        });

        tv = dialog.findViewById(R.id.tv_legal_notices);
        tv.setText(readLegalText(getActivity()));

        Button okButton = dialog.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Reads the whole raw legal resource line by line into one string and ends every line with
     * '\n'. A file whose last line has no newline still gets a trailing one. If reading fails, the
     * text read so far is kept and an error message is appended instead of throwing. Closing the
     * BufferedReader in finally also closes the reader and stream it wraps.
     */
    private static String readLegalText(Activity a)
    {
        InputStream inputStream = a.getResources().openRawResource(R.raw.legal);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while (( line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            text.append("Error reading EULA File");
        } finally {
            try {
                buffreader.close();
            } catch (IOException e) {
                // the text is already read
            }
        }
        return text.toString();
    }
}
