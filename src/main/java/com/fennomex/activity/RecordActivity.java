/*
 * Records a WAV clip from the microphone under a countdown, shows its waveform, offers playback,
 * and returns the clip to the caller. Recording starts on a new thread. Stopping runs through
 * TransparentWaitDialog.runWithProgress, and the results come back as handler messages: message 1
 * shows the waveform, message 5 returns the result, and message 4 carries volume levels.
 * recordFile is set when recording starts and is used by playback, confirm and the result.
 * onCreate calls onLoadData before onPreInit, because onPreInit uses the countDownView found in
 * onLoadData.
 */
package com.fennomex.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.View.AudioWaveSeekBar;
import com.fennomex.View.CountDownView;
import com.fennomex.View.TRecordButton;
import com.fennomex.adapter.node.AudioClipNode;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.AudioRecorder;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.TransparentWaitDialog;

import java.io.File;
import java.util.List;

/**
 * 录音的界面
 */
public class RecordActivity extends XploreActivity {

    //音频波形
    private AudioWaveSeekBar waveSeekBar = null;
    /**
     * Its clicks toggle recording, and it shows the live volume sent through message 4.
     */
    private TRecordButton recordButton = null;
    //播放按钮
    private Button playButton = null;
    //当前播放的时间
    private TextView currentTimeText = null;
    //当前音频的总时长
    private TextView totalTimeText = null;
    /**
     * Runs the stop-and-release step and the back-button cleanup, while the results are passed
     * back through the handler or runOnUiThread.
     */
    private TransparentWaitDialog workerExecutor = null;
    /**
     * A new recorder is created on each start. Its RECORDING state is what confirm, playback, back
     * and onPause check before they act.
     */
    private AudioRecorder recorder = null;
    private MediaPlayer player = null;

    /**
     * This field is set as soon as recording starts, not when it stops. Confirm and play check
     * only whether it is null.
     */
    private File recordFile;
    /**
     * Treated as milliseconds: it is divided by 1000 for display and compared with MediaPlayer
     * positions.
     */
    private long duration;

    private LinearLayout waveLayout = null;

    /**
     * The values returned by recorder.stop(); both message 1 and message 5 copy them into
     * waveData.
     */
    private List<Double> samples;
    /**
     * Together with minSample, this holds the sample extremes truncated to int, which are passed
     * to the seek bar with the wave data.
     */
    private int maxSample;
    private int minSample;
    /**
     * A double copy of samples. It is drawn by the seek bar and returned to the caller under
     * "RECORD_FILE_WAVE_LIST".
     */
    private double[] waveData;
    /**
     * Written by the progress thread and read in the runnable it posts to the UI thread.
     */
    private int playPosition;
    private boolean recordReady;
    private LinearLayout countDownLayout = null;
    private CountDownView countDownView = null;


    /**
     * 停止录音
     */
    private void stopRecording(final boolean finishByConfirm) {
        // Does nothing if no recording was ever started.
        if (recorder != null) {
            workerExecutor.runWithProgress(new Runnable() {
                @Override
                public void run() {
                    // stop() returns the sample list that message 1 or message 5 then turns into
                    // waveData. The recorder is released right after.
                    samples = recorder.stop();
                    recorder.release();
                    // A stop triggered by confirm goes straight to returning the result through
                    // message 5. A stop from the button, the countdown or onPause posts message 1,
                    // which keeps the screen open to show the waveform.
                    if (finishByConfirm) {
                        handler.sendEmptyMessage(5);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        }
    }

    /**
     * 删除录音文件
     */
    private void deleteRecordFile() {
        if (recordFile != null) {
            recordFile.delete();
        }
    }

    /**
     * 点击了完成按钮，完成录音
     */
    private void confirmRecord() {
        if (recordFile == null) {
            LogUtils.showToast(this, getString(R.string.please_record_first));
        } else {
            // While recording, the result is sent only after the stop completes, through message
            // 5. Otherwise it is sent at once, with the waveData from the last stop.
            if (recorder != null && recorder.getState() == AudioRecorder.RecordState.RECORDING) {
                stopRecording(true);
            } else {
                finishWithRecord();
            }
        }
    }

    /**
     * 完成录音，返回
     */
    private void finishWithRecord() {
        // Playback is stopped and released before the activity finishes.
        if (isPlaying()) {
            player.stop();
            player.release();
        }
        AudioClipNode node = new AudioClipNode();
        node.filePath = recordFile.getAbsolutePath();
        // The duration is read again from the file, so the node carries the length of the file as
        // it is now.
        duration = VideoUtils.getDuration(recordFile.getAbsolutePath(), this);
        node.duration = duration;
        // start 0 and end 1.0f describe the clip from its beginning to its full end.
        node.start = 0;
        node.end = 1.0f;
        node.audioType = 2;

        Intent intent = new Intent();
        intent.putExtra("audio_edit_node", node);
        intent.putExtra("RECORD_FILE_WAVE_LIST", waveData);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void startProgressUpdates() {
        // The loop has no delay, so it posts UI updates as fast as it runs. It ends when
        // isPlaying() turns false, or when a call on the player throws, which the catch below
        // absorbs.
        new Thread() {
            @Override
            public void run() {
                try {
                    while (isPlaying()) {
                        playPosition = player.getCurrentPosition();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waveSeekBar.updateProgress(playPosition, duration);
                                // Milliseconds are turned into whole seconds before formatting.
                                // For example, 65400 becomes 65.
                                currentTimeText.setText(FormatUtils.formatDuration(playPosition / 1000));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private boolean isPlaying() {
        boolean playing = false;
        try {
            // MediaPlayer.isPlaying throws IllegalStateException on a released player, so a
            // released player is reported here as not playing instead of crashing the caller.
            playing = player != null && player.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playing;
    }

    /**
     * 播放或停止播放
     */
    private void togglePlayback() {
        // Playback is refused while recording, so the file is never played while it is still being
        // written.
        if (recorder != null && recorder.getState() == AudioRecorder.RecordState.RECORDING) {
            LogUtils.showToast(this, getString(R.string.recording_please_wait));
        } else {
            if (isPlaying()) {
                // The stopped player is released but its reference is kept. The next play releases
                // that reference again before creating a new player.
                player.stop();
                player.release();
            } else {
                if (recordFile == null) {
                    LogUtils.showToast(this, getString(R.string.please_record_first));
                } else {
                    // A new player is created on every play; the previous one is released first.
                    if (player != null) {
                        player.release();
                    }
                    // MediaPlayer.create returns null if the file cannot be opened, and in that
                    // case nothing plays and no progress thread starts.
                    player = MediaPlayer.create(this, Uri.parse(recordFile.getAbsolutePath()));
                    if (player != null) {
                        // MediaPlayer.create() returns an already prepared player
                        player.start();
                        startProgressUpdates();
                    }
                }
            }
        }
    }


    /**
     * 开始或者停止录音
     */
    private void toggleRecording() {
        if (recorder != null && recorder.getState() == AudioRecorder.RecordState.RECORDING) {
            stopRecording(false);
        } else {
            startRecording();
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        recorder = new AudioRecorder(true, 1, 44100, 2, 2);
        recorder.setRecorderListener(new AudioRecorder.RecorderListener() {
            @Override
            public void onVolumeChanged(double value) {
                // The volume goes through handler message 4 as a Float, so the record button is
                // updated in onMessage.
                Message.obtain(handler, 4, Double.valueOf(value).floatValue()).sendToTarget();
            }
        });
        // Each start makes a new timestamped file, and the file from any earlier take stays on
        // disk.
        recordFile = createRecordFile();
        // The output path and saving must be set before startRecordingTimer calls
        // recorder.start().
        recorder.setOutputPath(recordFile.getAbsolutePath());
        recorder.setSaveEnabled(true);
        startRecordingTimer();
    }

    private void startRecordingTimer() {
        countDownLayout.setVisibility(View.VISIBLE);
        countDownView.reset();
        countDownView.startCountDown();
        // The waveform stays hidden while recording, and message 1 shows it again.
        waveLayout.setVisibility(View.GONE);
        new Thread() {
            @Override
            public void run() {
                // start() runs on its own thread. stop() is called later, from runWithProgress, by
                // the button, the countdown, confirm or onPause.
                recorder.start();
            }
        }.start();

    }


    private File createRecordFile() {
        String folderPath = StorageManager.getInstance().getVideoPath();
        String date = FormatUtils.currentDate("yyyyMMddHHmmss");
        // The pattern gives 14 digits down to the second, so two takes started in the same second
        // get the same name.
        String fileName = "recordAudio" + date + ".wav";
        File recordFile = new File(folderPath, fileName);
        return recordFile;
    }

    @Override
    protected void onPreInit() {
        countDownView.setOnCountDownFinishListener(new CountDownView.OnCountDownFinishListener() {
            @Override
            public void onCountDownFinish() {
                // When the countdown ends, recording stops just as with a button stop, and message
                // 1 shows the waveform.
                stopRecording(false);
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                //
                //录音停止
                //
                countDownView.stopCount();
                countDownLayout.setVisibility(View.GONE);
                recordButton.updateVolumView(0);
                // The extremes start at the int bounds, so the first sample replaces both of them.
                minSample = Integer.MAX_VALUE;
                maxSample = Integer.MIN_VALUE;
                waveData = new double[samples.size()];
                for (int i = 0; i < samples.size(); ++i) {
                    // Each comparison uses the full double, but the stored value is truncated. For
                    // example, a sample of 12.7 sets maxSample to 12.
                    if (samples.get(i) > maxSample) {
                        maxSample = samples.get(i).intValue();
                    }
                    if (samples.get(i) < minSample) {
                        minSample = samples.get(i).intValue();
                    }
                    waveData[i] = samples.get(i);
                }
                waveSeekBar.setWaveList(waveData, maxSample, minSample);
                waveLayout.setVisibility(View.VISIBLE);
                duration = VideoUtils.getDuration(recordFile.getAbsolutePath(), this);
                currentTimeText.setText("00:00");
                // duration is in milliseconds, so 42000 is shown as the formatted value of 42
                // seconds.
                totalTimeText.setText(FormatUtils.formatDuration((int) duration / 1000));
                recordReady = true;
                break;
            }

            case 2: {
                waveSeekBar.updateProgress(1, 1);
                break;
            }

            case 4: {
                //
                //更新音量
                //
                Float volume = (Float) msg.obj;
                // Drives the level meter on the record button. Message 1 resets it to 0 when
                // recording stops.
                recordButton.updateVolumView(volume);
                break;
            }

            case 5: {
                //录制完成
                countDownView.stopCount();
                countDownLayout.setVisibility(View.GONE);
                // This branch copies the samples but skips the min/max and waveform display, since
                // the activity finishes right away.
                waveData = new double[samples.size()];
                for (int i = 0; i < samples.size(); ++i) {
                    waveData[i] = samples.get(i);
                }
                finishWithRecord();
                break;
            }
        }

    }

    @Override
    protected void onLoadData() {
        // Every view and helper that the other methods use is created or found here, so this must
        // run before onPreInit and before any click.
        workerExecutor = new TransparentWaitDialog(this);
        waveSeekBar = (AudioWaveSeekBar) findViewById(R.id.activity_record_activity_audiowave_seekbar);
        waveLayout = findLinearLayout(R.id.activity_record_activity_audiowave_seekbar_layout);
        waveLayout.setVisibility(View.GONE);
        recordButton = (TRecordButton) bindView(R.id.activity_record_activity_recrodbutton);
        playButton = bindButton(R.id.activity_record_activity_play_button);
        bindButton(R.id.activity_record_activity_ok_button);
        bindView(R.id.back_button);
        currentTimeText = findTextView(R.id.activity_record_activity_current_time_textview);
        totalTimeText = findTextView(R.id.activity_record_activity_total_time_textview);

        countDownLayout = findLinearLayout(R.id.activity_record_activity_count_down_view_layout);
        countDownView = (CountDownView) findViewById(R.id.activity_record_activity_count_down_view);
        // The countdown length is 60 * 1000 = 60000. When it runs out, the listener set in
        // onPreInit stops the recording.
        countDownView.setCount(60 * 1000);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button: {
                // Back always discards the take: it stops an active recording, deletes the file,
                // and then finishes through runOnUiThread.
                workerExecutor.runWithProgress(new Runnable() {
                    @Override
                    public void run() {
                        if (recorder != null && recorder.getState() == AudioRecorder.RecordState.RECORDING) {
                            recorder.stop();
                            recorder.release();
                        }
                        deleteRecordFile();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

                    }
                });
                break;
            }

            case R.id.activity_record_activity_recrodbutton: {
                toggleRecording();
                break;
            }

            case R.id.activity_record_activity_play_button: {
                togglePlayback();
                break;
            }

            case R.id.activity_record_activity_ok_button: {
                confirmRecord();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_activity_layout);
        // onLoadData runs first because onPreInit sets a listener on countDownView, which
        // onLoadData finds.
        onLoadData();
        onPreInit();
    }

    @Override
    protected void onPause() {
        //在后台的时候停止录音和播放
        try {
            // Pausing during a recording stops it as a normal stop does, so the waveform is ready
            // when the user returns.
            if (recorder != null && recorder.getState() == AudioRecorder.RecordState.RECORDING) {
                stopRecording(false);
            }
            // The player is only stopped here and is released in onDestroy. The catch covers
            // isPlaying() throwing on a player that was already released.
            if (player != null && player.isPlaying()) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
