package com.sytetor.snapcheats.scrabblego;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.snapcheats.common.solver.Word;
import com.sytetor.snapcheats.common.solver.WordSolver;
import com.sytetor.snapcheats.scrabblego.scoring.ScrabbleScorer;
import com.sytetor.snapcheats.scrabblego.screenshot.ScreenshotSettings;
import com.sytetor.snapcheats.scrabblego.screenshot.UnknownTile;
import com.sytetor.snapcheats.scrabblego.screenshot.board.BoardRecognizer;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import common.game.board.model.tile.Square;
import lib.common.shared.core.board.Board;
import lib.shared.common.core.analytics.AnalyticsHelper;

/**
 * Reads the board and rack of one screenshot and lists the best plays on it. The screenshot is the
 * Uri String extra "screenshot_key", or comes in the Intent extra "share_intent": the ACTION_SEND
 * intent TitleActivity received (its EXTRA_STREAM), or one holding "screenshot_key".
 */
public class AssistActivity extends BaseActivity {

    /**
     * Android phones are about 360 dp wide, so a screenshot's width in pixels over 360 is its
     * pixels per dp: 3 for a 1080 pixel wide screenshot. The readers need at least 1.
     */
    private static final float SCREEN_WIDTH_DP = 360f;

    private TextView statusText;
    private TextView rackText;
    private TextView unknownText;
    private ListView playsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assist);

        statusText = findViewById(R.id.assist_status);
        rackText = findViewById(R.id.assist_rack);
        unknownText = findViewById(R.id.assist_unknown);
        playsList = findViewById(R.id.assist_plays);

        Intent intent = getIntent();
        Intent shareIntent = intent.getParcelableExtra("share_intent");
        if (shareIntent != null) {
            intent = shareIntent;
        }
        final Uri screenshotUri = intent.hasExtra("screenshot_key")
                ? Uri.parse(intent.getStringExtra("screenshot_key"))
                : (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

        statusText.setText(R.string.assist_reading);
        // Decoding, reading and solving take a while, so they run off the UI thread. Views are
        // touched only inside runOnUiThread.
        new Thread() {
            public void run() {
                analyse(screenshotUri);
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.logScreen(this, "AssistActivity");
    }

    /**
     * Runs on a worker thread: reads the screenshot, solves its board and shows the result.
     */
    private void analyse(Uri screenshotUri) {
        final BoardRecognizer recognizer = new BoardRecognizer(this);
        final List<Word> plays;
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(screenshotUri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }

            // The solver loads its word lists on a thread the application starts. The recognizer
            // looks words up too, so both wait until the lists are in.
            WordSolver solver = ((SnapAssistScrabbleGoApplication) getApplicationContext()).getWordSolver();
            for (int i = 0; i < 200 && !solver.isKnownWord("a"); i++) {
                Thread.sleep(50);
            }

            float scale = Math.max(1f, bitmap.getWidth() / SCREEN_WIDTH_DP);
            recognizer.recognize(bitmap, ScreenshotSettings.get(this), scale);
            solver.solveBoard(new Board(recognizer.board, recognizer.rack, recognizer.smallBoard), new ScrabbleScorer());
            plays = new ArrayList<>(solver.getResults());
        } catch (Exception e) {
            // No Uri, no image, or no board and rack in it
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setText(R.string.assist_not_a_board);
                }
            });
            return;
        }

        if (AppPreferences.isDeleteScreenshots(this)) {
            deleteScreenshot(screenshotUri);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult(recognizer, plays);
            }
        });
    }

    private void showResult(BoardRecognizer recognizer, List<Word> plays) {
        statusText.setText(getString(R.string.assist_plays_found, plays.size()));

        StringBuilder rack = new StringBuilder();
        for (Square square : recognizer.rack) {
            rack.append(square.letter);
        }
        rackText.setText(getString(R.string.assist_rack, rack.toString()));

        // Board tiles by row and column (counted from 1), rack tiles by slot
        List<String> unknown = new ArrayList<>();
        for (UnknownTile tile : recognizer.unknownTiles) {
            unknown.add(tile.needsLetter
                    ? getString(R.string.assist_unknown_board, tile.row + 1, tile.col + 1)
                    : getString(R.string.assist_unknown_rack, tile.row + 1));
        }
        if (!unknown.isEmpty()) {
            unknownText.setText(getString(R.string.assist_unknown_tiles, TextUtils.join(", ", unknown)));
            unknownText.setVisibility(View.VISIBLE);
        }

        List<String> lines = new ArrayList<>();
        for (Word play : plays) {
            lines.add(getString(R.string.assist_play, play.text, play.score, play.row + 1, play.column + 1,
                    getString(play.across ? R.string.assist_across : R.string.assist_down)));
        }
        playsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    /**
     * A file Uri names a file; any other Uri is deleted through its content provider.
     */
    private void deleteScreenshot(Uri screenshotUri) {
        try {
            if (ContentResolver.SCHEME_FILE.equals(screenshotUri.getScheme())) {
                new File(screenshotUri.getPath()).delete();
            } else {
                getContentResolver().delete(screenshotUri, null, null);
            }
        } catch (Exception e) {
            // The sharing app may not let us delete its picture
        }
    }
}
