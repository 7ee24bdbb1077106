/*
 * Records a voice clip while the record button is held and hands it to a RecordListener as a
 * SubAudio. Pressing the button builds an AudioRecorder that writes to a new file and starts it on
 * its own thread. Its volume callbacks post the elapsed time and level to the handler, which
 * updates the button and the time text and keeps the last elapsed time in duration. Releasing
 * stops the recorder through the wait dialog and posts a finished message, and handleMessage then
 * either discards a clip shorter than one second or passes it on. The video start time is read
 * from the listener on press, and the end time on release.
 */
package com.fennomex.ui2_0.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.View.TRecordButton;
import com.fennomex.common.StorageManager;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.tools.AudioRecorder;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.ui2_0.bean.SubAudio;

import java.io.File;

public class RecordFragment extends TNormalFragment {

    private TRecordButton recordButton = null;
    private TextView timeTextView = null;
    /**
     * A wait dialog; finishRecording hands the stop and release to its runWithProgress.
     */
    private TransparentWaitDialog backgroundExecutor = null;


    private AudioRecorder recorder = null;
    private MediaPlayer mediaPlayer = null;

    /**
     * Video times taken from the listener. endTime is -1 when no listener is set, and startTime
     * then keeps its last value.
     */
    private float endTime = -1;
    /**
     * The last elapsed milliseconds reported by a volume callback. It is -1 from the start of a
     * recording until the first positive report arrives.
     */
    private long duration = 0;
    private File audioFile;
    private float startTime = -1;
    private RecordListener listener = null;
    private void finishRecording(){
        if(recorder == null){
            return;
        }
        backgroundExecutor.runWithProgress(new Runnable() {
            @Override
            public void run() {
                recorder.stop();
                recorder.release();
                // Reset to -1 so the clip carries -1 as its end when no listener is set.
                endTime = -1;
                if(listener != null){
                    endTime = listener.getEndVideoTime();
                }

                // Built from the fields as they are at this point. The message carries it to
                // handleMessage, which decides whether to use it.
                SubAudio subAudio = new SubAudio();
                subAudio.duration = duration;
                subAudio.filePath = audioFile.getAbsolutePath();
                subAudio.inVideoStart = startTime;
                subAudio.inVideoEnd = endTime;
                subAudio.audioType = SubAudio.AUDIO_TYPE_RECORD;
                Message.obtain(handler,MSG_RECORD_RECORD_FINISHED,subAudio).sendToTarget();
            }
        });
    }

    private void startRecording(){
        // -1 marks that no progress has arrived yet. If the button is released before any arrives,
        // handleMessage treats the clip as too short.
        duration = -1;
        handler.sendEmptyMessage(MSG_RECORD_RECORDER_PREPARING);
        if(listener != null){
            startTime = listener.getStartVideoTime();
        }
        recorder = new AudioRecorder(true, 1, 44100, 2, 2);
        // Elapsed times in the callbacks are measured from this moment, which comes before the
        // recorder thread starts.
        final long startMillis = System.currentTimeMillis();
        recorder.setRecorderListener(new AudioRecorder.RecorderListener() {
            @Override
            public void onVolumeChanged(double volume) {
                long time = System.currentTimeMillis() - startMillis;
                // The values travel in a bundle under the keys long and float, and handleMessage
                // reads them back.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putLong("long",time);
                bundle.putFloat("float",(float)volume);
                msg.what = MSG_RECORD_LISTENER_RESULT;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        // Kept in the field so that a clip which turns out too short can be deleted later.
        audioFile = createAudioFile();
        recorder.setOutputPath(audioFile.getAbsolutePath());
        recorder.setSaveEnabled(true);
        startRecordThread();
    }

    /**
     * start() blocks, so it runs on its own thread. On failure the screen only shows the
     * preparing text again.
     */
    private void startRecordThread() {
        Thread recordThread = new Thread() {
            @Override
            public void run() {

                try {
                    recorder.start();
                }
                catch (Exception e) {
                    handler.sendEmptyMessage(MSG_RECORD_RECORDER_PREPARING);
                }

            }
        };
        recordThread.start();

    }

    private File createAudioFile() {
        String audioFolder = StorageManager.getInstance().getVideoPath();
        // The name is recordAudio followed by a timestamp down to the second and a .wav suffix,
        // placed in the storage manager's video folder.
        String audioName = "recordAudio" + FormatUtils.currentDate("yyyyMMddHHmmss") + ".wav";
        return new File(audioFolder, audioName);
    }


    /**
     * Handler message codes; each must be different for the switch in handleMessage to work.
     */
    private static final int MSG_RECORD_LISTENER_RESULT = 1;
    private static final int MSG_RECORD_RECORDER_PREPARING = 3;
    private static final int MSG_RECORD_RECORD_FINISHED = 2;
    @Override
    protected void initListeners() {
        recordButton.setOnRecordButtonTouchListener(new TRecordButton.OnRecordButtonTouchListener() {
            @Override
            public void onRecordStart() {
                startRecording();
            }

            @Override
            public void onRecordStop() {
                finishRecording();
            }
        });
    }

    @Override
    protected void handleMessage(Message message) {
        switch (message.what){
            case MSG_RECORD_LISTENER_RESULT:
                Bundle data = message.getData();
                if(null != data){
                    // This local duration shadows the field, and the field is updated only for
                    // positive values.
                    long duration = data.getLong("long");
                    float volume = data.getFloat("float");
                    recordButton.updateVolumView(volume);
                    if(duration>0){
                        this.duration = duration;
                        // The cast applies before the division, so 2400 ms becomes 2 whole seconds
                        // for formatDuration.
                        timeTextView.setText(getString(R.string.recording)+":"+FormatUtils.formatDuration((int)duration/1000));
                    }else{
                        timeTextView.setText(getString(R.string.hold_to_talk));
                    }
                    if(listener != null){
                        listener.onRecordProgress();
                    }
                }
                break;
            case MSG_RECORD_RECORD_FINISHED:
                // Example: a last report at 850 ms, or no report at all (-1), deletes the file and
                // calls no listener. A value of 1000 ms or more resets the button and text and
                // passes the clip on.
                if(duration<1000){
                    LogUtils.showToast(getContext(),getString(R.string.hold_time_too_short));
                    timeTextView.setText(getString(R.string.hold_to_talk));
                    if(this.audioFile!= null){
                        this.audioFile.delete();
                    }
                }
                else {
                    recordButton.updateVolumView(0);
                    timeTextView.setText(getString(R.string.hold_to_talk));
                    SubAudio subAudio = (SubAudio) message.obj;
                    if(listener!=null){
                        listener.onRecordFinished(subAudio);
                    }
                }
                break;
            case MSG_RECORD_RECORDER_PREPARING:
                // Also shown when recorder.start() throws on the recorder thread.
                timeTextView.setText(getString(R.string.prepare_for_record));
                break;
        }
    }


    public interface RecordListener{
        public void onRecordProgress();

        public void onRecordFinished(SubAudio audio);

        public float getStartVideoTime();

        public float getEndVideoTime();
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        backgroundExecutor = new TransparentWaitDialog(getContext());
        recordButton = (TRecordButton) findView(R.id.fragment_menu_record_record_button);
        recordButton.setBorder(10, getResources().getColor(R.color.pro_blue));
        timeTextView = findTextView(R.id.fragment_menu_record_record_text_view);
    }

    public void resetRecordView(){
        // The views exist only after initViews, so this may be called before the view has been
        // built.
        if(timeTextView != null){
            timeTextView.setText(getString(R.string.hold_to_talk));
        }
        if(recordButton != null){
            recordButton.updateVolumView(0);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater,container,savedInstanceState, R.layout.fragment_record_layout);
    }
}
