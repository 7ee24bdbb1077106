/*
 * Listener for preview playback state and progress, and export progress.
 */
package com.fennomex.ui2_0.player;

public interface PlaybackCallback {
    void onPlayStarted();

    void onProgress(float progress);

    void onPaused();

    void onExportProgress(float progress);

    void onStopped();
}
