/*
 * Lets the user trim one sub-audio clip and set its volume: it shows the clip's waveform with two
 * drag handles that pick a start and end fraction, a volume slider, and plays the selected range.
 * setSubAudio clears the view and, once the wave bar has reported prepared, reads duration and
 * volume and starts the waveform worker; before that point the wave bar's first onPrepared does
 * the same work. The waveform loader, the playback poller and the confirm runnable post message
 * codes 1 to 4 to handler, and handleMessage applies them to the views. Confirming waits for the
 * waveform worker, then cuts the selected range into a new file through audioCutter before the
 * listener is told.
 */
package com.fennomex.ui2_0.menuManager.menu;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.View.AudioWaveSeekBar;
import com.fennomex.tools.audio.AudioCutter;
import com.fennomex.tools.tools.AudioAnalyzer;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.ui2_0.bean.SubAudio;
import com.fennomex.ui2_0.menuManager.listener.MenuListener;
import com.fennomex.ui2_0.menuManager.listener.SubAudioConfigListener;


/**
 * Holds at most one SubAudio at a time; its start and end are fractions 0..1 of duration in
 * milliseconds, and its volume is a fraction 0..1 shown on a 0..100 slider.
 */
public class MenuSubAudioConfigFragment extends SourceConfigFragment {


    private Button playButton, okButton, deleteButton;
    private AudioWaveSeekBar waveSeekBar;
    private SeekBar volumeSeekBar;
    private TextView volumeValueText;
    private ImageView volumeIcon;
    /**
     * Created only on the first play and set to null again by setSubAudio and by finishEditing, so
     * every use checks it for null first.
     */
    private MediaPlayer mediaPlayer;
    private TextView startTimeText, endTimeText, totalTimeText, currentTimeText;
    private RelativeLayout.LayoutParams startLayoutParams, endLayoutParams;
    private SubAudioConfigListener menuListener = null;
    private SubAudio subAudio;//每次只有一个显示出来
    /**
     * progressThread polls the playback position while playing; waveThread loads waveform data,
     * and each new waveThread waits for the previous one to end.
     */
    private Thread progressThread, waveThread;

    /**
     * Picks one of four icons by range: 0, 1 to 29, 30 to 69, and 70 or more; e.g. 45 gives
     * volume_2. A negative value matches no branch and leaves the icon unchanged.
     */
    private void updateVolumeIcon(int progress) {
        if (progress == 0) {
            volumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.volume_0));
        } else if (progress > 0 && progress < 30) {
            volumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.volume_1));
        } else if (progress >= 30 && progress < 70) {
            volumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.volume_2));
        } else if (progress >= 70) {
            volumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.bg_volume_3));
        }
    }

    /**
     * Does nothing while waveSeekBar is still null, that is before initViews has run, so
     * setSubAudio can be called before the views exist.
     */
    private void resetView() {
        if (waveSeekBar != null) {
            waveSeekBar.setWaveList(null, 0, 0);
            // Selects the whole clip, 0 to 1.
            waveSeekBar.setSelectedPercent(0, 1);
            currentTimeText.setText("00:00");
            totalTimeText.setText("00:00");
            startTimeText.setText("00:00");
            endTimeText.setText("00:00");
            subAudio = null;
            playButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        }
    }

    /**
     * Created by loadWaveform; finishEditing cuts with it only when hasWaveData shows that its
     * load call returned non-null.
     */
    private AudioCutter audioCutter = null;
    /**
     * Amplitude bounds handed to the wave bar as ints; they start inverted so the first sample
     * scanned sets both.
     */
    private double maxWaveValue = 0, minWaveValue = Integer.MAX_VALUE;
    /**
     * hasWaveData records whether audioCutter.load returned non-null; waveReady turns true on the
     * wave bar's first onPrepared and decides whether setSubAudio loads at once or leaves it to
     * that callback.
     */
    private boolean hasWaveData, waveReady = false;
    private AudioAnalyzer audioAnalyzer = null;

    @Override
    protected void initListeners() {
        waveSeekBar.setOnSeekBarChangeListener(new AudioWaveSeekBar.SeekBarChangeListener() {
            @Override
            public void onDragStart() {
                // A running player is paused before the handle moves, because onPlayClicked pauses
                // when the player is playing.
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        onPlayClicked();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRangeChanged(int flag, float start, float end) {
                if (subAudio != null) {
                    okButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                    // flag 1: start handle moved, flag 2: end handle moved
                    if (flag == 1) {
                        startTimeText.setText(FormatUtils.formatTenths(((int) (subAudio.duration * start))));
                        // The label follows the handle: start times the bar width, minus a width
                        // correction scaled by the same fraction, so the label stays inside the
                        // bar at start = 1. E.g. start 0.5, width 600, label 80, drag bar 20: 300
                        // - (160 - 40) * 0.5 = 240.
                        startLayoutParams.leftMargin = ((int) (start * waveSeekBar.getMinSeekBarWidth() - (endTimeText.getWidth() * 2 - waveSeekBar.getDragBarWidth() * 2) * start));
                    } else if (flag == 2) {
                        endTimeText.setText(FormatUtils.formatTenths((int) (subAudio.duration * end)));
                        // Mirrors the start label, measured from the right edge with the fraction
                        // 1 - end.
                        endLayoutParams.rightMargin = ((int) ((1 - end) * waveSeekBar.getMinSeekBarWidth() - (startTimeText.getWidth() * 2 - waveSeekBar.getDragBarWidth() * 2) * (1 - end)));
                    }
                    subAudio.start = start;
                    subAudio.end = end;
                    // Selected length in seconds; any length above zero and under one second shows
                    // as 1, e.g. 0.2 of 3000 ms is 0.6 s and shows 1, while an empty range stays
                    // 0.
                    float totalTime = (subAudio.end - subAudio.start) * subAudio.duration / 1000;
                    if (totalTime < 1 && totalTime > 0) totalTime = 1;
                    totalTimeText.setText(FormatUtils.formatDuration((int) totalTime));
                    if (menuListener != null) {
                        // The flag is passed on so the listener knows which handle moved.
                        menuListener.onAudioAction(subAudio, flag);
                    }
                }
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider progress maps to player volume by dividing by 100, e.g. 55 gives 0.55;
                // the listener is told even when no clip is set, and then gets null.
                updateVolumeIcon(progress);
                if (subAudio != null)
                    subAudio.volume = progress / 100f;

                volumeValueText.setText(progress + "%");
                updateVolumeIcon(progress);
                if (mediaPlayer != null && subAudio != null) {
                    mediaPlayer.setVolume(subAudio.volume, subAudio.volume);
                }

                if (menuListener != null) {
                    menuListener.onAudioUpdated(subAudio);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        waveSeekBar.setOnPreParedListener(new AudioWaveSeekBar.PreparedListener() {

            @Override
            public void onPrepared() {
                // firstLayout is true only on the first onPrepared; later calls just reapply
                // volume and selection to the bars and return before reloading anything.
                boolean firstLayout = !waveReady;
                waveReady = true;
                if (subAudio != null) {
                    int volume = (int) (subAudio.volume * 100);
                    volumeSeekBar.setProgress(volume);
                    volumeValueText.setText(volume + "%");
                    updateVolumeIcon(volume);

                    waveSeekBar.setSelectedPercent(subAudio.start, subAudio.end);
                    volumeSeekBar.setProgress((int) (subAudio.volume * 100));
                    if (!firstLayout) {
                        return;
                    }
                    // A zero duration is read from the file; the total label is held to at least
                    // one second, e.g. 400 ms shows 1.
                    if (subAudio.duration == 0) {
                        subAudio.duration = VideoUtils.getDuration(subAudio.filePath, getContext());
                    }
                    int total = (int) (subAudio.duration / 1000);
                    if (total < 1) {
                        total = 1;
                    }
                    totalTimeText.setText(FormatUtils.formatDuration(total));
                    endTimeText.setText(FormatUtils.formatTenths((int) subAudio.duration));
                    loadWaveform();
                }

            }
        });

    }

    /**
     * Codes handled: 1 waveform ready, 2 playback poll finished, 3 position update with
     * milliseconds in obj, 4 confirm finished. Every message is dropped while no clip is set.
     */
    @Override
    protected void handleMessage(Message msg) {
        if (subAudio != null) {
            switch (msg.what) {

                case 1: {
                    if (subAudio.waveList != null) {
                        // The bounds are cast to int here, so fractional amplitudes are truncated
                        // before reaching the wave bar.
                        waveSeekBar.setWaveList(subAudio.waveList, (int) maxWaveValue, (int) minWaveValue);
                        startTimeText.setText(FormatUtils.formatTenths(((int) (subAudio.start * subAudio.duration))));
                        // Same margin formula as the drag listener, applied once after the wave
                        // arrives so the labels match the clip's saved selection.
                        startLayoutParams.leftMargin = ((int) (subAudio.start * waveSeekBar.getMinSeekBarWidth() - (endTimeText.getWidth() * 2 - waveSeekBar.getDragBarWidth() * 2) * subAudio.start));
                        startTimeText.setLayoutParams(startLayoutParams);
                        endLayoutParams.rightMargin = ((int) ((1 - subAudio.end) * waveSeekBar.getMinSeekBarWidth() - (startTimeText.getWidth() * 2 - waveSeekBar.getDragBarWidth() * 2) * (1 - subAudio.end)));
                        endTimeText.setLayoutParams(endLayoutParams);
                        endTimeText.setText(FormatUtils.formatTenths((int) (subAudio.end * subAudio.duration)));
                    }
                }
                break;
                case 2: {
                    playButton.setSelected(false);
                    // Sends equal current and total values once the poll loop has ended.
                    waveSeekBar.updateEditProgress(1, 1);
                }
                break;
                case 3: {
                    int now = (int) msg.obj;
                    waveSeekBar.updateEditProgress(now, subAudio.duration);
                    // Elapsed time is counted from the selection start: at 4500 ms with start 0.25
                    // of 8000 ms, 4500 - 2000 gives 2 seconds.
                    int seconds = (int) (((now - subAudio.start * subAudio.duration) / 1000));
                    currentTimeText.setText(FormatUtils.formatDuration(seconds));
                }
                break;
                case 4: {
                    okButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    if (menuListener != null) {
                        menuListener.onAudioRemoved(subAudio);
                    }
                }
                break;
            }
        }
    }

    /**
     * Only checks that a clip is selected and then asks the listener to go back; nothing is
     * removed here.
     */
    private void onDeleteClicked() {
        if (subAudio == null) {
            LogUtils.showToast(getContext(), getString(R.string.no_file_selected));
            return;
        }
        if (menuListener != null) {
            menuListener.onBack();
        }
    }

    private TransparentWaitDialog waitDialog = null;

    /**
     * finishEditing runs through the wait dialog, then message 4 lets handleMessage swap the
     * buttons and call onAudioRemoved.
     */
    private void onConfirmClicked() {
        waitDialog.runWithProgress(new Runnable() {
            @Override
            public void run() {
                finishEditing();
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Stops playback, then waits for the waveform worker so the cutter has finished loading before
     * cutAudio reads it; when no wave data was loaded, subFilePath keeps its previous value.
     */
    private void finishEditing() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // A stopped player can't start again; the next play creates a new one.
                mediaPlayer.release();
                mediaPlayer = null;
            }
            awaitThread(waveThread);
            if (hasWaveData) {
                String cutPath = audioCutter.cutAudio(subAudio.start, subAudio.end, FormatUtils.fileName(subAudio.filePath));
                subAudio.subFilePath = cutPath;
            }
    }


    /**
     * Three cases: a playing player is paused; with no player one is created and started from its
     * prepared callback; an existing idle player restarts from the selection start, not from where
     * it paused. Every case except a failed create ends by calling onApply.
     */
    private void onPlayClicked() {
        if (subAudio != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setSelected(false);
            } else if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(subAudio.filePath));
                // MediaPlayer.create returns null when the file can't be opened; play is then
                // skipped without telling the listener.
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Seek target in ms is the start fraction times duration, e.g. 0.25 of
                        // 8000 ms is 2000.
                        int start = (int) (subAudio.start * subAudio.duration);
                        mediaPlayer.seekTo(start);
                        mediaPlayer.setVolume(subAudio.volume, subAudio.volume);
                        mediaPlayer.start();
                        playButton.setSelected(true);
                        startProgressUpdates();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        waveSeekBar.updateEditProgress((int) subAudio.end * subAudio.duration, (int) subAudio.end * subAudio.duration);
                        // On completion the current-time label shows the selection length, held to
                        // at least one second.
                        int totalTime = (int) ((subAudio.end - subAudio.start) * subAudio.duration / 1000);
                        if (totalTime < 1) {
                            totalTime = 1;
                        }
                        currentTimeText.setText(FormatUtils.formatDuration(totalTime));
                        playButton.setSelected(false);
                    }
                });
            } else {
                // Clears the bar's progress before replaying from the selection start.
                waveSeekBar.reSet();
                mediaPlayer.setVolume(subAudio.volume, subAudio.volume);
                mediaPlayer.seekTo((int) (subAudio.start * subAudio.duration));
                mediaPlayer.start();
                playButton.setSelected(true);
                startProgressUpdates();
            }
            if (menuListener != null) {
                menuListener.onApply();
            }
        }
    }

    /**
     * Loops while the player plays, posting each position as message 3; when the position reaches
     * end times duration (0.75 of 8000 ms is 6000) it pauses, which ends the loop on the next
     * check, and message 2 is posted once after the loop. Exceptions inside a pass are ignored and
     * the loop condition is checked again.
     */
    private void startProgressUpdates() {
        progressThread = new Thread() {
            @Override
            public void run() {
                while (!progressThread.isInterrupted() && mediaPlayer != null && isPlayerPlaying()) {
                    try {
                        int now = mediaPlayer.getCurrentPosition();
                        if (now >= subAudio.end * subAudio.duration && mediaPlayer != null && isPlayerPlaying()) {
                            mediaPlayer.pause();
                        }
                        Message.obtain(handler, 3, Integer.valueOf(now)).sendToTarget();
                    } catch (Exception e) {
                    }
                }
                handler.sendEmptyMessage(2);
            }

        };
        progressThread.start();
    }

    private boolean isPlayerPlaying() {
        // Starts true whenever a player exists, so if isPlaying throws, true is returned.
        boolean playerIsPlaying = (mediaPlayer != null);
        try {
            if (mediaPlayer != null) {
                playerIsPlaying = mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
        }
        return playerIsPlaying;
    }

    /**
     * Scales the array from getWaveList in place by 200 (0.3 becomes 60) and widens maxWaveValue
     * and minWaveValue; the caller resets the bounds first.
     */
    private double[] computeWaveform() {
        double[] arr = audioCutter.getWaveList();
        for (int i = 0; i < arr.length; i++) {
            arr[i] *= 200;
            if (arr[i] > maxWaveValue) {
                maxWaveValue = arr[i];
            }
            if (arr[i] < minWaveValue) {
                minWaveValue = arr[i];
            }
        }
        return arr;
    }

    /**
     * A playing player is stopped and released, and the reference is cleared in either case; the
     * view is reset before the new clip is stored. Passing null leaves the view empty, and while
     * waveReady is false loading waits for the wave bar's first onPrepared.
     */
    public void setSubAudio(SubAudio subAudio) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playButton.setSelected(false);
            mediaPlayer.release();
        }
        mediaPlayer = null;
        resetView();
        if (subAudio != null) {
            this.subAudio = subAudio;
            if (waveReady) {
                if (this.subAudio.duration == 0) {
                    this.subAudio.duration = VideoUtils.getDuration(this.subAudio.filePath, getContext());
                }
                int total = (int) (this.subAudio.duration / 1000);
                if (total < 1) {
                    total = 1;
                }
                totalTimeText.setText(FormatUtils.formatDuration(total));

                int volume = (int) (this.subAudio.volume * 100);
                volumeSeekBar.setProgress(volume);
                volumeValueText.setText(volume + "%");
                updateVolumeIcon(volume);

                waveSeekBar.setSelectedPercent(this.subAudio.start, this.subAudio.end);
                volumeSeekBar.setProgress((int) (this.subAudio.volume * 100));
                endTimeText.setText(FormatUtils.formatTenths((int) this.subAudio.duration));
                loadWaveform();
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setMenuListener(MenuListener menuListener) {
        // The cast needs a SubAudioConfigListener; any other MenuListener throws
        // ClassCastException.
        this.menuListener = (SubAudioConfigListener) menuListener;
    }

    @Override
    protected void initViews() {
        audioAnalyzer = new AudioAnalyzer();
        waitDialog = new TransparentWaitDialog(getContext());
        waveSeekBar = (AudioWaveSeekBar) findView(R.id.scene_center_menu_subautio_audio_wave_seekbar);
        waveSeekBar.setSeekModel(AudioWaveSeekBar.SEEK_MODEL_AUDIO_EDIT);
        startTimeText = (TextView) findTextView(R.id.scene_center_menu_subautio_time_start_textview);
        startTimeText.setText("00:00.0");
        endTimeText = (TextView) findTextView(R.id.scene_center_menu_subautio_time_end_textview);
        endTimeText.setText("00:00");
        currentTimeText = (TextView) findTextView(R.id.scene_center_menu_subautio_current_time_textview);
        currentTimeText.setText("00:00");
        totalTimeText = (TextView) findTextView(R.id.scene_center_menu_subautio_total_textview);
        totalTimeText.setText("00:00");
        playButton = ((Button) findClickableButton(R.id.scene_center_menu_subautio_play_button));
        volumeSeekBar = (SeekBar) findView(R.id.scene_center_menu_music_volume_seekbar);
        volumeSeekBar.setMax(100);
        volumeIcon = (ImageView) findView(R.id.scene_center_menu_music_volume_imageview);
        volumeValueText = (TextView) findView(R.id.scene_center_menu_music_volume_textview);
        // Layout params are kept so the drag listener and handleMessage can change the label
        // margins later.
        startLayoutParams = (RelativeLayout.LayoutParams) startTimeText.getLayoutParams();
        endLayoutParams = (RelativeLayout.LayoutParams) endTimeText.getLayoutParams();
        okButton = findClickableButton(R.id.scene_center_menu_subautio_ok_button);
        okButton.setVisibility(View.INVISIBLE);
        deleteButton = findClickableButton(R.id.scene_center_menu_subautio_delete_button);
        deleteButton.setVisibility(View.GONE);

    }

    /**
     * Joins until the thread has ended, retrying after interrupts, then sets the interrupt flag
     * again so the caller still sees it; a null thread returns at once.
     */
    private static void awaitThread(Thread t) {
        boolean interrupted = false;
        while (t != null && t.isAlive()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Each call interrupts any live worker and starts a new one. The worker waits for the previous
     * one, resets the bounds, loads the file, reuses the clip's waveList if it has entries or else
     * computes one from the cutter, and stores it and posts message 1 unless it was interrupted.
     */
    public void loadWaveform() {
        if (subAudio != null) {
            // A one-element array lets the anonymous thread replace the list, since a captured
            // local must stay effectively final.
            final double[][] arr = new double[][]{subAudio.waveList};
            if (audioCutter == null)
                audioCutter = new AudioCutter();
            if (waveThread != null && waveThread.isAlive()) {
                waveThread.interrupt();
            }
            final Thread previous = waveThread;
            waveThread = new Thread() {
                @Override
                public void run() {
                    // Waits for the previous worker so the extractor and bounds are used by one
                    // thread at a time.
                    awaitThread(previous);
                    // Reset before this worker scans because both the cached-list path and
                    // computeWaveform() only widen these bounds; a stale max or min from the
                    // previous clip would otherwise carry over.
                    maxWaveValue = 0;
                    minWaveValue = Integer.MAX_VALUE;
                    if (audioCutter.load(subAudio.filePath) == null) {
                        hasWaveData = false;
                    } else {
                        hasWaveData = true;
                    }
                    // An existing list is used as it is and only scanned for its bounds.
                    if (arr[0] != null && arr[0].length >= 1) {
                        for (int i = 0; i < arr[0].length; i++) {
                            if (arr[0][i] > maxWaveValue) {
                                maxWaveValue = arr[0][i];
                            }
                            if (arr[0][i] < minWaveValue) {
                                minWaveValue = arr[0][i];
                            }
                        }
                    } else if (hasWaveData) {
                        arr[0] = computeWaveform();
                    }

                    // A worker replaced by a newer call has been interrupted, and its result is
                    // discarded here.
                    if (!isInterrupted() && subAudio != null) {
                        subAudio.waveList = arr[0];
                        handler.sendEmptyMessage(1);
                    }
                }

            };
            waveThread.start();
        }
    }


    @Override
    public void onClick(View v) {
        // Routes the three clickable buttons found in initViews.
        switch (v.getId()) {
            case R.id.scene_center_menu_subautio_play_button:
                onPlayClicked();
                break;
            case R.id.scene_center_menu_subautio_delete_button:
                onDeleteClicked();
                break;
            case R.id.scene_center_menu_subautio_ok_button:
                onConfirmClicked();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, container, savedInstanceState, R.layout.scene_center_menu_subaudio_layout);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Pausing happens only when hidden; showing the fragment again does not resume playback.
        if (hidden && isPlayerPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onPause() {
        // Pauses before the base class handles onPause.
        if (isPlayerPlaying()) {
            mediaPlayer.pause();
        }
        super.onPause();
    }


}
