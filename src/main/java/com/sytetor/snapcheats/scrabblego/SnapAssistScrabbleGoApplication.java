package com.sytetor.snapcheats.scrabblego;

import android.app.Application;

import com.sytetor.snapcheats.common.solver.WordSolver;

/**
 * The application: holds the word solver, which starts loading its word lists at start-up.
 */
public class SnapAssistScrabbleGoApplication extends Application {

    private WordSolver wordSolver;

    @Override
    public void onCreate() {
        super.onCreate();
        wordSolver = new ScrabbleGoWordSolver(this);
        wordSolver.startLoading();
    }

    public WordSolver getWordSolver() {
        return wordSolver;
    }
}
