/*
 * Edits one audio clip passed in as an AudioClipNode. The user trims it on a waveform bar whose
 * handles store start and end as fractions of duration, sets volume and fades, and previews the
 * trimmed part with a MediaPlayer. onCreate reads the node and an optional wave list, onLoadData
 * binds views and creates helpers, then onPreInit attaches listeners to them. When the wave bar is
 * ready, refreshWaveData computes the wave on a worker thread and posts message 1 for onMessage to
 * draw. OK cuts the range when the cutter loaded the file and returns the node; delete returns an
 * empty result.
 */
package com.fennomex.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.View.AudioWaveSeekBar;
import com.fennomex.adapter.node.AudioClipNode;
import com.fennomex.tools.audio.AudioCutter;
import com.fennomex.tools.tools.AudioAnalyzer;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;


public class MusicEditActivity extends XploreActivity {

    private Button fadeInButton = null;
    private Button fadeOutButton = null;
    private Button playButton = null;
    private AudioWaveSeekBar waveSeekBar = null;
    private AudioClipNode audioNode;
    private SeekBar volumeSeekBar = null;
    private TextView volumeTextView = null;
    private ImageView volumeImageView = null;
    private TextView titleTextView = null;
    /**
     * Largest and smallest wave values, which the bar uses as its scale. The minimum starts at
     * Integer.MAX_VALUE so the first sample replaces it, and refreshWaveData resets both before
     * each scan.
     */
    private double maxWave = 0;
    private double minWave = Integer.MAX_VALUE;
    private MediaPlayer mediaPlayer = null;
    /**
     * Set by the wave thread from whether audioCutter.load returned non-null; confirmEdit only
     * cuts a file when this is true.
     */
    private boolean hasCutFile;
    private TransparentWaitDialog saveRunner = null;
    private ActionSheetDialog confirmDialog = null;
    private AudioAnalyzer waveformExtractor = null;

    /**
     * Takes the cutter's wave list, multiplies each value by 200 in place and tracks the extremes
     * (0.35 becomes 70). The cutter must already have loaded the file.
     */
    private void loadWaveFromCutter() {
        audioNode.waveList = audioCutter.getWaveList();
        for (int index = 0; index < audioNode.waveList.length; index++) {
            audioNode.waveList[index] = audioNode.waveList[index] * 200;
            if (audioNode.waveList[index] > maxWave){
                maxWave = audioNode.waveList[index];
            }
            if (audioNode.waveList[index] < minWave){
                minWave = audioNode.waveList[index];
            }
        }
    }


    /**
     * Keeps a non-empty wave list; otherwise it asks the analyzer for the file's energies. If that
     * throws or gives null, the node and the extremes are left unchanged.
     */
    private void extractWaveList(){

        double[] waveFormEnergy =  audioNode.waveList;
        if (waveFormEnergy == null || waveFormEnergy.length < 1) {
            try {
                waveFormEnergy = waveformExtractor.extractEnergies(audioNode.filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        if (waveFormEnergy == null) {

            return;
        }else{
            audioNode.waveList = waveFormEnergy;
        }
        for(int index = 0; index < audioNode.waveList.length; index++) {

            if (audioNode.waveList[index] > maxWave){
                maxWave = audioNode.waveList[index];
            }

            if (audioNode.waveList[index] < minWave){
                minWave = audioNode.waveList[index];
            }
        }
    }


    /**
     * Stops playback, then inside the wait dialog cuts start..end into a file named after the
     * source (only when the cutter loaded it) and stores that path as subFilePath. It then returns
     * the node and its wave list with RESULT_OK.
     */
    private void confirmEdit() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        saveRunner.runWithProgress(new Runnable() {
            @Override
            public void run() {
                if (hasCutFile ) {
                    String cutFilePath = audioCutter.cutAudio(audioNode.start, audioNode.end, FormatUtils.fileName(audioNode.filePath));
                    audioNode.subFilePath = cutFilePath;
                }
                // The result and finish are posted to the UI thread after the cut returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("audio_edit_node", audioNode);
                        intent.putExtra("RECORD_FILE_WAVE_LIST", audioNode.waveList);
                        setResult(RESULT_OK, intent);
                        MusicEditActivity.this.finish();
                    }
                });
            }
        });
    }

    private void cancelEdit() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        this.finish();
    }


    /**
     * The dialog is built once and reused. Its only item, OK, has index 0; choosing it returns
     * RESULT_OK with an intent that carries no node, unlike confirmEdit.
     */
    private void showDeleteDialog() {

        if (confirmDialog == null) {
            confirmDialog = new ActionSheetDialog(getString(R.string.confirm_deletion),null,getString(R.string.cancel),null, new String[]{getString(R.string.ok)}, MusicEditActivity.this, ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
                @Override
                public void onItemClick(Object sender, int index) {
                    if (index == 0) {
                        if (audioNode.audioType == 2) {

                        }
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        MusicEditActivity.this.finish();
                    }
                }


            });
        }
        confirmDialog.show();
    }
    private Thread waveThread = null;
    private Thread playbackThread = null;
    private TextView startTimeTextView = null;
    private TextView endTimeTextView = null;
    private TextView currentTimeTextView = null;
    private TextView totalTimeTextView = null;
    private RelativeLayout.LayoutParams startLayoutParams = null;
    private RelativeLayout.LayoutParams endLayoutParams = null;

    private void togglePlay() {
        playOrPause();
    }

    /**
     * Chooses one of four icons for 0, 1–29, 30–69 and 70 or more, matching the 0–100 range set in
     * onLoadData.
     */
    private void updateVolumeIcon(int progress){

        if (progress == 0){
            volumeImageView.setImageDrawable(getResources().getDrawable(R.drawable.volume_0));
        }else if(progress > 0 && progress < 30){
            volumeImageView.setImageDrawable(getResources().getDrawable(R.drawable.volume_1));
        }else if (progress >= 30 && progress < 70){
            volumeImageView.setImageDrawable(getResources().getDrawable(R.drawable.volume_2));
        }else if (progress >= 70){
            volumeImageView.setImageDrawable(getResources().getDrawable(R.drawable.bg_volume_3));
        }
    }


    /**
     * Handles three cases. A playing player is paused. With no player yet, one is created and
     * starts from its prepared callback. Otherwise the paused player restarts from the trim start
     * rather than where it paused. Seeks use start × duration; for example, start 0.25 of 10000 ms
     * seeks to 2500.
     */
    private void playOrPause(){


        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setSelected(false);
        }else if(mediaPlayer == null){

            mediaPlayer = MediaPlayer.create(this, Uri.parse(audioNode.filePath));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    mediaPlayer.seekTo((int) (audioNode.start * audioNode.duration));
                    mediaPlayer.setVolume(audioNode.volume, audioNode.volume);
                    mediaPlayer.start();
                    playButton.setSelected(true);
                    startProgressThread();
                }
            });


            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // On completion the bar jumps to the trim end and the clock shows the trimmed
                    // length in whole seconds. For example, start 0.2 and end 0.7 of 10000 ms give
                    // 5; lengths under one second show as 1.
                    waveSeekBar.updateEditProgress((int)(audioNode.end * audioNode.duration), (int)(audioNode.end * audioNode.duration));
                    int recordTime = (int) ((audioNode.end-audioNode.start) * audioNode.duration / 1000f);
                    if (recordTime < 1) {
                        recordTime = 1;
                    }

                    currentTimeTextView.setText(FormatUtils.formatDuration(recordTime));
                    playButton.setSelected(false);
                }
            });


        }else {
            waveSeekBar.reSet();
            mediaPlayer.setVolume(audioNode.volume, audioNode.volume);
            mediaPlayer.seekTo((int) (audioNode.start * audioNode.duration));
            mediaPlayer.start();
            playButton.setSelected(true);
            startProgressThread();
        }
    }

    /**
     * Polls the player on a new thread while it plays. Once the position reaches end × duration
     * the player is paused, so isPlaying turns false and the loop ends on its next check, stopping
     * playback at the trim end. Each pass posts the position to the bar and the seconds elapsed
     * since the trim start.
     */
    private void startProgressThread() {

        playbackThread = new Thread(){

            @Override
            public void run() {
                while(!playbackThread.isInterrupted() && mediaPlayer != null && mediaPlayer.isPlaying()){

                    final int position = mediaPlayer.getCurrentPosition();
                    if (position >= audioNode.end * audioNode.duration && mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waveSeekBar.updateEditProgress(position, audioNode.duration);
                            // The difference is truncated and then divided as integers; for
                            // example, position 7500 with start 0.25 of 10000 gives (7500 − 2500)
                            // / 1000 = 5.
                            int recordTime = (int) ( position - audioNode.start * audioNode.duration) / 1000;
                            currentTimeTextView.setText(FormatUtils.formatDuration(recordTime));
                        }
                    });
                }
            }
        };
        playbackThread.start();
    }


    /**
     * The button's selected state and the node's fadeOut flag are kept equal, and each click flips
     * both.
     */
    private void toggleFadeOut() {

        if (fadeOutButton.isSelected()) {
            fadeOutButton.setSelected(false);
            audioNode.fadeOut = false;
        }else {
            fadeOutButton.setSelected(true);
            audioNode.fadeOut = true;
        }
    }

    /**
     * Same pairing as toggleFadeOut, applied to fadeIn.
     */
    private void toggleFadeIn() {

        if (fadeInButton.isSelected()) {
            fadeInButton.setSelected(false);
            audioNode.fadeIn = false;
        }else {
            fadeInButton.setSelected(true);
            audioNode.fadeIn = true;
        }
    }

    /**
     * Must run after onLoadData, which creates the seek bars, labels and analyzer whose listeners
     * are set here.
     */
    @Override
    protected void onPreInit() {


        waveSeekBar.setOnSeekBarChangeListener(new AudioWaveSeekBar.SeekBarChangeListener() {
            @Override
            public void onDragStart() {

                // Dragging a handle pauses a playing preview, because playOrPause only pauses when
                // the player is playing.
                try{
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        playOrPause();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onRangeChanged(int leftOrRight, float leftValue, float rightValue) {

                audioNode.start = leftValue;
                audioNode.end = rightValue;
                float  recordTime = (rightValue-leftValue) * audioNode.duration / 1000f;
                // Nonzero lengths below one second are shown as 1 s, while an empty range stays 0.
                if (recordTime < 1f&& recordTime > 0) {
                    recordTime = 1f;
                }
                totalTimeTextView.setText(FormatUtils.formatDuration((int) recordTime));
                if (leftOrRight == 1) {
                    startTimeTextView.setText(FormatUtils.formatTenths((int) (audioNode.duration * leftValue)));
                    // The label offset is fraction × (bar width − 2 × label width + 2 × drag bar
                    // width), so the label moves over a shorter span than the handle; for example,
                    // 0.5 × (800 − 200 + 40) = 320. The end label mirrors this with 1 − fraction
                    // as a right margin.
                    startLayoutParams.leftMargin = (int) (leftValue * waveSeekBar.getMinSeekBarWidth() - (endTimeTextView.getWidth() * 2 - waveSeekBar.getDragBarWidth() * 2) * leftValue);
                }else if (leftOrRight == 2) {
                    endLayoutParams.rightMargin = (int) (  (1.0f - rightValue) * waveSeekBar.getMinSeekBarWidth() - (1.0f -rightValue) * (startTimeTextView.getWidth() * 2 - waveSeekBar.getDragBarWidth() * 2));
                    endTimeTextView.setText(FormatUtils.formatTenths((int) (audioNode.duration * rightValue)));
                }
            }
        });


        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                updateVolumeIcon(progress);
                // Progress 0–100 maps to a volume of 0–1 (45 gives 0.45), applied at once to both
                // channels of an existing player.
                audioNode.volume = (float)progress / 100f;
                volumeTextView.setText(progress + "%");
                updateVolumeIcon(progress);
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(audioNode.volume, audioNode.volume);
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

                // Once the bar is ready, the node's volume, title and selection are shown, and
                // then refreshWaveData starts the wave computation.
                if (audioNode != null) {
                    int volumePercent = (int)(audioNode.volume *100);
                    titleTextView.setText(FormatUtils.fileName(audioNode.filePath));
                    volumeSeekBar.setProgress(volumePercent);
                    volumeTextView.setText(volumePercent + "%");
                    updateVolumeIcon(volumePercent);
                    waveSeekBar.setSelectedPercent(audioNode.start, audioNode.end);
                    volumeSeekBar.setProgress((int) (audioNode.volume * 100));
                    refreshWaveData();
                }
            }
        });


        waveformExtractor.setListener(new AudioAnalyzer.EnergyCallback() {
            @Override
            public void onEnergy(double[] energies) {

            }
        });


        audioCutter.setListener(new AudioCutter.AudioCutterListener() {
            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onFinish(double progress) {

            }
        }) ;

    }

    @Override
    protected void onMessage(Message msg) {
        // Message 1 comes from refreshWaveData when the wave is ready. The extremes are truncated
        // to int for the bar, and the labels are placed with the same margins as onRangeChanged,
        // applied here through setLayoutParams.
        switch (msg.what) {
            case 1:
                if (audioNode.waveList != null) {
                    waveSeekBar.setWaveList(audioNode.waveList, (int)maxWave, (int)minWave);
                    startTimeTextView.setText(FormatUtils.formatTenths((int) (audioNode.start * audioNode.duration)));
                    startLayoutParams.leftMargin = (int) (audioNode.start * waveSeekBar.getMinSeekBarWidth() - (endTimeTextView.getWidth() * 2 - waveSeekBar.getDragBarWidth() * 2) * audioNode.start);
                    startTimeTextView.setLayoutParams(startLayoutParams);

                    endLayoutParams.rightMargin = (int) (  (1.0f - audioNode.end) * waveSeekBar.getMinSeekBarWidth() - (1.0f -audioNode.end) * (startTimeTextView.getWidth() * 2 - waveSeekBar.getDragBarWidth() * 2));
                    endTimeTextView.setLayoutParams(endLayoutParams);
                    endTimeTextView.setText(FormatUtils.formatTenths((int) (audioNode.end * audioNode.duration)));
                }
                break;

            case 2:

                // Message 2 moves the progress to the trim end.
                waveSeekBar.updateEditProgress((int)(audioNode.end * audioNode.duration), (int)(audioNode.end * audioNode.duration));
                break;
        }

    }

    @Override
    protected void onLoadData() {

        // Creates the helpers and views that onPreInit uses and sets the first labels from the
        // node, so audioNode must already be set by onCreate.
        waveformExtractor = new AudioAnalyzer();
        saveRunner = new TransparentWaitDialog(this);
        this.bindView(R.id.back_button);
        this.bindView(R.id.activity_music_edit_deleted_button);
        this.fadeInButton = this.bindButton(R.id.activity_music_edit_fade_in_button);
        fadeInButton.setSelected(audioNode.fadeIn);
        this.fadeOutButton = this.bindButton(R.id.activity_music_edit_fade_out_button);
        fadeOutButton.setSelected(audioNode.fadeOut);
        this.waveSeekBar = (AudioWaveSeekBar) this.findViewById(R.id.activity_music_edit_audio_wave_seekbar);
        waveSeekBar.setSeekModel(AudioWaveSeekBar.SEEK_MODEL_AUDIO_EDIT);

        startTimeTextView = this.findTextView(R.id.activity_music_edit_time_start_textview);
        endTimeTextView = this.findTextView(R.id.activity_music_edit_time_end_textview);
        startTimeTextView.setText("00:00.0");
        endTimeTextView.setText(FormatUtils.formatTenths((int)audioNode.duration));
        currentTimeTextView = this.findTextView(R.id.activity_music_edit_audio_current_time_textview);
        totalTimeTextView = this.findTextView(R.id.activity_music_edit_audio_total_textview);
        currentTimeTextView.setText("00:00");

        this.bindButton(R.id.activity_music_edit_ok_button);

        // The total label starts at the whole duration in seconds, at least 1; for example, 800 ms
        // shows 1.
        int recordTime = (int) (audioNode.duration / 1000);

        if (recordTime < 1) {
            recordTime = 1;
        }

        totalTimeTextView.setText(FormatUtils.formatDuration(recordTime));
        this.playButton = bindButton(R.id.activity_music_edit_play_button);
        volumeSeekBar = (SeekBar)this.findViewById(R.id.pop_window_volume_seekbar);
        volumeSeekBar.setMax(100);
        this.volumeImageView = (ImageView)findViewById(R.id.pop_window_volume_imageview);
        this.volumeTextView = (TextView)findViewById(R.id.pop_window_volume_textview);
        this.titleTextView = this.findTextView(R.id.activity_music_edit_title_textview);

        // The label layout params are kept so that later margin changes can reuse them.
        startLayoutParams = (RelativeLayout.LayoutParams)startTimeTextView.getLayoutParams();
        endLayoutParams = (RelativeLayout.LayoutParams) endTimeTextView.getLayoutParams();
    }

    /**
     * Interrupts any earlier wave thread, resets the extremes and starts a new worker. The worker
     * loads the file into the cutter to set hasCutFile, then picks the wave source. A supplied
     * list is only scanned for its extremes; otherwise the cutter's scaled list is used, with the
     * analyzer as the fallback.
     */
    public void refreshWaveData() {

        if (waveThread != null && waveThread.isAlive()) {
            waveThread.interrupt();
        }
        maxWave = 0;
        minWave = Integer.MAX_VALUE;
        waveThread = new Thread() {

            @Override
            public void run() {

                if(audioCutter.load(audioNode.filePath) != null ) {
                    hasCutFile = true;
                }else {
                    hasCutFile = false;
                }
                if (audioNode.waveList == null || audioNode.waveList.length < 1) {
                    if ( hasCutFile) {
                        loadWaveFromCutter();
                        if (audioNode.waveList == null || audioNode.waveList.length < 1) {
                            extractWaveList();
                        }
                    }else {
                        extractWaveList();
                    }
                }else {

                    for(int index = 0; index < audioNode.waveList.length; index++) {

                        if (audioNode.waveList[index] > maxWave){
                            maxWave = audioNode.waveList[index];
                        }

                        if (audioNode.waveList[index] < minWave){
                            minWave = audioNode.waveList[index];
                        }
                    }
                }
                // An interrupted thread skips the message, so a replaced or paused computation
                // does not draw its result.
                if (!this.isInterrupted()) {
                    handler.sendEmptyMessage(1);
                }


            }
        };
        waveThread.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.back_button:
                this.cancelEdit();
                break;

            case R.id.activity_music_edit_deleted_button:
                this.showDeleteDialog();
                break;

            case R.id.activity_music_edit_play_button:
                this.togglePlay();

                break;
            case R.id.activity_music_edit_fade_in_button:
                this.toggleFadeIn();
                break;
            case R.id.activity_music_edit_fade_out_button:
                this.toggleFadeOut();
                break;
            case R.id.activity_music_edit_ok_button:
                this.confirmEdit();
                break;

        }
    }

    /**
     * Created in onCreate before onLoadData and onPreInit, which attach its listener and load
     * files into it.
     */
    private AudioCutter audioCutter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_music_edit_activity_layout);
        Intent intent = this.getIntent();
        // Without a node the screen closes at once; the intent's wave list may be null, in which
        // case it is computed later.
        if (intent != null) {
            audioNode = (AudioClipNode)intent.getParcelableExtra("audio_edit_node");
            double[] waveList = intent.getDoubleArrayExtra("RECORD_FILE_WAVE_LIST");
            if (audioNode == null) {
                finish();
                return;
            }
            audioNode.waveList = waveList;

            audioCutter = new AudioCutter();
            hasCutFile = false;
            this.onLoadData();
            this.onPreInit();
        }
    }

    @Override
    protected void onPause() {

        // Interrupting only stops the result from being posted, so the analyzer is also cancelled.
        if(waveThread != null && waveThread.isAlive()) {
            waveThread.interrupt();
            waveformExtractor.cancel();
        }
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }catch(Exception ex){

            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels are reset from the node's fractions each time the screen returns.
        startTimeTextView.setText(FormatUtils.formatTenths((int) (audioNode.start * audioNode.duration)));
        endTimeTextView.setText(FormatUtils.formatTenths((int) (audioNode.end * audioNode.duration)));
    }

    @Override
    protected void onDestroy() {
        // The player is released only here; onPause only pauses it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
