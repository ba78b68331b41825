/*
 * Callbacks a slice game view uses to report its start, each chosen image and round results.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

public interface SliceGameListener {

    enum GameResult {
        CONTINUE,
        WIN,
        TIMEOUT
    }

    void onGameStarted();

    void onImageSelected(int index);

    void onGameResult(GameResult result);

}
