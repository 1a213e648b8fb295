/*
 * A single action with no arguments and no result, implemented by callers.
 */
package com.sytetor.snapcheats.scrabblego;

public interface Callback {
    void run();
}
