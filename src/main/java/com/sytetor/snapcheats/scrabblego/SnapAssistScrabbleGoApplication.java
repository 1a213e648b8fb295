package com.sytetor.snapcheats.scrabblego;

import android.app.Activity;
import android.app.Application;

import com.sytetor.snapcheats.common.advertising.AdManager;
import com.sytetor.snapcheats.common.solver.WordSolver;

/**
 * The application: holds the word solver, which starts loading its word lists at start-up, and the
 * ad manager, which the first screen creates.
 */
public class SnapAssistScrabbleGoApplication extends Application {

    private WordSolver wordSolver;

    private AdManager adManager;

    @Override
    public void onCreate() {
        super.onCreate();
        wordSolver = new ScrabbleGoWordSolver(this);
        wordSolver.startLoading();
    }

    public WordSolver getWordSolver() {
        return wordSolver;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public void initAdManager(Activity activity) {
        adManager = new AdManager(activity);
    }
}
