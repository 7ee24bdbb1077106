/*
 * Plays the raw video videoResId on a SurfaceView and tells an optional listener when it ends.
 * initViews creates and configures the player, sizes the surface and registers the fragment as the
 * surface callback. Playback starts in surfaceCreated, once a display surface exists;
 * surfaceDestroyed releases the player, and surfaceCreated builds a new one if the surface
 * returns.
 */
package com.fennomex.fragment;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;

@SuppressLint("ValidFragment")
public class PlayVideoFragment extends TNormalFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {


    /**
     * Called from onCompletion when the video plays to its end.
     */
    public interface OnVideoFinishedListener {
        public void onFinished();
    }

    private MediaPlayer player;
    private SurfaceView surfaceView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw resource id passed to MediaPlayer.create.
     */
    private int videoResId;
    private OnVideoFinishedListener listener;

    /**
     * The display must be attached before start, and the holder's surface exists only after
     * surfaceCreated.
     */
    private void startPlayback() {
        player.setDisplay(surfaceView.getHolder());
        player.start();
    }
    /**
     * Nulling the field tells surfaceCreated to build a new player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        surfaceView = (SurfaceView) findView(R.id.fragment_short_video_surfaceview);
        player = MediaPlayer.create(getContext(), videoResId);
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // Default to a 16:9 surface spanning the screen width
        if (screenHeight < 0) {
            // Only a negative height brings in this default: a width of 1080 gives a height of 9 ×
            // 1080 / 16 = 607 after integer division.
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = 9 * screenWidth / 16;
        }
        params.width = screenWidth;
        params.height = screenHeight;
        surfaceView.setLayoutParams(params);
        // From here on, the fragment's surface callbacks start and release playback.
        surfaceView.getHolder().addCallback(this);
        // The screen stays on while the surface lives; surfaceDestroyed turns this off.
        surfaceView.getHolder().setKeepScreenOn(true);
        player.setVolume(100, 100);
        player.setLooping(false);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (player == null) {
            // Rebuilt with the same settings as in initViews, except volume, after an earlier
            // surfaceDestroyed released the old player.
            player = MediaPlayer.create(getContext(), videoResId);
            player.setLooping(false);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }
        startPlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    /**
     * The surface is gone, so the player is released; surfaceCreated makes it again if the surface
     * comes back.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceView.getHolder().setKeepScreenOn(false);
        releasePlayer();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // listener may be null, and then completion is ignored.
        if (listener != null)
            listener.onFinished();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.inflateLayout(inflater, container, savedInstanceState,
                R.layout.fragment_short_video_layout);
    }
}
