/*
 * Edits a sequence of video and image clips plus audio tracks, previews them and either exports an
 * MP4 or saves the project as a draft folder. The video and audio fragments own the clip and audio
 * lists. refreshClipData pulls both lists into fields, recomputes totalDuration and clears
 * needsRefresh. processClips turns those lists into a ProcessTask, and startExport runs it as a
 * VideoProcessTask on the shared executor; its progress callback drives the seek bar, the time
 * labels, the audio fragment and the export dialog. Fragment listeners set needsRefresh whenever
 * the edit changes, so the next play rebuilds the task instead of resuming it. The intent's launch
 * mode is read in onCreate and applied once, from onResume.
 */
package com.fennomex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.mediasdk.model.ProcessTask;
import com.cyvetec.mediasdk.psd.PsdAudio;
import com.cyvetec.mediasdk.psd.PsdImage;
import com.cyvetec.mediasdk.psd.PsdMedia;
import com.cyvetec.mediasdk.psd.PsdText;
import com.cyvetec.mediasdk.psd.PsdVideo;
import com.cyvetec.mediasdk.util.ContextHolder;
import com.cyvetec.mediasdk.widget.MagicMediaCodecView;
import com.fennomex.View.DoubleSeekBar;
import com.fennomex.View.VideoListThumbSeekBar;
import com.fennomex.View.SaveProgressWindow;
import com.fennomex.adapter.loader.VideoThumbLoader;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.AudioClipNode;
import com.fennomex.adapter.node.ClipThumbs;
import com.fennomex.adapter.node.VideoClipItemNode;
import com.fennomex.adapter.node.NodeKeys;
import com.fennomex.common.PrefsManager;
import com.fennomex.common.ScreenKeeper;
import com.fennomex.common.StorageManager;
import com.fennomex.config.ReplayDebugLogger;
import com.fennomex.fragment.AudioFragment;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.fragment.VideoFragment;
import com.fennomex.tools.activitytools.XploreFragmentActivity;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.tools.XmlWriter;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.video.VideoProcessTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用剪切库剪切视频的界面
 */
@SuppressLint("NewApi")
public class VideoClipActivity extends XploreFragmentActivity {
    /**
     * Handled in onMessage, where it removes the clip at index 0 if the video fragment has any
     * clips; loadPendingVideoClips sends it one second after a draft's clips are added.
     */
    private static final int REMOVE_VIDEO_MSG = 100;

    private RelativeLayout titleLayout = null;
    private LinearLayout previewLayout = null;
    private LinearLayout playLayout = null;
    private LinearLayout editLayout = null;
    private RelativeLayout videoContainer = null;

    private ImageView playIcon = null;
    private TransparentWaitDialog progressDialog = null;
    private TNormalFragment currentFragment = null;
    private VideoFragment videoFragment = null;
    private AudioFragment audioFragment = null;
    private TextView leftTab = null;
    private TextView rightTab = null;
    private VideoListThumbSeekBar seekBar = null;
    /**
     * Sum over all clips of (endTime - beginTime) * duration, rebuilt by refreshClipData.
     * Fractional positions such as seek bar values and audio in-video points are multiplied by it,
     * and it is divided by 1000 before formatDuration.
     */
    private long totalDuration = 0;
    private TextView totalTimeView = null;
    private TextView currentTimeView = null;
    private MagicMediaCodecView videoView = null;
    private VideoProcessTask exportTask = null;
    /**
     * True whenever clips or audio have changed since the last refreshClipData. togglePlayback
     * uses it to choose between resuming the current task and building a new one. It starts true
     * so the first play always builds a task.
     */
    private boolean needsRefresh = true;
    private ActionSheetDialog saveDialog = null;
    /**
     * Top of the visible display frame, captured after the first layout. It offsets the preview
     * rectangles and positions the export dialog, so it is 0 until captureWindowTop has run.
     */
    private int statusBarTop = 0;
    private ActionSheetDialog secondaryDialog = null;
    private ActionSheetDialog actionSheet = null;
    private SaveProgressWindow exportDialog = null;
    /**
     * Reassigned from videoFragment.getClips() on each refreshClipData, so it can lag behind the
     * fragment until the next refresh.
     */
    private List<VideoClipItemNode> clipItems;
    /**
     * Draft clips passed in the intent for launch mode 1. loadPendingVideoClips hands them to the
     * video fragment on the UI thread and then sets this to null.
     */
    private ArrayList<VideoClipItemNode> pendingVideoClips = null;
    private List<AppVideo> appVideos = null;
    private List<AudioClipNode> audioClips;
    private ArrayList<AudioClipNode> pendingAudioClips = null;
    private String projectName = null;
    private TextView titleView = null;
    /**
     * Launch mode from the intent extra "clips_model". applyLaunchModel acts on 1 and 2 and then
     * sets it back to -1, so the launch data is applied only once even though onResume runs many
     * times.
     */
    private int launchModel = -1;
    /**
     * Copy of the launch mode that is never reset. onBackPressed uses it after launchModel has
     * gone back to -1.
     */
    private int initialModel = -1;
    /**
     * Every VideoProcessTask, for preview and for export alike, is executed on this pool.
     */
    ExecutorService executor = Executors.newCachedThreadPool();
    private File outputFile = null;
    private VideoThumbLoader thumbLoader = null;
    /**
     * Counts thumbnail reload retries so the loader listener retries at most twice. onClipsChanged
     * sets it back to 0.
     */
    private int retryCount = 0;
    /**
     * Short side of the display and, below, the long side. onPreInit swaps them as needed so they
     * keep this meaning in both orientations.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * 当前布局方向：1 竖屏，0 横屏
     */
    private int orientation = 1;
    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    private OrientationListener orientationListener = null;
    /**
     * Found and shown on first use by replayDebugPlayback and stays null when debug replay is off.
     */
    private RelativeLayout debugLayout = null;
    private TextView debugInfoView = null;

    /**
     * The top of the visible frame is the space above the app window. It is only valid after
     * layout, so onPreInit calls this through titleLayout.post.
     */
    private void captureWindowTop() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarTop = rect.top;
    }

    /**
     * 将整体进度换算为“片段索引 + 片段内进度”
     */
    private float toClipPosition(float position) {
        // Example with two clips, each duration 10000 and trimmed to a span of 0.5, so
        // totalDuration is 10000: a position of 0.75 gives time 7500. Clip 0 uses up 5000, leaving
        // 2500 and a count of 1. Clip 1 needs 5000, so 0.5 is added and the result is 1.5.
        float time = position * totalDuration;
        // With a single clip the overall fraction already is the progress inside clip 0.
        if (clipItems.size() == 1) {
            return position;
        }
        float percent = 0;
        for (int i = 0; i < clipItems.size(); i++) {
            VideoClipItemNode node = clipItems.get(i);
            float duration = node.duration;
            float offset = (float) (node.endTime - node.beginTime);
            // Each clip whose trimmed length fits completely in the remaining time adds a whole 1.
            // The first clip that does not fit adds the fraction of it that was reached. A
            // position past every clip returns the clip count.
            float tmp = time - offset * duration;
            if (tmp > 0) {
                time = tmp;
                percent++;
                continue;
            }
            percent += time / (offset * duration);
            break;
        }
        return percent;
    }

    private synchronized void togglePlayback() {
        // When nothing is playing there are four cases. On the audio page with current data, play
        // restarts from the audio fragment's progress, or from 0 if that progress is at or past
        // the end. On the audio page with changed data, play starts at 0. On the video page, a
        // paused task with unchanged data resumes. Any other case rebuilds from 0. When something
        // is playing, changed data cancels the task and unchanged data pauses it.
        if (exportTask == null || !exportTask.isPlaying()) {
            if (currentFragment == audioFragment && !needsRefresh) {
                // The refresh updates totalDuration first. Example: a progress of 0.4 with a
                // totalDuration of 20000 restarts at 8000.
                refreshClipData();
                int pos = (int) (audioFragment.getProgress() * totalDuration);
                processClips(pos < totalDuration ? pos : 0, false);
            } else if (currentFragment == audioFragment) {
                processClips(0, false);
            } else if (exportTask != null && !needsRefresh) {
                exportTask.resume();
                dismissViewWithAnim(playIcon);
            } else {
                processClips(0, false);
            }
        } else if (needsRefresh) {
            cancelExport();
        } else {
            exportTask.pause();
            showViewWhithAnim(playIcon);
        }
    }

    private synchronized void processClips(long pos, boolean save) {
        // The old task is cancelled first so that only one task renders into videoView at a time.
        if (exportTask != null) {
            cancelExport();
        }
        videoFragment.resetProgress();
        // All later steps read clipItems, audioClips and totalDuration as this refresh leaves
        // them.
        refreshClipData();
        if (clipItems == null || clipItems.size() == 0) {
            LogUtils.showToast(this, getString(com.cyvetec.xpro.R.string.please_add_video_first));
            videoFragment.startRipple();
            return;
        }
        List<PsdMedia> media = new ArrayList<PsdMedia>();
        for (int i = 0; i < clipItems.size(); i++) {
            VideoClipItemNode node = clipItems.get(i);
            if (node.nodeType == VideoClipItemNode.NODE_TYPE_VIDEO) {
                // The trim fractions are scaled by the clip's duration. Example: a beginTime of
                // 0.2 and an endTime of 0.8 on a duration of 10000 give the range 2000 to 8000.
                long duration = node.duration;
                PsdVideo psdVideo = new PsdVideo(node.filePath,
                        (int) (node.beginTime * duration),
                        (int) (node.endTime * duration));
                psdVideo.speed = node.speed;
                psdVideo.filterID = node.filterId;
                // The first clip never gets a transferID; only clips after it do.
                if (i != 0) {
                    psdVideo.transferID = node.transferID;
                }
                if (node.psdText != null) {
                    // The text overlay lasts as long as the trimmed part of its clip.
                    final long time = (long) (node.duration * (node.endTime - node.beginTime));
                    node.psdText.setDuration(time);
                }
                psdVideo.psdText = node.psdText;
                psdVideo.setVolume(node.volume);
                media.add(psdVideo);
            } else if (node.nodeType == VideoClipItemNode.NODE_TYPE_IMAGE) {
                // Images use their full duration. Nodes that are neither video nor image are left
                // out of the media list.
                PsdImage psdImage = new PsdImage(node.filePath, node.duration);
                psdImage.filterID = node.filterId;
                if (i != 0) {
                    psdImage.transferID = node.transferID;
                }
                if (node.psdText != null) {
                    final long time = (long) (node.duration * (node.endTime - node.beginTime));
                    node.psdText.setDuration(time);
                }
                psdImage.psdText = node.psdText;
                media.add(psdImage);
            }
        }
        List<PsdAudio> audioList = new ArrayList<PsdAudio>();
        if (audioClips != null) {
            for (int i = 0; i < audioClips.size(); i++) {
                PsdAudio psdAudio = new PsdAudio();
                psdAudio.speed = (int) audioClips.get(i).speed;
                // An inVideoStart below 1 is treated as a fraction of the whole edit. Example:
                // 0.25 to 0.75 on a totalDuration of 20000 places the audio from 5000 to 15000.
                // Otherwise the audio starts at 0 and lasts for the width of its in-video span.
                if (audioClips.get(i).inVideoStart < 1) {
                    psdAudio.start = (int) (audioClips.get(i).inVideoStart * totalDuration);
                    psdAudio.stop = (int) (audioClips.get(i).inVideoEnd * totalDuration);
                } else {
                    psdAudio.start = 0;
                    psdAudio.stop = (int) ((audioClips.get(i).inVideoEnd - audioClips.get(i).inVideoStart) * totalDuration);
                }
                // begin and end select the trimmed range inside the audio file, scaled by that
                // file's own duration.
                psdAudio.begin = (int) (audioClips.get(i).start * audioClips.get(i).duration);
                psdAudio.end = (int) (audioClips.get(i).end * audioClips.get(i).duration);
                // A non-empty subFilePath takes priority over the audio's original filePath.
                if (audioClips.get(i).subFilePath != null && audioClips.get(i).subFilePath.length() > 0) {
                    psdAudio.url = audioClips.get(i).subFilePath;
                } else {
                    psdAudio.url = audioClips.get(i).filePath;
                }
                psdAudio.setVolume(audioClips.get(i).volume);
                audioList.add(psdAudio);
            }
        }
        ProcessTask task = new ProcessTask();
        task.setMedia(media);
        task.setPSDAudio(audioList);
        // The play icon is hidden before the task starts; cancelExport shows it again.
        dismissViewWithAnim(playIcon);
        startExport(task, pos, save);
    }

    /**
     * Does nothing until the video fragment exists, so layout changes made before that are not
     * passed on.
     */
    private void setPreviewRects(Rect videoRect, Rect dragRect) {
        if (videoFragment != null) {
            videoFragment.updateLayoutBounds(videoRect, dragRect);
        }
    }

    /**
     * save selects an export run and !save a preview run. The video fragment's scrolling is
     * unlocked only for a preview.
     */
    private void startExport(ProcessTask task, long pos, boolean save) {
        if (!save && videoFragment != null) {
            videoFragment.setScrollLocked(false);
        }
        videoView.setVisibility(View.VISIBLE);
        exportTask = new VideoProcessTask(this, !save, save, task);
        // The seek is applied before execution so the task begins at pos. A pos of 0 needs no
        // seek.
        if (pos > 0 && exportTask != null) {
            exportTask.seekTo(pos);
        }
        exportTask.executeOnExecutor(executor);
        exportTask.setCallback(new VideoProcessTask.ProcessCallback() {

            @Override
            public void onProgress(int progress) {
                // progress is in thousandths of the whole edit. Example: 500 with a totalDuration
                // of 20000 gives 500 * 20000 / 1000000 = 10 for formatDuration, half of the 20
                // shown for the total.
                currentTimeView.setText(FormatUtils.formatDuration((int) (progress * totalDuration / 1000000)));
                seekBar.updateProgress(1000L, progress);
                if (audioFragment != null) {
                    audioFragment.updateProgress(progress / 1000F);
                }
                if (exportDialog != null && exportDialog.isShowing()) {
                    // The export dialog's progress is updated through the handler as message 98
                    // carrying a Float fraction; onMessage applies it.
                    Message msg = Message.obtain(handler, 98, (float) progress / 1000F);
                    msg.sendToTarget();
                }
                if (videoFragment != null) {
                    // The timeline is scrolled to a clip index plus in-clip progress, not to the
                    // overall fraction.
                    videoFragment.scrollToProgress(toClipPosition((float) progress / 1000F));
                }
            }

            @Override
            public void onComplete(Uri uri) {
                // In debug replay mode playback starts over. Otherwise the finished task is
                // dropped and the play icon shown.
                boolean replayed = replayDebugPlayback();
                if (!replayed) {
                    cancelExport();
                }
            }

            @Override
            public void onCancel() {
            }

        });

    }

    /**
     * Removes every file in the project folder except clips.config and the files still used by a
     * video clip, a text bitmap or an audio clip. A null audioClips means no audio files are
     * kept.
     */
    private void deleteUnusedFiles(File folder) {
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            boolean found = false;
            // The config file is always kept, even though no node refers to it.
            if (files[i].getName().equals("clips.config")) {
                continue;
            }
            for (VideoClipItemNode node : clipItems) {
                if (node.filePath != null
                        && FormatUtils.fileName(node.filePath).equals(files[i].getName())) {
                    found = true;
                    break;
                }
                // Text bitmaps match by suffix, because saveProject builds their names by
                // appending to the clip's file name.
                if (node.psdTextBitPath != null
                        && files[i].getName().endsWith(FormatUtils.fileName(node.psdTextBitPath))) {
                    found = true;
                    break;
                }
            }
            if (!found && audioClips != null) {
                for (AudioClipNode node : audioClips) {
                    if (node.filePath != null
                            && FormatUtils.fileName(node.filePath).equals(files[i].getName())) {
                        found = true;
                        break;
                    }
                    if (node.subFilePath != null
                            && FormatUtils.fileName(node.subFilePath).equals(files[i].getName())) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                files[i].delete();
            }
        }
    }

    /**
     * Every video entry is written with 1 and every audio entry with 2, videos first. IOExceptions
     * are only printed, so a failed run can leave a partial file, and the writer is closed in
     * every case.
     */
    private void writeClipConfig(String path) {
        XmlWriter xmlWriter = new XmlWriter();
        try {
            xmlWriter.create(path);
            if (clipItems != null && clipItems.size() > 0) {
                for (int i = 0; i < clipItems.size(); i++) {
                    xmlWriter.writeEntries(NodeKeys.toVideoMap(clipItems.get(i)), 1);
                }
            }
            if (audioClips != null && audioClips.size() > 0) {
                for (int i = 0; i < audioClips.size(); i++) {
                    xmlWriter.writeEntries(NodeKeys.toAudioMap(audioClips.get(i)), 2);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                xmlWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadThumbnails(List<VideoClipItemNode> files, final int count) {
        // Any running loader is cancelled so that only one loader feeds the seek bar.
        if (thumbLoader != null && thumbLoader.isRunning()) {
            thumbLoader.cancel();
        }
        // count is the number of thumbnail slots to fill across all clips.
        thumbLoader = new VideoThumbLoader(seekBar, files, count);
        thumbLoader.setListener(new VideoThumbLoader.ThumbListener() {
            @Override
            public void onThumbsReady(List<ClipThumbs> thumbs2) {
                int size = 0;
                for (int i = 0; i < thumbs2.size(); i++) {
                    // A clip without thumbnails triggers a full reload, at most twice.
                    if (thumbs2.get(i).thumbs == null) {
                        if (retryCount < 2) {
                            retryCount++;
                            reloadThumbnails(count);
                        }
                        return;
                    }
                    size += thumbs2.get(i).thumbs.size();
                }
                // If fewer thumbnails came back than were asked for, loading is retried at most
                // twice. onClipsChanged sets retryCount back to 0.
                if (size < count && retryCount < 2) {
                    retryCount++;
                    reloadThumbnails(count);
                    System.out.println("i an doing");
                }
            }
        });
        thumbLoader.start();
    }

    private void saveProject(final boolean closePage) {
        // The lists are refreshed so the saved draft matches the fragments. An empty clip list
        // writes nothing and only closes the page if asked to.
        refreshClipData();
        if (clipItems.size() == 0) {
            if (closePage) {
                finish();
            }
            return;
        }
        progressDialog.runWithProgress(new Runnable() {

            @Override
            public void run() {
                // The draft folder is the download folder joined with projectName and is created
                // if missing.
                String folderPath = StorageManager.getInstance().getDownloadFolder() + "/" + projectName;
                File folder = new File(folderPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                for (int i = 0; i < clipItems.size(); i++) {
                    String name = FormatUtils.fileName(clipItems.get(i).filePath);
                    // Files named "recordVideo..." are moved into the draft folder and the clip
                    // path updated. Other clip files stay where they are and are referenced by
                    // path.
                    if (name.startsWith("recordVideo")) {
                        File src = new File(clipItems.get(i).filePath);
                        File dst = new File(folderPath, name);
                        if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {
                            src.renameTo(dst);
                            clipItems.get(i).filePath = dst.getAbsolutePath();
                        }
                    }
                    if (clipItems.get(i).psdText != null) {
                        // The overlay text is saved as a PNG named after the clip file plus
                        // "psdText.png", and psdTextBitPath records it so deleteUnusedFiles keeps
                        // it.
                        File file = new File(folder, FormatUtils.fileName(clipItems.get(i).filePath + "psdText.png"));
                        ImageUtils.savePng(clipItems.get(i).psdText.text, file.getAbsolutePath());
                        clipItems.get(i).psdTextBitPath = file.getAbsolutePath();
                    }
                }
                if (audioClips != null && audioClips.size() > 0) {
                    for (int i = 0; i < audioClips.size(); i++) {
                        // Audio of type 2 is copied into the folder only if the copy is absent and
                        // the source exists. When the copy already exists the path stays
                        // unchanged, but deleteUnusedFiles compares names only, so the copy is
                        // still kept.
                        if (audioClips.get(i).audioType == 2) {
                            File dst = new File(folder.getAbsolutePath(), FormatUtils.fileName(audioClips.get(i).filePath));
                            if (!dst.exists()) {
                                File src = new File(audioClips.get(i).filePath);
                                if (src.exists()) {
                                    StorageManager.getInstance().copyFile(src, dst);
                                    audioClips.get(i).filePath = dst.getAbsolutePath();
                                }
                            }
                        }
                        if (audioClips.get(i).subFilePath != null) {
                            File dst = new File(folder, FormatUtils.fileName(audioClips.get(i).subFilePath));
                            if (!dst.exists()) {
                                File src = new File(audioClips.get(i).subFilePath);
                                StorageManager.getInstance().copyFile(src, dst);
                                audioClips.get(i).subFilePath = dst.getAbsolutePath();
                            }
                        }
                    }
                }
                // The config is written after all paths have been updated, so it records the
                // folder copies. Pruning runs last so that it checks those same paths.
                File file = new File(folder, "clips.config");
                writeClipConfig(file.getAbsolutePath());
                deleteUnusedFiles(folder);
                if (closePage) {
                    // The preference tells LocalFileActivity to open on the drafts list.
                    PrefsManager.getInstance(VideoClipActivity.this).putInt("LOCAL_FILE_LOAD_MODEL", LocalFileActivity.MODEL_DRAFTS);
                    openActivity(LocalFileActivity.class);
                    finish();
                }
            }
        });

    }

    private void shareVideo(String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // The file is shared through a FileProvider content URI, and the read grant lets the
        // receiving app open it.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.cyvetec.xpro.fileprovider", new File(filePath)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(com.cyvetec.xpro.R.string.share_to)));
    }

    private void cancelExport() {
        if (exportTask != null) {
            // Clearing the field makes every later null check treat playback as stopped. The play
            // icon is shown even if there was no task.
            exportTask.cancel(false);
            exportTask = null;
        }
        showViewWhithAnim(playIcon);
    }

    private void showVideoPage() {
        leftTab.setSelected(true);
        rightTab.setSelected(false);
        // The fragment and its listeners are built once. Later calls only select the tab and swap
        // the fragment back in.
        if (videoFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("screen_width", screenWidth);
            videoFragment = new VideoFragment(bundle);
            videoFragment.setAddListener(new VideoFragment.ClipAddListener() {
                @Override
                public void onVideoAdded() {
                    // The thumbnail count is the seek bar width divided by the thumb width.
                    // Example: 1080 / 120 requests 9 thumbnails.
                    reloadThumbnails(seekBar.getViewWidth() / seekBar.getImageWidth());
                    needsRefresh = true;
                    if (audioFragment != null) {
                        audioFragment.setNeedsRefresh(true);
                    }
                }

                @Override
                public void onImageAdded() {
                    reloadThumbnails(seekBar.getViewWidth() / seekBar.getImageWidth());
                    needsRefresh = true;
                }
            });
            videoFragment.setTimelineListener(new VideoFragment.TimelineListener() {
                @Override
                public void onClipRemoved(int position) {
                    reloadThumbnails(seekBar.getViewWidth() / seekBar.getImageWidth());
                    needsRefresh = true;
                    if (audioFragment != null) {
                        audioFragment.setNeedsRefresh(true);
                        // Removing the last clip also clears every audio node, since audio is
                        // placed relative to the video timeline.
                        if (videoFragment.getClips() == null || videoFragment.getClips().size() == 0) {
                            audioFragment.clearAll();
                        }
                    }
                }

                @Override
                public void onSeek(int position, float tempo) {
                    if (audioFragment != null) {
                        audioFragment.setNeedsRefresh(true);
                    }
                }

                @Override
                public void onClipsChanged() {
                    retryCount = 0;
                    reloadThumbnails(seekBar.getViewWidth() / seekBar.getImageWidth());
                    needsRefresh = true;
                    if (exportTask != null) {
                        cancelExport();
                    }
                    // An empty clip list also hides the preview surface.
                    if (videoFragment.getClips().size() == 0) {
                        videoView.setVisibility(View.INVISIBLE);
                    }
                    if (audioFragment != null) {
                        audioFragment.setNeedsRefresh(true);
                    }
                }
            });
            videoFragment.setPsdTextListener(new VideoFragment.PsdTextListener() {
                @Override
                public void onEditorOpen() {
                    int[] location = new int[2];
                    videoView.getLocationInWindow(location);
                    // The text editor is given the preview's y position in the window.
                    videoFragment.setTopOffset(location[1]);
                }

                @Override
                public void onListTouchUp() {
                }

                @Override
                public void onClipSelected(int index) {
                    // The start of clip index is the sum of the trimmed lengths of the clips
                    // before it. Example: clips of duration 10000 and 6000, each with a span of
                    // 0.5, give 5000 + 3000 = 8000 for index 2. Index 0 or an index out of range
                    // gives 0.
                    long duration = 0;
                    if(index > 0 && index < clipItems.size()) {
                        for(int i=0; i < index; i++) {
                            double t = clipItems.get(i).endTime - clipItems.get(i).beginTime;
                            duration += clipItems.get(i).duration * t;
                        }
                    }
                    videoFragment.resetProgress();
                    if (exportTask != null) {
                        exportTask.seekTo(duration);
                    }
                    currentTimeView.setText(FormatUtils.formatDuration((int) (duration / 1000)));
                    if (audioFragment != null) {
                        audioFragment.updateProgress(duration / (float) totalDuration);
                    }
                    // A new preview from that start is built only when nothing is playing; a
                    // playing task has already been moved there by the seek.
                    if(exportTask == null || exportTask != null && !exportTask.isPlaying()) {
                        processClips(duration, false);
                    }
                }

                @Override
                public void onTextCreated(PsdText text) {

                }

                @Override
                public void onListTouchDown() {
                    if (exportTask != null) {
                        exportTask.pause();
                        showViewWhithAnim(playIcon);
                    }
                }
            });
            videoFragment.setClipChangeListener(new VideoFragment.ClipChangeListener() {
                @Override
                public void onClipChanged(int index) {
                    needsRefresh = true;
                    long duration = 0;
                    // The same start-time sum as in onClipSelected is used, but here a new preview
                    // always starts at that clip.
                    if(index > 0 && index < clipItems.size()) {
                        for(int i=0; i < index; i++) {
                            double t = clipItems.get(i).endTime - clipItems.get(i).beginTime;
                            duration += clipItems.get(i).duration * t;
                        }
                    }
                    processClips(duration, false);
                }
            });
            videoFragment.setDragStateListener(new VideoFragment.DragStateListener() {
                @Override
                public void onDragStart() {
                    if (exportTask != null) {
                        cancelExport();
                    }
                    needsRefresh = true;
                }

                @Override
                public void onDragEnd() {
                    reloadThumbnails(seekBar.getViewWidth() / seekBar.getImageWidth());
                    needsRefresh = true;
                }
            });
        }
        currentFragment = videoFragment;
        replaceFragment(com.cyvetec.xpro.R.id.activity_video_clip_content_layout, currentFragment, null);
    }

    /**
     * Both listeners cancel a running preview. Audio edits and scrubbing therefore always stop
     * playback, and the next play rebuilds the task.
     */
    private void createAudioFragment() {
        audioFragment = new AudioFragment();
        audioFragment.setNeedsRefresh(true);
        audioFragment.setChangeListener(new AudioFragment.ChangeListener() {
            @Override
            public void onChanged() {
                needsRefresh = true;
                if (exportTask != null && exportTask.isPlaying()) {
                    cancelExport();
                }
            }
        });
        audioFragment.setProgressListener(new AudioFragment.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                if (exportTask != null && exportTask.isPlaying()) {
                    cancelExport();
                }
            }
        });
    }

    private void showAudioPage() {
        if (videoFragment != null) {
            // The audio page opens only when the video fragment exists and has at least one clip,
            // because audio is positioned against that clip list.
            if (videoFragment.getClips() == null || videoFragment.getClips().size() < 1) {
                LogUtils.showToast(this, getString(com.cyvetec.xpro.R.string.please_add_video_first));
                videoFragment.startRipple();
                return;
            }
        } else {
            return;
        }
        leftTab.setSelected(false);
        rightTab.setSelected(true);
        if (audioFragment == null) {
            createAudioFragment();
        }
        currentFragment = audioFragment;
        if (videoFragment != null) {
            // The audio fragment receives the current clip list each time the page is shown.
            audioFragment.setVideoClips(videoFragment.getClips());
        }
        replaceFragment(com.cyvetec.xpro.R.id.activity_video_clip_content_layout, currentFragment, null);
    }

    @Override
    protected int replaceFragment(int container, Fragment fragment, String tag) {
        // commitAllowingStateLoss lets the swap go through even after the state has been saved.
        // Since nothing is added to the back stack, the returned id is negative.
        return getSupportFragmentManager().beginTransaction().replace(container, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * The task is stopped before the partial file is deleted. This runs only after
     * showExportDialog has set outputFile and exportDialog.
     */
    private void deleteExportFile() {
        if (exportTask != null) {
            cancelExport();
        }
        if (outputFile.exists()) {
            outputFile.delete();
        }
        exportDialog.dismissWithAnimation();
    }

    private void showExportDialog() {
        String folder = StorageManager.getInstance().getAudioPath();
        // The export goes to StorageManager's audio path, under a name made from a timestamp.
        String name = "clips-" + FormatUtils.currentDate("yyyyMMddHHmmss") + ".mp4";
        outputFile = new File(folder, name);
        exportDialog = new SaveProgressWindow(this);
        exportDialog.setListener(new SaveProgressWindow.SaveProgressListener() {
            @Override
            public void onLook() {
                exportDialog.dismissWithAnimation();
                String path = StorageManager.getInstance().getDownloadFolder() + File.separator + projectName;
                File folder = new File(path);
                // The draft is saved, without closing the page, only if the project folder already
                // exists and has files in it. The file list then opens on its video tab.
                if (folder.exists() && folder.list().length > 0) {
                    saveProject(false);
                }
                PrefsManager.getInstance(VideoClipActivity.this).putInt("LOCAL_FILE_LOAD_MODEL", LocalFileActivity.MODEL_VIDEO);
                openActivity(LocalFileActivity.class);
                finish();
            }

            @Override
            public void onBack() {
            }

            @Override
            public void onCancel() {
                // Cancelling the dialog stops the export and deletes the partial output.
                deleteExportFile();
            }

            @Override
            public void onShare() {
                shareVideo(outputFile.getAbsolutePath());
            }

        });
        exportDialog.show(videoView, statusBarTop);
    }

    private void exportVideo(int quality) {
        showExportDialog();
        int width = 640;
        int height = 480;
        // Low free space only shows a warning; the export still goes ahead.
        if (!hasEnoughMemory()) {
            LogUtils.showToast(VideoClipActivity.this,
                    getString(com.cyvetec.xpro.R.string.insufficient_memory));
        }
        // Quality 0 gives 1920x1080, 1 gives 1280x720, and 2 or any other value keeps 640x480. The
        // export menu maps fast to 2, standard to 1 and high to 0.
        switch (quality) {
            case 0:
                width = 1920;
                height = 1080;
                break;
            case 1:
                width = 1280;
                height = 720;
                break;
            case 2:
                width = 640;
                height = 480;
                break;
        }
        // The export size and output path must be set before processClips starts the save task.
        ContextHolder.getInstance().setExportParam(width, height, outputFile.getAbsolutePath());
        processClips(0, true);
    }

    private void switchToLandscape() {
        previewLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playLayout.getLayoutParams();
        params.leftMargin = 10;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
        // In landscape the edit panel, as wide as the short side, sits next to the preview, which
        // gets the rest of the long side minus 30 for margins. Example: on a 1080x1920 display the
        // preview is 1920 - 1080 - 30 = 810 wide and 810 * 9 / 16 = 455 high.
        videoParams.width = screenHeight - screenWidth - 30;
        videoParams.height = videoParams.width * 9 / 16;
        titleLayout.getLayoutParams().width = videoParams.width;
        params = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        // A top margin of half the preview height moves the preview down.
        params.topMargin = videoParams.height / 2;
        View parent = (View) videoView.getParent();
        parent.getLayoutParams().height = videoParams.height;
        parent.getLayoutParams().width = videoParams.width;
        seekBar.setWidth(videoParams.width);
        params = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
        params.width = screenWidth;
        params.leftMargin = 10;

        seekBar.setWidth(videoParams.width);
        reloadThumbnails(videoParams.width / seekBar.getImageWidth());
        orientation = 0;
        // The preview rectangle starts 10 in from the left, at the margin, and below the title bar
        // and status bar. The drag area covers everything to the right of the preview.
        Rect videoRect = new Rect(10, videoParams.height / 2 + titleLayout.getHeight() + statusBarTop,
                videoParams.width + 10, videoParams.height
                + videoParams.height / 2 + titleLayout.getHeight() + statusBarTop);
        Rect dragRect = new Rect(videoParams.width, 0, screenHeight, screenWidth);
        setPreviewRects(videoRect, dragRect);
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.showWithHeight(videoView, screenWidth, statusBarTop);
        }
    }

    private void switchToPortrait() {
        previewLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playLayout.getLayoutParams();
        params.leftMargin = 0;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
        videoParams.width = screenWidth;
        // In portrait the preview spans the short side at 16:9. Example: a width of 1080 gives a
        // height of 607.
        videoParams.height = videoParams.width * 9 / 16;
        titleLayout.getLayoutParams().width = videoParams.width;
        View parent = (View) videoView.getParent();
        parent.getLayoutParams().height = videoParams.height;
        parent.getLayoutParams().width = screenWidth;
        seekBar.setWidth(videoParams.width);
        params = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        params.topMargin = 0;
        seekBar.setWidth(videoParams.width);
        reloadThumbnails(videoParams.width / seekBar.getImageWidth());
        params = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
        params.width = screenWidth;
        params.leftMargin = 0;
        orientation = 1;
        Rect videoRect = new Rect(0, titleLayout.getHeight() + statusBarTop,
                videoParams.width, videoParams.height + titleLayout.getHeight() + statusBarTop);
        // The drag area starts two seek bar heights below the preview and runs to the bottom of
        // the screen.
        Rect dragRect = new Rect(0, videoRect.bottom
                + seekBar.mViewHeight * 2, screenWidth, screenHeight);
        setPreviewRects(videoRect, dragRect);
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.showWithHeight(videoView, screenWidth, statusBarTop);
        }
    }

    /**
     * width is the number of thumbnails to load. A value of 0 falls back to screenWidth / 100 + 1;
     * for example 1080 gives 11.
     */
    private void reloadThumbnails(int width) {
        refreshClipData();
        if (width == 0) {
            width = screenWidth / 100 + 1;
        }
        if (clipItems == null || clipItems.size() < 1) {
            // With no clips the seek bar's thumbnails are cleared and no loader is started.
            seekBar.setThumbList(null);
        } else {
            totalTimeView.setText(FormatUtils.formatDuration((int) (totalDuration / 1000)));
            loadThumbnails(clipItems, width);
        }
    }

    private void refreshClipData() {
        // The total is rebuilt from zero. Without a video fragment the previous clipItems list is
        // summed again.
        totalDuration = 0;
        if (videoFragment != null) {
            clipItems = videoFragment.getClips();
        }
        if (clipItems != null) {
            for (int i = 0; i < clipItems.size(); i++) {
                totalDuration += (clipItems.get(i).endTime - clipItems
                        .get(i).beginTime) * clipItems.get(i).duration;
            }
            totalTimeView.setText(FormatUtils.formatDuration((int) totalDuration / 1000));
        }
        if (audioFragment != null) {
            audioClips = audioFragment.getAllNodes();
        }
        // Clearing the flag here marks the fields as current; the fragment listeners set it again
        // on the next change.
        needsRefresh = false;
    }

    /**
     * Compares VideoUtils' available storage with the combined size of the clip source files.
     * Missing files count as 0, and equal sizes count as enough.
     */
    private boolean hasEnoughMemory() {
        boolean result = false;
        refreshClipData();
        long avaliableRam = VideoUtils.getAvailableStorage();
        long fileSize = 0;
        for (int i = 0; i < clipItems.size(); i++) {
            File file = new File(clipItems.get(i).filePath);
            if (file.exists() && file.isFile()) {
                fileSize += file.length();
            }
        }
        if (avaliableRam >= fileSize) {
            result = true;
        }
        return result;
    }

    private void applyLaunchModel() {
        // Mode 1 restores the draft clips and mode 2 adds the videos passed in. Any mode is then
        // reset to -1, including other non-negative values, which do nothing.
        if (launchModel >= 0) {
            if (launchModel == 1) {
                restorePendingClips();
            } else if (launchModel == 2) {
                if (appVideos != null) {
                    videoFragment.addAppVideos(appVideos);
                }
                appVideos = null;
            }
            launchModel = -1;
        }
    }

    private void loadPendingVideoClips() {
        progressDialog.runWithProgress(new Runnable() {
            @Override
            public void run() {
                // The null check runs in the background before the UI runnable clears the field.
                if (pendingVideoClips != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            videoFragment.addClips(pendingVideoClips);
                            pendingVideoClips = null;
                            // The audio fragment is created here if needed, so the draft's audio
                            // nodes have a place before the audio page is first opened.
                            if (audioFragment == null) {
                                createAudioFragment();
                            }
                            audioFragment.loadNodes(pendingAudioClips, true);
                        }
                    });
                    // The short pause lets the clips added on the UI thread settle before the list
                    // is refreshed. Message 100 then opens the first clip's menu, if any, a second later.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            videoFragment.refreshList();
                            handler.sendEmptyMessageDelayed(REMOVE_VIDEO_MSG, 1000);
                        }
                    });
                }
            }
        });
    }

    private void restorePendingClips() {
        if (pendingVideoClips != null) {
            loadPendingVideoClips();
        }
    }

    private void onPlayIconClicked() {
        togglePlayback();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only non-down key events are forwarded, and only while the video page is showing. Normal
        // dispatch runs in every case.
        if (videoFragment != null && currentFragment == videoFragment) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                videoFragment.onKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Codes 5 and 6 show and hide the wait dialog. Code 97 carries a time as text, parsed
            // as a long and used on the totalDuration scale. Code 98 carries the export fraction
            // from onProgress.
            case 81:
                finish();
                break;
            case 5:
                progressDialog.show();
                break;
            case 6:
                progressDialog.hide();
                break;
            case REMOVE_VIDEO_MSG:
                if (videoFragment != null && videoFragment.getClips().size() > 0) {
                    videoFragment.removeClip(0);
                }
                break;
            case 97:
                long time = Long.valueOf(msg.obj.toString());
                seekBar.updateProgress(totalDuration, time);
                currentTimeView.setText(FormatUtils.formatDuration((int) (time / 1000)));
                break;
            case 98:
                float progv = (Float) msg.obj;
                exportDialog.setProgress(progv);
                break;
        }
    }

    @Override
    protected void onPreInit() {
        super.onPreInit();
        // A project name from a draft intent is kept; otherwise a timestamped name is made.
        if (projectName == null) {
            projectName = "clips-" + FormatUtils.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss");
        }
        titleLayout = findRelativeLayout(com.cyvetec.xpro.R.id.title_layout);
        previewLayout = findLinearLayout(com.cyvetec.xpro.R.id.activity_video_clip_preview_layout);
        playLayout = findLinearLayout(com.cyvetec.xpro.R.id.activity_video_clip_play_layout);
        editLayout = findLinearLayout(com.cyvetec.xpro.R.id.activity_video_clip_edit_layout);
        videoContainer = findRelativeLayout(com.cyvetec.xpro.R.id.activity_video_clip_magicmediacodecview_layout);
        titleView = findTextView(com.cyvetec.xpro.R.id.activity_video_clip_title_textview);
        titleView.setText(projectName);
        titleView.setVisibility(View.INVISIBLE);
        // Posting the call delays the window-top capture until the title bar has been laid out.
        titleLayout.post(new Runnable() {
            @Override
            public void run() {
                captureWindowTop();
            }
        });
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The swap makes screenWidth the short side whatever the current orientation, which the
        // landscape and portrait layouts depend on.
        if (screenWidth > screenHeight) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }
        seekBar = (VideoListThumbSeekBar) findViewById(com.cyvetec.xpro.R.id.activity_video_clip_seek_bar);
        seekBar.setSeekModel(DoubleSeekBar.SEEK_MODEL_SEEK_BAR);
        seekBar.setSeekBarSelectedDrawable(new ColorDrawable(0x44f5f507));
        seekBar.enabledDrawBounder(true);
        seekBar.setExpendTouchWidth(50);
        seekBar.setLeftDragButtonBg(getResources().getDrawable(com.cyvetec.xpro.R.drawable.seekbar_button_yellow_s));
        totalTimeView = findTextView(com.cyvetec.xpro.R.id.activity_video_clip_total_time_textview);
        currentTimeView = findTextView(com.cyvetec.xpro.R.id.activity_video_clip_current_time_textview);
        leftTab = bindTextView(com.cyvetec.xpro.R.id.activity_video_clipse_page_chose_textview_left);
        leftTab.setSelected(true);
        rightTab = bindTextView(com.cyvetec.xpro.R.id.activity_video_clipse_page_chose_textview_right);
        rightTab.setSelected(false);
        bindButton(com.cyvetec.xpro.R.id.back_button);
        bindButton(com.cyvetec.xpro.R.id.activity_video_clip_save_button);
        playIcon = bindImageView(com.cyvetec.xpro.R.id.activity_video_clip_play_icon);
        videoView = (MagicMediaCodecView) bindView(com.cyvetec.xpro.R.id.activity_video_clip_magicmediacodecview);
        // The preview starts out full width at 16:9, as in portrait.
        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
        videoParams.width = screenWidth;
        videoParams.height = videoParams.width * 9 / 16;
        View parent = (View) videoView.getParent();
        parent.getLayoutParams().height = videoParams.height;
        parent.getLayoutParams().width = screenWidth;
        progressDialog = new TransparentWaitDialog(this);
        progressDialog.setCancelable(false);
        // showVideoPage needs the views found above, so it comes last.
        showVideoPage();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        seekBar.setShouldReloadListener(new VideoListThumbSeekBar.ShouldReloadListener() {
            @Override
            public void onShouldReload() {
                reloadThumbnails(getResources().getDisplayMetrics().widthPixels / seekBar.getImageWidth());
            }
        });

        seekBar.setOnSeekBarChangeListener(new DoubleSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onSeekBarChanged(int type, float begin, float end) {
                // Only type 1 moves playback. Progress updates from the task are suppressed while
                // the user drags, so the two do not fight over the bar. Example: a begin of 0.3 on
                // a totalDuration of 20000 seeks to 6000.
                if (type == 1) {
                    if (exportTask != null) {
                        exportTask.setShowProgress(false);
                        exportTask.seekTo((long) (totalDuration * begin));
                    }
                    currentTimeView.setText(FormatUtils.formatDuration((int) (totalDuration * begin / 1000)));
                    if (audioFragment != null) {
                        audioFragment.updateProgress(begin);
                    }
                }
            }
        });
        seekBar.setOnTouchDragButtonListener(new DoubleSeekBar.OnTouchDragListener() {
            @Override
            public void onDragStarted(int which) {
            }

            @Override
            public void onDragReleased() {
                // Releasing the drag turns task progress back on and hides the play icon.
                if (exportTask != null) {
                    exportTask.setShowProgress(true);
                    dismissViewWithAnim(playIcon);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the fragment of the page now showing.
        if (audioFragment != null && currentFragment == audioFragment) {
            audioFragment.onActivityResult(requestCode, resultCode, data);
        } else if (videoFragment != null && currentFragment == videoFragment) {
            videoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // During an export, back plays a pulse on the progress dialog instead of leaving. During a
        // preview with the dialog open, back only closes the dialog.
        if (exportTask != null) {
            if (exportTask.isSaving()) {
                if (exportDialog != null && exportDialog.isShowing()) {
                    exportDialog.playPulseAnimation();
                    return;
                }
            } else {
                if (exportDialog != null && exportDialog.isShowing()) {
                    exportDialog.dismissWithAnimation();
                    return;
                }
            }
        }
        refreshClipData();
        // With no clip list, or an empty one in launch mode 2, the page closes without asking.
        if (clipItems == null || (clipItems.size() == 0 && initialModel == 2)) {
            finish();
            return;
        }
        saveDialog = new ActionSheetDialog(getString(com.cyvetec.xpro.R.string.save_to_drafts) + "?",
                null, getString(com.cyvetec.xpro.R.string.cancel), null,
                new String[]{getString(com.cyvetec.xpro.R.string.ok), getString(com.cyvetec.xpro.R.string.exit)}, this,
                ActionSheetDialog.DialogStyle.ActionSheet,
                new ActionSheetListener() {

                    @Override
                    public void onItemClick(Object sender, int which) {
                        if (which == 0) {
                            saveDialog.dismiss();
                            // An empty draft opened in mode 1 has its folder deleted. saveProject
                            // then finds no clips and only closes the page.
                            if (initialModel == 1 && (clipItems == null || clipItems.size() == 0)) {
                                StorageManager.getInstance().deleteRecursively(
                                        new File(StorageManager.getInstance().getDownloadFolder(), projectName));
                            }
                            saveProject(true);
                        } else if (which == 1) {
                            finish();
                        }
                    }

                });
        saveDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.cyvetec.xpro.R.id.back_button:
                onBackPressed();
                break;
            case com.cyvetec.xpro.R.id.activity_video_clip_magicmediacodecview:
                togglePlayback();
                break;
            case com.cyvetec.xpro.R.id.activity_video_clip_play_icon:
                onPlayIconClicked();
                break;
            case com.cyvetec.xpro.R.id.activity_video_clipse_page_chose_textview_left:
                showVideoPage();
                break;
            case com.cyvetec.xpro.R.id.activity_video_clipse_page_chose_textview_right:
                showAudioPage();
                break;
            case com.cyvetec.xpro.R.id.activity_video_clip_save_button:
                showExportOptions();
                break;
            default:
                break;
        }
    }

    private void showExportOptions() {
        // A running preview is stopped before the menu opens so that an export does not overlap
        // it.
        if (exportTask != null && exportTask.isPlaying()) {
            cancelExport();
        }
        refreshClipData();
        if (videoFragment.getClips() == null || videoFragment.getClips().size() < 1) {
            LogUtils.showToast(this, getString(com.cyvetec.xpro.R.string.please_add_video_first));
            videoFragment.startRipple();
        } else {
            actionSheet = new ActionSheetDialog(
                    null, null, getString(com.cyvetec.xpro.R.string.cancel),
                    null,
                    new String[]{
                            getString(com.cyvetec.xpro.R.string.fast),
                            getString(com.cyvetec.xpro.R.string.standard_definition),
                            getString(com.cyvetec.xpro.R.string.high_definition),
                            getString(com.cyvetec.xpro.R.string.save_to_drafts)
                    },
                    this,
                    ActionSheetDialog.DialogStyle.ActionSheet,
                    new ActionSheetListener() {
                        @Override
                        public void onItemClick(Object sender, int which) {
                            if (which == 0) {
                                exportVideo(2);
                            } else if (which == 1) {
                                exportVideo(1);
                            } else if (which == 2) {
                                exportVideo(0);
                            } else if (which == 3) {
                                saveProject(true);
                            }
                        }
                    });
            actionSheet.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The layout is switched only when the orientation field differs from the new
        // configuration, so repeated changes to the same orientation do nothing.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (orientation != 1) {
                switchToPortrait();
            }
        } else {
            if (orientation != 0) {
                switchToLandscape();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.cyvetec.xpro.R.layout.activity_video_clip_layout);
        // The holder receives this activity before any task is built, since exportVideo passes
        // export settings through the same holder.
        ContextHolder.getInstance().setContext(this);
        ContextHolder.getInstance().setActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            launchModel = intent.getIntExtra("clips_model", -1);
            initialModel = launchModel;
            if (launchModel < 0) {
                return;
            } else if (launchModel == 1) {
                pendingAudioClips = intent.getParcelableArrayListExtra("AUDIO_CLIP_FILES");
                pendingVideoClips = intent.getParcelableArrayListExtra("VIDEO_CLIP_FILES");
                projectName = intent.getStringExtra("project_name");
            } else {
                Bundle bundle = intent.getBundleExtra("intent_bundle");
                appVideos = bundle.getParcelableArrayList("app_file_play_video_list");
            }
        }
        onPreInit();
        onLoadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is cancelled so it does not deliver thumbnails to the seek bar after the
        // activity is gone.
        if (thumbLoader != null && thumbLoader.isRunning()) {
            thumbLoader.cancel();
        }
    }

    @Override
    protected void onPause() {
        ScreenKeeper.clearKeepScreenOn(this);
        // Leaving during an export deletes the partial file, and leaving during a preview cancels
        // it, so no task survives the pause.
        if (exportTask != null && exportTask.isSaving()) {
            deleteExportFile();
        }
        if (exportTask != null && exportTask.isPlaying()) {
            cancelExport();
        }
        videoView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenKeeper.keepScreenOn(this);
        videoView.onResume();
        // The landscape layout is applied if the device is in landscape or the layout already is,
        // so sizes are set again after a resume.
        if (orientation != 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchToLandscape();
        } else if (orientation == 0) {
            switchToLandscape();
        }


        // Launch data is applied last, after the fragment and layout are ready.
        applyLaunchModel();
    }

    private boolean replayDebugPlayback() {
        // This runs only while the static debug flag is on. It logs the replay, shows the count
        // stored in preferences and restarts playback. Because cancelExport leaves exportTask
        // null, togglePlayback builds a new task. Returning true stops onComplete from cancelling
        // again.
        if (ReplayDebugLogger.debugReplayEnabled) {
            if (debugLayout == null) {
                debugLayout = findRelativeLayout(com.cyvetec.xpro.R.id.debug_layout);
                debugLayout.setVisibility(View.VISIBLE);
                debugInfoView = findTextView(com.cyvetec.xpro.R.id.debug_info_textview);
            }
            ReplayDebugLogger.logReplay(ReplayDebugLogger.nextIndex, this, clipItems);
            int count = PrefsManager.getInstance(this).getInt("DEBUG_REPLAY_COUNT", 0);
            debugInfoView.setText("重复播放测试已经播放次数：" + count);
            cancelExport();
            togglePlayback();
            return true;
        }
        return false;
    }

    class OrientationListener implements SensorEventListener {
        VideoClipActivity activity;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * If the whole part of |values[1]| is between 81 and 99 the layout switches to portrait;
         * otherwise, if that of |values[2]| is, it switches to landscape. Example: values[1] =
         * -90.4 gives 90 and selects portrait. Any other reading leaves the layout unchanged.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            float vy = event.values[1];
            float vz = event.values[2];
            int my = (int) Math.abs(vy);
            int mz = (int) Math.abs(vz);
            if (my > 80 && my < 100) {
                if (activity.orientation != 1) {
                    activity.switchToPortrait();
                }
            } else if (mz > 80 && mz < 100) {
                if (activity.orientation != 0) {
                    activity.switchToLandscape();
                }
            }
        }
    }
}
