/*
 * Wraps an Android MediaPlayer that plays onto a caller-supplied Surface, and keeps its own
 * integer state so that control calls are ignored until preparation finishes. Callers set a
 * surface and then a path; setPath calls prepare, which resets the player and starts asynchronous
 * preparation. When preparation finishes, onPrepared runs and starts playback if autoPlay is set.
 * The object registers itself for each of the eight MediaPlayer callbacks it implements, updates
 * its state, and forwards each event to an optional listener field. While playing, a background
 * thread polls the position every 200 ms and reports it through ProgressListener.
 */
package com.fennomex.tools.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

/**
 * The class is both the receiver of MediaPlayer events and the PlayerControl that a
 * MediaControllerView calls, so one object keeps events and control calls in step.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnTimedTextListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaControllerView.PlayerControl {
    /**
     * When null, no controller UI is enabled, shown or hidden by the prepare and completion
     * callbacks.
     */
    private MediaControllerView controller = null;
    private MediaPlayer mediaPlayer = null;

    /**
     * Each of these receives its event after this class has updated its own fields; null means the
     * event is handled only here.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = null;
    private MediaPlayer.OnCompletionListener completionListener = null;
    private MediaPlayer.OnErrorListener errorListener = null;
    private MediaPlayer.OnInfoListener infoListener = null;
    private MediaPlayer.OnPreparedListener preparedListener = null;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;
    private MediaPlayer.OnTimedTextListener timedTextListener = null;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = null;

    private Surface surface = null;
    /**
     * Holds the last value from onBufferingUpdate and is reset to 0 on each prepare.
     */
    private int bufferPercent = 0;
    private Uri uri = null;
    /**
     * prepare uses path when it is non-null and only falls back to uri otherwise; setPath clears
     * uri.
     */
    private String path = null;
    protected Context context = null;
    protected int state = 0;

    private int videoWidth = 0;
    private int videoHeight = 0;

    // STATE_ERROR(-1) means been error, this VideoPlayer is disabled.
    // STATE_IDLE(0) means been release
    // STATE_PREPARING(1) prepareAsync been called on mediaplayer
    // STATE_PREPARED(2) mediaPlayer.onPrepared been called
    // STATE_PLAYING(3) mediaPlayer start now
    // STATE_PAUSED(4) mediaPlayer paused now
    // STATE_COMPLETE(5) mediaPlayer play complete

    private int loopCount = 0;
    /**
     * When true, onPrepared starts playback as soon as preparation finishes.
     */
    private boolean autoPlay = true;

    /**
     * At most one polling thread runs; a new one is created only after the previous one has ended.
     */
    private Thread progressThread = null;
    private ProgressListener progressListener = null;

    public VideoPlayer(Context context) {
        this.context = context;
        initPlayer();
    }

    /**
     * Creates a player only when none exists, so a prepare after release builds a fresh one with
     * all callbacks registered.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnTimedTextListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
        }
    }

    /**
     * True only for states 2 to 5, because MediaPlayer rejects start, seek and duration queries
     * while idle or preparing.
     */
    private boolean isPlayerValid() {
        return mediaPlayer != null && state != -1
                && state != 0 && state != 1;
    }

    private void startProgressUpdates() {
        // Stops a second poller from starting when start is called during playback, for example
        // from seekTo.
        if (progressThread != null && progressThread.isAlive()) {
            return;
        }
        progressThread = new Thread() {
            public void run() {
                try {
                    // The loop ends by itself once playback pauses, completes or the player is
                    // nulled, so pause needs no explicit thread stop.
                    while (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        if (progressListener != null) {
                            // The callback runs on this background thread, not on the thread that
                            // called start.
                            progressListener.onProgress(currentPosition);
                        }
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        progressThread.start();
    }

    @Override
    public void start() {
        if (isPlayerValid()) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.start();
            state = 3;
            // The poller starts after mediaPlayer.start because its loop condition needs isPlaying
            // to be true already.
            startProgressUpdates();
        }
    }

    @Override
    public void seekTo(int position) {
        if (isPlayerValid()) {
            mediaPlayer.seekTo(position);
        }
        // start is called even when seeking while paused, so a seek always resumes playback;
        // before preparation both calls do nothing.
        start();
    }

    public void setCompletionListener(
            MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setPreparedListener(
            MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setPath(String path) {
        this.path = path;
        this.uri = null;
        // prepare returns -1 and does nothing when no surface has been set, so setSurface must
        // come first.
        this.prepare();
    }

    public void setScreenOn(boolean screenOn) {
        if (mediaPlayer != null) {
            this.mediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public void pause() {
        if (isPlayerValid() && mediaPlayer.isPlaying()) {
            mediaPlayer.setScreenOnWhilePlaying(false);
            mediaPlayer.pause();
            state = 4;
        }
    }

    @Override
    public int getDuration() {
        if (isPlayerValid()) {
            return mediaPlayer.getDuration();
        } else {
            // -1 tells callers that the duration is unknown until preparation has finished.
            return -1;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (isPlayerValid()) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;
        try {
            if (isPlayerValid() && mediaPlayer.isPlaying()) {
                playing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 once the player has been released.
        if (mediaPlayer == null)
            return 0;
        return bufferPercent;
    }

    /**
     * Returns 0 once asynchronous preparation has begun. It returns -1 when a source or the
     * surface is missing, or when setup throws; a throw also sets state to -1.
     */
    public int prepare() {
        if ((uri == null && path == null) || surface == null) {
            return -1;
        }
        try {
            initPlayer();
            // reset returns a reused player to idle, which is needed before a new data source can
            // be set.
            mediaPlayer.reset();
            mediaPlayer.setSurface(surface);
            if (path != null){
                mediaPlayer.setDataSource(path);
                LogUtils.logDebug("", "mDatapPath = "+ path);
            } else {
                mediaPlayer.setDataSource(context, uri);
            }
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Looping is on whenever loopCount is positive; onCompletion then updates it on each
            // run.
            if(loopCount > 0) {
                mediaPlayer.setLooping(true);

            }else {
                mediaPlayer.setLooping(false);
            }
            bufferPercent = 0;
            mediaPlayer.prepareAsync();
            // state moves from 1 to 2 only in onPrepared.
            state = 1;
            return 0;
        } catch (IOException e) {
            state = -1;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer,
                        MediaPlayer.MEDIA_ERROR_UNKNOWN,
                        0);
            }
            e.printStackTrace();
        } catch (IllegalStateException e) {
            state = -1;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer,
                        MediaPlayer.MEDIA_ERROR_UNKNOWN,
                        0);
            }
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            state = -1;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer,
                        MediaPlayer.MEDIA_ERROR_UNKNOWN,
                        0);
            }
            e.printStackTrace();
        } catch (SecurityException e) {
            state = -1;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer,
                        MediaPlayer.MEDIA_ERROR_UNKNOWN,
                        0);
            }
            e.printStackTrace();
        }
        return -1;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(false);
            // stop is skipped in the idle, preparing and error states, where it is not allowed.
            if (isPlayerValid())
                mediaPlayer.stop();
            mediaPlayer.release();
            // Clearing the field makes initPlayer build a new player and ends the polling loop.
            mediaPlayer = null;
            state = 0;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        {
            // Trace with loopCount 1: the first completion enables looping and leaves 0, and the
            // next disables it and leaves -1.
            if(loopCount <= 0) {
                mp.setLooping(false);
            }else {
                mp.setLooping(true);
            }
            --loopCount;
        }
        // State 5 still passes isPlayerValid, so start or seekTo can replay the finished media.
        state = 5;
        if (controller != null) {
            controller.hide();
        }
        if (completionListener != null) {
            completionListener.onCompletion(mediaPlayer);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Without errorListener this returns false, and MediaPlayer then also calls onCompletion,
        // which moves state to 5.
        state = -1;
        if (errorListener != null)
            return errorListener.onError(mp, what, extra);
        else
            return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (infoListener != null)
            return infoListener.onInfo(mp, what, extra);
        else
            return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // state must be 2 before start below, or isPlayerValid would reject it.
        state = 2;
        if (preparedListener != null) {
            preparedListener.onPrepared(mediaPlayer);
        }
        if (controller != null) {
            controller.setEnabled(true);
        }
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        if (autoPlay)
            start();
        // The controller is shown only when the video has a nonzero size.
        if (videoWidth != 0 && videoHeight != 0) {
            if (controller != null) {
                controller.show(0);
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(mp);
        }
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        if (timedTextListener != null) {
            timedTextListener.onTimedText(mp, text);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Keeps the stored dimensions current after preparation.
        videoWidth = width;
        videoHeight = height;
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
        }
    }

    /**
     * Receives the playback position in milliseconds, about every 200 ms, on the polling thread.
     */
    public interface ProgressListener {
        void onProgress(int time);
    }

}
