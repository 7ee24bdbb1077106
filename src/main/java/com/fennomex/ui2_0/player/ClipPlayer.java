/*
 * Builds a media-SDK preview or export job from edited clips, project audio and subtitles, and
 * drives its playback. loadProject or loadProjectMode clears the four shared lists (media, text,
 * audio, views). It fills them from the clip list first, so that the computed total duration can
 * place project audio and gate subtitles. startPlayback or exportVideo then wraps those lists in a
 * ProcessTask, run by a VideoProcessTask on a cached thread pool. exportTask holds that single
 * task: both start paths cancel the previous one, and play, pause, the seeks and isPlaying all act
 * on it, while task progress is stored and forwarded to a PlaybackCallback.
 */
package com.fennomex.ui2_0.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvetec.mediasdk.model.ProcessTask;
import com.cyvetec.mediasdk.psd.PsdAudio;
import com.cyvetec.mediasdk.psd.PsdImage;
import com.cyvetec.mediasdk.psd.PsdMedia;
import com.cyvetec.mediasdk.psd.PsdText;
import com.cyvetec.mediasdk.psd.PsdVideo;
import com.cyvetec.mediasdk.psd.PsdView;
import com.cyvetec.mediasdk.psd.ViewParam;
import com.cyvetec.mediasdk.util.ContextHolder;
import com.cyvetec.mediasdk.widget.MagicMediaCodecView;
import com.fennomex.View.SubtitleRichView;
import com.fennomex.ui2_0.bean.ClipAudio;
import com.fennomex.ui2_0.bean.ClipVideo;
import com.fennomex.ui2_0.bean.EditState;
import com.fennomex.ui2_0.bean.SubAudio;
import com.fennomex.ui2_0.bean.Subtitle;
import com.fennomex.video.VideoProcessTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 常用选项-基础剪辑播放器
 */
public class ClipPlayer {
    private Context context;
    private AudioManager audioManager;
    /**
     * Music-stream volume read once in the constructor.
     */
    private int volume;
    private MagicMediaCodecView codecView;
    /**
     * Timeline entries in play order; getClipStart and seekToClip sum their durations to turn a
     * clip index into a start time.
     */
    private List<PsdMedia> mediaList;
    private List<PsdText> textList;
    private List<PsdAudio> audioList;
    private List<PsdView> viewList;
    /**
     * Last progress fraction reported by the running task, from 0 to 1; resetLists sets it back to
     * 0 and resume seeks back to it.
     */
    private float progress;
    private PlaybackCallback listener;
    /**
     * Each VideoProcessTask is started on this pool through executeOnExecutor.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The one preview or export task; null before the first start and again after cancelExport or
     * completion.
     */
    private VideoProcessTask exportTask;

    /**
     * Receives the rich subtitle views made by createSubtitleView; resetLists empties it on
     * reload.
     */
    private ViewGroup container;
    /**
     * Timeline length as summed by buildVideoClips, in the clip-duration units the seek code
     * treats as milliseconds; -1 until a project is loaded.
     */
    private long duration = -1;

    public ClipPlayer(ViewGroup container, MagicMediaCodecView codecView, Context context) {
        this.container = container;
        this.codecView = codecView;
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//声音
    }

    private boolean looping = true;


    /**
     * Turns each clip into a PsdVideo or PsdImage in mediaList and adds the clip's own subtitles
     * and sub-audio at its place on the timeline. It then sets duration to the sum of the trimmed
     * lengths; a clip of any other type adds no media but still advances the timeline.
     */
    private void buildVideoClips(List<ClipVideo> videoClips, boolean matchCrop) {//数据集合
        int currentTime = 0;
        for (int i = 0; i < videoClips.size(); i++) {
            ClipVideo clipInfo = videoClips.get(i);
            if (clipInfo.clipType == ClipVideo.CLIP_TYPE_VIDEO) {// 视频片段
                long clipDuration = clipInfo.duration;

                // begin and end are fractions of the source length: duration 10000 with begin 0.2
                // and end 0.8 gives a video from 2000 to 8000.
                PsdVideo video = new PsdVideo(clipInfo.filePath,
                        (int) (clipDuration * clipInfo.begin),
                        (int) (clipDuration * clipInfo.end));
                video.speed = clipInfo.speed;
                video.filterID = clipInfo.filterId;
                // The first clip never gets a transition id; every later clip carries its own.
                if (i != 0) {
                    video.transferID = clipInfo.transferID;
                }
                // currentTime is this clip's start on the timeline, so its subtitles and sub-audio
                // are shifted by it.
                addSubtitles(videoClips.get(i), (long) currentTime);
                addSubAudios(videoClips.get(i), currentTime);

                video.setVolume(clipInfo.volume);
                ViewParam param = new ViewParam();
                param.brightness = clipInfo.brightness;
                param.contrast = clipInfo.contrast;
                param.exposure = clipInfo.exposure;
                param.hue = clipInfo.hue;
                param.saturation = clipInfo.saturation;
                param.sharpness = clipInfo.sharpness;
                // The crop is applied only when requested and well formed: left and top not
                // negative, right above left and bottom above top; otherwise no view rect is set.
                if (matchCrop &&
                        clipInfo.cropLeft >= 0 && clipInfo.cropRight > clipInfo.cropLeft &&
                        clipInfo.cropTop >= 0 && clipInfo.cropBottom > clipInfo.cropTop
                ) {
                    param.setViewRect(clipInfo.cropLeft, clipInfo.cropTop,
                            clipInfo.cropRight, clipInfo.cropBottom);
                }
                param.rotate = (int) clipInfo.cropRotation;
                video.setViewParam(param);
                mediaList.add(video);
            } else if (clipInfo.clipType == ClipVideo.CLIP_TYPE_IMAGE) {// 图片片段
                // The clip duration is passed straight to PsdImage with no begin/end trim, while
                // the timeline below still advances by (end - begin) * duration.
                PsdImage image = new PsdImage(clipInfo.filePath, clipInfo.duration);
                image.filterID = clipInfo.filterId;
                if (i != 0) {
                    image.transferID = clipInfo.transferID;
                }

                ViewParam param = new ViewParam();
                param.brightness = clipInfo.brightness;
                param.contrast = clipInfo.contrast;
                param.exposure = clipInfo.exposure;
                param.hue = clipInfo.hue;
                param.saturation = clipInfo.saturation;
                param.sharpness = clipInfo.sharpness;
                if (matchCrop &&
                        clipInfo.cropLeft >= 0 && clipInfo.cropRight > clipInfo.cropLeft &&
                        clipInfo.cropTop >= 0 && clipInfo.cropBottom > clipInfo.cropTop) {
                    param.setViewRect(clipInfo.cropLeft, clipInfo.cropTop,
                            clipInfo.cropRight, clipInfo.cropBottom);
                }
                param.rotate = (int) clipInfo.cropRotation;
                image.setViewParam(param);
                addSubtitles(videoClips.get(i), (long) currentTime);
                addSubAudios(videoClips.get(i), currentTime);
                mediaList.add(image);
            }
            // Advances by the trimmed length, not scaled by speed: the 10000-long clip trimmed 0.2
            // to 0.8 moves the next clip's start by 6000.
            currentTime = (int) (currentTime + (clipInfo.end - clipInfo.begin) * clipInfo.duration);
        }
        // An empty clip list leaves duration at 0, which makes addSubtitleList add no subtitles.
        duration = currentTime;
    }

    /**
     * Each subtitle's offset is its position plus the clip's timeline start: position 500 in a
     * clip starting at 6000 shows at 6500.
     */
    private void addSubtitles(ClipVideo videoClip, long currentTime) {//字幕设定
        if (textList == null) {
            textList = new ArrayList<>();
        }
        if (videoClip.subtitles != null) {
            for (int i = 0; i < videoClip.subtitles.size(); i++) {
                Subtitle subtitle = videoClip.subtitles.get(i);
                PsdText textInfo = new PsdText();
                textInfo.text = subtitle.bitmap;//bitmap
                textInfo.setOffset(subtitle.position + currentTime);
                textInfo.setDuration(subtitle.duration);
                textList.add(textInfo);
            }
        }
    }

    /**
     * Adds a clip's sub-audio tracks to audioList and skips any whose source file does not exist;
     * audioList must already exist, as resetLists ensures.
     */
    private void addSubAudios(ClipVideo videoClip, int currentTime) {//子音频设定

        if (videoClip.subAudios != null) {

            for (int i = 0; i < videoClip.subAudios.size(); i++) {
                SubAudio subAudio = videoClip.subAudios.get(i);
                File file = new File(subAudio.filePath);
                if (!file.exists())
                    continue;
                PsdAudio audioInfo = new PsdAudio();
                audioInfo.speed = (int) subAudio.speed;
                // start and end are fractions of the audio file's length, giving begin and end in
                // the file's own time.
                audioInfo.begin = (int) (subAudio.start * subAudio.duration);
                audioInfo.end = (int) (subAudio.end * subAudio.duration);

                // An in-clip start fraction below 1 is scaled by the clip's trimmed length: 0.5 of
                // a 10000 clip trimmed 0.2 to 0.8 starts 3000 after the clip start. A value of 1
                // or more pins the audio to the clip start, and either way stop is start plus the
                // selected length.
                if (subAudio.inVideoStart < 1) {
                    audioInfo.start = (int) (subAudio.inVideoStart * videoClip.duration * (videoClip.end - videoClip.begin)) + currentTime;
                    audioInfo.stop = audioInfo.start + audioInfo.end - audioInfo.begin;
                } else {
                    audioInfo.start = currentTime;
                    audioInfo.stop = audioInfo.start + audioInfo.end - audioInfo.begin;
                }

                if (subAudio.subFilePath != null && subAudio.subFilePath.length() > 5) {
                    // sub路径不为空，直接选用sub区域
                    audioInfo.url = subAudio.subFilePath;
                    // the cut file holds only the part from start to end: it is played from its own start
                    audioInfo.end -= audioInfo.begin;
                    // For example begin 2000 and end 5000 become 0 and 3000.
                    audioInfo.begin = 0;
                } else {
                    audioInfo.url = subAudio.filePath;
                }
                audioInfo.setVolume(subAudio.volume);
                audioList.add(audioInfo);
            }
        }
    }

    /**
     * A project-level subtitle: its position is already a timeline time, so no clip offset is
     * added.
     */
    private void addSubtitle(Subtitle subtitle) {
        PsdText textInfo = new PsdText();
        textInfo.text = subtitle.bitmap;
        textInfo.setOffset(subtitle.position);
        textInfo.setDuration(subtitle.duration);
        textList.add(textInfo);
    }

    private void addSubtitleView(Subtitle subtitle) {
        PsdView textView = createSubtitleView(subtitle);
        viewList.add(textView);
    }

    /**
     * 添加复杂的自定义字幕
     *
     * @param subtitle
     * @return
     */
    private PsdView createSubtitleView(Subtitle subtitle) {
        // The view is sized to a 16:9 box at screen width, and integer division rounds first:
        // width 1080 gives 1080 / 16 = 67, times 9 = 603 high.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = screenWidth / 16 * 9;
        SubtitleRichView subtitleView1 = new SubtitleRichView(context, subtitle);
        subtitleView1.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
        // The view is attached to the container; resetLists clears the container on the next
        // reload.
        container.addView(subtitleView1);
        PsdView textView = new PsdView();
        textView.setView(subtitleView1);
        textView.setDuration(subtitle.duration);
        textView.setOffset((int) subtitle.position);
        return textView;
    }

    /**
     * A subtitle with effectId 0 or below becomes a plain PsdText bitmap, and any positive id gets
     * a rich view. Nothing is added when duration is 0, that is when the loaded clip list gave no
     * timeline.
     */
    private void addSubtitleList(List<Subtitle> subtitleList) {
        if (subtitleList != null && duration != 0) {
            for (int i = 0; i < subtitleList.size(); i++) {
                Subtitle subtitle = subtitleList.get(i);
                if (subtitle.effectId <= 0) {
                    addSubtitle(subtitle);
                } else {
                    addSubtitleView(subtitle);
                }
            }
        }
    }

    /**
     * Adds project-wide audio tracks, placed against the whole timeline length absoluteDuration; a
     * track whose file does not exist is skipped.
     */
    private void addAudioClips(List<ClipAudio> sourceAudioList, long absoluteDuration) {


        if (sourceAudioList != null && sourceAudioList.size() > 0) {
            for (int i = 0; i < sourceAudioList.size(); i++) {
                ClipAudio audio = sourceAudioList.get(i);
                if (audio.filePath == null || audio.filePath.length() < 5) {
                    return;
                }
                File file = new File(audio.filePath);
                if (!file.exists()) {

                    continue;
                }
                PsdAudio audioInfo = new PsdAudio();

                audioInfo.speed = (int) audio.speed;
                audioInfo.begin = (int) (audio.start * audio.duration);
                audioInfo.end = (int) (audio.end * audio.duration);
                if (audio.inVideoStart < 1) {
                    // Here the fraction is of the whole timeline: 0.25 of a 60000 timeline starts
                    // the track at 15000.
                    audioInfo.start = (int) (audio.inVideoStart * absoluteDuration);
                    audioInfo.stop = audioInfo.start + audioInfo.end - audioInfo.begin;
                } else {
                    audioInfo.start = 0;
                    audioInfo.stop = audioInfo.start + audioInfo.end - audioInfo.begin;
                }
                if (audio.subFilePath != null && audio.subFilePath.length() > 5) {
                    // sub路径不为空，直接选用sub区域
                    audioInfo.url = audio.subFilePath;
                    // the cut file holds only the part from start to end: it is played from its own start
                    audioInfo.end -= audioInfo.begin;
                    audioInfo.begin = 0;
                } else {
                    audioInfo.url = audio.filePath;
                }
                audioInfo.setVolume(audio.volume);
                audioList.add(audioInfo);
            }
        }
    }

    /**
     * Empties all four lists, creating them on first use, and resets progress. The container's
     * views are removed only when viewList already existed, so rich subtitle views from a previous
     * load go together with their entries.
     */
    private void resetLists() {
        progress = 0f;
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        } else {
            mediaList.clear();
        }
        if (textList == null) {
            textList = new ArrayList<>();
        } else {
            textList.clear();
        }
        if (audioList == null) {
            audioList = new ArrayList<>();
        } else {
            audioList.clear();
        }
        if (viewList == null) {
            viewList = new ArrayList<>();
        } else {
            viewList.clear();
            container.removeAllViews();
        }
    }

    /**
     * 获取当前任务处理位置
     *
     * @param clipIndex
     * @return
     */
    public long getClipStart(int clipIndex) {
        // Sums the durations of the entries before clipIndex; mediaList must be loaded and
        // clipIndex no larger than its size.
        long currStartPos = 0;
        for (int i = 0; i < clipIndex; i++) {
            currStartPos += mediaList.get(i).duration;
        }
        return currStartPos;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Creates the task, seeks it when startMS is positive, starts it on the pool and then attaches
     * the callback. One callback serves both modes, and isExport decides whether progress goes to
     * onExportProgress or onProgress.
     */
    private void startExport(final com.cyvetec.mediasdk.model.ProcessTask processTask, final long startMS, final boolean isExport) {
        codecView.setVisibility(View.VISIBLE);
        exportTask = new VideoProcessTask(context, !isExport, isExport, processTask);
        if (startMS > 0) {
            if (exportTask != null) {//直接回复到存储的，不然是从zero开始
                exportTask.seekTo(startMS);//起始值
            }
        }
        // 执行播放或者执行导出
        exportTask.executeOnExecutor(executor);
        exportTask.setCallback(new VideoProcessTask.ProcessCallback() {
            @Override
            public void onProgress(int value) {//进度条
                // The task reports progress in thousandths: 250 becomes 0.25.
                float nf = value / 1000f;
                progress = nf;
                if (listener != null) {
                    if (isExport) {
                        listener.onExportProgress(nf);
                    } else {
                        listener.onProgress(nf);
                    }
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete(Uri uri) {
                // Completion clears exportTask and fires onStopped, so the next play() builds a
                // fresh task.
                cancelExport();
            }
        });
    }

    /**
     * progress is a fraction of duration: 0.25 of 60000 seeks to 15000. Nothing happens until a
     * task exists.
     */
    public void seekToProgress(float progress) {
        if (mediaList != null && exportTask != null) {
            long startMS = (long) (progress * duration);

            exportTask.seekTo(startMS);
            pauseExport();
        }
    }

    /**
     * 按位置播放
     *
     * @param clipIndex
     * @param offset
     */
    public void seekToClip(int clipIndex, long offset) {
        // Sums the lengths of the clips before clipIndex to find that clip's timeline start and
        // restarts playback there; an index outside 0 to size restarts from 0.
        long skipMS = 0;
        if (mediaList != null) {
            if (clipIndex >= 0 && clipIndex <= mediaList.size()) {
                for (int i = 0; i < clipIndex; i++) {
                    skipMS += mediaList.get(i).duration;
                }
                if (skipMS > offset) {
                    skipMS -= offset;
                }
                startPlayback(skipMS);
            } else {
                startPlayback(0);
            }
        }
    }

    /**
     * 暂停状态下播放定位
     *
     * @param startMS
     */
    public void seekTo(long startMS) {
        // startPlayback may leave exportTask null when mediaList is null, and then the seek below
        // is skipped.
        if (exportTask == null) {
            startPlayback(startMS);
        }
        if (exportTask != null) {
            exportTask.seekTo(startMS);
        }
        // Every seek ends paused, including one on a task just created above.
        pause();
    }

    public void setPlaybackCallback(PlaybackCallback listener) {
        this.listener = listener;
    }

    /**
     * setLooping
     * if want to stop looping
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (exportTask != null) {
            exportTask.setAudioEnabled(looping);
        }
    }

    /**
     * 加载项目
     *
     * @param videoClips
     * @param sourceAudioList
     * @param subtitleList
     */
    public void loadProject(List<ClipVideo> videoClips, List<ClipAudio> sourceAudioList, List<Subtitle> subtitleList) {
        // A running task is cancelled before the lists it reads are cleared and rebuilt.
        if (isPlaying()) {
            cancelExport();
        }
        resetLists();
        // The clips must be built first: they set duration, which addAudioClips uses to place
        // tracks and addSubtitleList checks.
        buildVideoClips(videoClips, true);
        addAudioClips(sourceAudioList, duration);
        addSubtitleList(subtitleList);
    }

    /**
     * @param videoClips
     * @param sourceAudioList
     * @param subtitleList
     * @param matchCrop       是否应用剪裁区域
     */
    public void loadProjectMode(List<ClipVideo> videoClips, List<ClipAudio> sourceAudioList, List<Subtitle> subtitleList, boolean matchCrop) {
        if (isPlaying()) {
            cancelExport();
        }
        resetLists();
        // Unlike loadProject, matchCrop decides here whether clip crop rectangles are applied.
        buildVideoClips(videoClips, matchCrop);
        addAudioClips(sourceAudioList, duration);
        addSubtitleList(subtitleList);
    }

    /**
     * 按当前进度定位并暂停
     */
    public void resume() {
        // Restores the stored progress as a paused position; does nothing unless a project with at
        // least one clip is loaded.
        if (mediaList != null) {
            if (mediaList.size() > 0) {
                seekAndPause(progress);
            }
        }
    }

    /**
     * 定位并且暂停
     *
     * @param progress
     */
    public void seekAndPause(float progress) {
        // Without a task, a fresh one is started at 0 and paused, then seeked below; if none could
        // be made because no project is loaded, the method returns.
        if (mediaList == null || exportTask == null) {
            startPlayback(0);
            pause();
        }
        if (exportTask == null) {
            return;
        }
        long startMS = (long) (progress * duration);

        exportTask.seekTo(startMS);
        pauseExport();
        pause();
    }

    private void pauseExport() {
        // Requires exportTask to be non-null; both callers check it first.
        exportTask.setShowProgress(true);
    }

    /**
     * 重新播放视频
     */
    public void startPlayback(long seekTo) {
        // Any existing task is cancelled first, which fires onStopped; nothing new starts when no
        // project has been loaded.
        cancelExport();
        if (mediaList != null) {
            com.cyvetec.mediasdk.model.ProcessTask previewTask = new com.cyvetec.mediasdk.model.ProcessTask();
            previewTask.setMedia(mediaList);
            previewTask.setPSDAudio(audioList);
            previewTask.setPSDText(textList);
            previewTask.setPSDView(viewList);
            // Previews get the theme id only while EditState.enabled is on, whereas exportVideo
            // always sets it.
            if (EditState.enabled) {
                previewTask.setThemeId(String.valueOf(EditState.position));//添加位
            }
            startExport(previewTask, seekTo, false);
        }
    }

    /**
     * 播放
     */
    public void play() {//播放视频
        // With no task, playback is built and started from 0, which does not fire onPlayStarted;
        // otherwise the existing task is resumed and the listener told.
        if (exportTask == null) {
            startPlayback(0);
        } else {
            exportTask.resume();
            if (listener != null) {
                listener.onPlayStarted();
            }
        }
    }

    public void exportVideo(int videoWidth, int videoHeight, String exportPath) {//导出
        cancelExport();
        if (mediaList != null) {
            com.cyvetec.mediasdk.model.ProcessTask task = new com.cyvetec.mediasdk.model.ProcessTask();
            task.setMedia(mediaList);
            task.setPSDAudio(audioList);
            task.setPSDText(textList);
            task.setPSDView(viewList);
            task.setThemeId(String.valueOf(EditState.position));
            // Output size and path are stored in the shared ContextHolder before startExport runs.
            ContextHolder.getInstance().setExportParam(videoWidth, videoHeight, exportPath);
            startExport(task, 0, true);
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // onPaused fires only when the task was playing, so repeated pauses notify once.
        if (exportTask != null) {
            if (exportTask.isPlaying()) {
                exportTask.pause();

                if (listener != null) {
                    listener.onPaused();
                }
            }
        }
    }

    /**
     * 是否有播放视频
     *
     * @return
     */
    public boolean isPlaying() {
        if (exportTask == null) {
            return false;
        } else {
            return exportTask.isPlaying();
        }
    }

    public boolean isEmpty() {
        return mediaList == null || mediaList.size() == 0;
    }

    /**
     * Cancels and drops the task and fires onStopped; with no task nothing happens and no callback
     * fires. Both start paths call this first, so exportTask only ever refers to the newest task.
     */
    public void cancelExport() {
        if (exportTask != null) {
            exportTask.cancel(false);//取消
            exportTask = null;

            if (listener != null) {
                listener.onStopped();
            }
        }
    }


    /**
     * Sets the system music-stream volume, fetching AudioManager again if it is missing.
     */
    public void setVolume(int newSysVolume) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newSysVolume, -100);

        System.out.println(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+"???????????????????????????");
    }

}
