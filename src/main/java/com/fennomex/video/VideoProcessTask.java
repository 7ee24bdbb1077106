/*
 * Runs a media SDK video job as an AsyncTask and relays its progress, completion and cancellation
 * to a ProcessCallback. onPreExecute creates and starts the VideoProcessor on the UI thread. The
 * background loop then polls it until done, applying seek, audio and pause requests set from
 * outside, and onPostExecute hands the result URI on. Control calls such as seekTo, pause and
 * setAudioEnabled only store flags that the loop reads on its next pass.
 */
package com.fennomex.video;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.cyvetec.mediasdk.model.ProcessTask;
import com.cyvetec.mediasdk.task.VideoProcessor;

public class VideoProcessTask extends AsyncTask<ProcessTask, Integer, Uri> {
    public interface ProcessCallback {

        void onCancel();

        void onComplete(Uri uri);

        void onProgress(int progress);
    }
    VideoProcessor processor;
    ProcessTask task;
    private boolean preview;
    private Context context;
    private boolean showProgress;
    private boolean audioEnabled;
    private ProcessCallback callback;
    /**
     * -1 means no seek is pending. The loop applies a queued position once and then resets it.
     */
    private long pendingSeek;
    private boolean paused;
    private long lastProgressTime;
    private boolean saveFile;

    public VideoProcessTask(Context context, boolean preview, boolean saveFile, ProcessTask task) {
        super();
        this.processor = null;
        this.task = null;
        this.callback = null;
        this.pendingSeek = -1;
        this.paused = false;
        this.showProgress = true;
        this.audioEnabled = true;
        this.lastProgressTime = System.currentTimeMillis();
        this.preview = preview;
        this.saveFile = saveFile;
        this.context = context;
        this.task = task;
    }

    /**
     * Waits 500 ms before polling. On cancellation the processor is told setSynthesis(true) and
     * saveFile is cleared, so isSaving then reports false. When progress is shown and not paused,
     * a reading is published only if more than 100 ms have passed since the last one. For example,
     * with the last reading at 0 ms, a reading at 110 ms is sent. A final 1000 is published after
     * the loop.
     */
    protected Uri processInBackground(ProcessTask... arg0) {
        SystemClock.sleep(500);
        Log.v("ProgressDialogTask", "ProgressDialogTask: doInBackground begin");
        while (processor != null && !processor.isDone()) {
            if (this.isCancelled()) {
                processor.setSynthesis(true);
                this.saveFile = false;
                break;
            }
            if (this.pendingSeek >= 0) {
                this.processor.doSeekPos(this.pendingSeek);
                this.pendingSeek = -1;
            }
            this.processor.setAudioState(this.audioEnabled);
            this.processor.pauseVideo(this.paused);
            if (this.showProgress && !this.paused) {
                SystemClock.sleep(100);
                int progress = processor.getProgress();
                long thisTopProgressTime = System.currentTimeMillis();
                if (thisTopProgressTime - lastProgressTime > 100) {
                    this.publishProgress(progress);
                    this.lastProgressTime = thisTopProgressTime;
                }
            }
            SystemClock.sleep(10);
        }
        this.publishProgress(1000);
        Log.v("VideoProcessorTask", "VideoProcessorTask: doInBackground end");
        return processor.getProcessedUri();
    }


    public void seekTo(long pos) {
        this.pendingSeek = pos;
    }

    protected void handleResult(Uri result) {
        Log.v("ProgressDialogTask", "ProgressDialogTask: onPostExecute begin");
        if (this.callback != null) {
            callback.onComplete(result);
        }
        // The result path is scanned only when saving, so the new file enters the device's media
        // store.
        if (this.preview || this.saveFile) {
            if (saveFile) {
                MediaScannerConnection.scanFile(context, new String[]{result.getPath()}, null, null);
            }
        } else {
            SystemClock.sleep(500);
            Log.v("ProgressDialogTask", "ProgressDialogTask: onPostExecute end(convert)");
        }
    }


    public void setCallback(ProcessCallback callback) {
        this.callback = callback;
    }

    /**
     * Hiding progress also pauses the processor, and showing it resumes it.
     */
    public void setShowProgress(boolean show) {
        this.paused = !show;
        this.showProgress = show;
    }

    protected void updateProgress(Integer... progress) {
        if (this.callback != null) {
            this.callback.onProgress(progress[0]);
        }
    }

    public boolean isSaving() {
        return this.saveFile;
    }

    public void pause() {
        this.paused = true;
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    public boolean isPlaying() {
        return !this.paused;
    }

    public void resume() {
        this.paused = false;
    }


    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so onComplete and the media
     * scan don't happen.
     */
    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onCancel();
        }

    }

    @Override
    protected Uri doInBackground(ProcessTask... params) {
        return this.processInBackground(params);
    }

    @Override
    protected void onPostExecute(Uri result) {
        this.handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        // A processor is created only when none exists or the previous one has finished. The
        // task's preview and save flags are applied once before process() starts it.
        if (this.processor == null || this.processor.isDone()) {
            this.processor = null;
            this.processor = new VideoProcessor(this.task, context);
            processor.setPreview(this.preview);
            processor.setSaveFile(this.saveFile);
            processor.process();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        this.updateProgress(progress);
    }
}
