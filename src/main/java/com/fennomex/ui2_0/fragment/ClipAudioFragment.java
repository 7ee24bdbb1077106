/*
 * Runs an audio-editing timeline under a video: a strip of video-frame and image thumbnails, a
 * block view, a seek bar and three audio tracks, where tracks 1 and 2 take files chosen in a music
 * selector and track 3 takes recordings. Clip positions are stored as fractions of the total video
 * duration, so 1 marks the video end, and each trackNLength field holds the furthest clip end on
 * its track. The add buttons start selector, recorder or editor activities, and onActivityResult
 * turns their results into clips and redraws the tracks, either directly or through handler
 * messages. A width change in any view is pushed to all the others so the strip, tracks and seek
 * bar stay aligned. A listener is told when the clip lists change, or asked to refresh when
 * videoDuration is still zero.
 */
package com.fennomex.ui2_0.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.View.BlockView;
import com.fennomex.View.DoubleSeekBar;
import com.fennomex.View.ImageBlockListView;
import com.fennomex.View.SeekView;
import com.fennomex.View.TrackView;
import com.fennomex.View.model.PreviewItem;
import com.fennomex.View.preview.ImageThumbnailTask;
import com.fennomex.View.preview.VideoFrameTask;
import com.fennomex.activity.MusicEditActivity;
import com.fennomex.activity.MusicSelectorActivity;
import com.fennomex.activity.RecordActivity;
import com.fennomex.adapter.loader.DrawableTask;
import com.fennomex.adapter.node.AudioClipNode;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;
import com.fennomex.ui2_0.bean.ClipVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Clip lists and their track views must be changed together: the views are handed the same list
 * objects through setTrackList, and the lengths are derived from the lists.
 */
public class ClipAudioFragment extends TNormalFragment {

    private BlockView blockView = null;
    /**
     * Thumbnail strip for the video clips; its blocks are built in the same order as videoClips,
     * and loadBlockImages relies on that order.
     */
    private ImageBlockListView imageBlockList = null;
    private TrackView track1View = null;
    private TrackView track2View = null;
    private TrackView track3View = null;


    private List<ClipVideo> videoClips = null;
    /**
     * One preview block per entry of videoClips, at the same index.
     */
    private List<PreviewItem> imageBlocks = null;
    private List<AudioClipNode> track3Clips = new ArrayList<>();
    private List<AudioClipNode> track1Clips = new ArrayList<>();
    private List<AudioClipNode> track2Clips = new ArrayList<>();


    /**
     * End of the furthest clip on track 1, as a fraction of the video; a value of 1 or more makes
     * onClick refuse new clips on this track.
     */
    private float track1Length = 0;
    private float track2Length = 0;
    private float track3Length = 0;
    /**
     * Total video length, in the same unit as the clip durations it divides; zero means no video
     * is known yet, and adding clips then asks the listener for a refresh.
     */
    private long videoDuration;


    /**
     * Set by a track's onBlockSelected and read later, when the editor returns, by
     * removeSelectedClip, shiftClipsAfter and applyEditedClip.
     */
    private AudioClipNode selectedClip;
    /**
     * Track number 1 to 3 that selectedClip belongs to; it picks which list removal and
     * re-insertion act on.
     */
    private int selectedTrack;
    private TransparentWaitDialog loadingDialog = null;
    private SeekView seekView = null;
    private boolean pendingUpdate = false;
    private TextView timeTextView = null;
    private boolean isReady = false;
    /**
     * Divisor applied to every clip position on each refreshTracks call; onActivityResult resets
     * it to 1 before an edit result, so the repeated refreshes there leave positions unchanged.
     */
    private float timeScale = 1;
    //提示超出视频长度的对话框
    private ActionSheetDialog messageDialog = null;
    /**
     * When set, onResume rebuilds the thumbnails and tracks once, then clears it.
     */
    private boolean resumeRefresh = false;

    /**
     * True from a touch-down that seekView accepts until the finger lifts; only then do move
     * events shift the seek bar.
     */
    boolean isDragging = false;

    //播放时间滚轴动
    public interface SeekProgressListener {
        /**
         * timeRatio is seekView's progress, the played fraction of the video, sent on each
         * accepted drag step.
         */
        void onSeek(float timeRatio);
    }

    //通知音频列表发生变化
    public interface AudioClipListChangedListener {
        /**
         * Called after clips are added, moved, edited or removed, and when a selector returns
         * without data.
         */
        void onAudioChanged();

        /**
         * Requested when videoDuration is zero before a clip is added or a picker is opened, and
         * when the fragment resumes with resumeRefresh set.
         */
        void onRefreshRequested();
    }

    private AudioClipListChangedListener audioListListener = null;
    private SeekProgressListener seekListener = null;


    @Override
    protected void initViews() {
        // The views are looked up here, so initListeners must run after this method to have
        // non-null views.
        loadingDialog = new TransparentWaitDialog(getActivity());
        blockView = (BlockView) findView(R.id.fragment_music_edit_blockview);
        imageBlockList = (ImageBlockListView) findView(R.id.fragment_music_edit_image_list_seek_bar);
        imageBlockList.setEditAbled(false);
        imageBlockList.setBlockList(null);
        track1View = (TrackView) findView(R.id.fragment_music_edit_track_view_1);
        track2View = (TrackView) findView(R.id.fragment_music_edit_track_view_2);
        track3View = (TrackView) findView(R.id.fragment_music_edit_track_view_3);
        seekView = (SeekView) findView(R.id.fragment_music_edit_seekview);
        // Each add button is registered for clicks; onClick tells them apart by id.
        findClickableView(R.id.fragment_music_edit_add_music_button_1);
        //从本地添加音频
        findClickableView(R.id.fragment_music_edit_add_music_button_2);
        //从录音添加音频
        findClickableView(R.id.fragment_music_edit_add_music_button_3);
        timeTextView = findTextView(R.id.fragment_audio_fragment_time_textview);
        super.initViews();
    }

    @Override
    protected void initListeners() {
        // Each width listener copies the new width to every other view except its source; the
        // block view and thumbnail strip also reload thumbnails, because frame counts depend on
        // width.
        blockView.setOnViewWidthChangeListener(new BlockView.OnViewWidthChangeListener() {
            @Override
            public void onWidthChanged(float width) {
                track1View.setWidth(width);
                track2View.setWidth(width);
                imageBlockList.setWidth(width);
                track3View.setWidth(width);
                seekView.setViewWidth(width);
                loadBlockImages();
            }
        });
        imageBlockList.setOnWidthChangeListener(new DoubleSeekBar.OnWidthChangeListener() {
            @Override
            public void onWidthChanged(float width) {
                blockView.setWidth(width);
                track1View.setWidth(width);
                track2View.setWidth(width);
                track3View.setWidth(width);
                seekView.setViewWidth(width);
                loadBlockImages();
            }
        });
        // Track width changes only resize the other views; thumbnails are not reloaded here.
        track1View.setOnViewWidthChangListener(new TrackView.OnViewWidthChangeListener() {
            @Override
            public void onWidthChanged(float width) {
                blockView.setWidth(width);
                track2View.setWidth(width);
                imageBlockList.setWidth(width);
                track3View.setWidth(width);
                seekView.setViewWidth(width);
            }
        });
        track2View.setOnViewWidthChangListener(new TrackView.OnViewWidthChangeListener() {
            @Override
            public void onWidthChanged(float width) {
                blockView.setWidth(width);
                track1View.setWidth(width);
                imageBlockList.setWidth(width);
                track3View.setWidth(width);
                seekView.setViewWidth(width);
            }
        });
        track3View.setOnViewWidthChangListener(new TrackView.OnViewWidthChangeListener() {
            @Override
            public void onWidthChanged(float width) {
                blockView.setWidth(width);
                track1View.setWidth(width);
                track2View.setWidth(width);
                imageBlockList.setWidth(width);
                seekView.setViewWidth(width);
            }
        });
        track1View.setOnTouchBlockListener(new TrackView.OnTouchBlockListener() {
            @Override
            public void onBlockSelected(AudioClipNode node) {
                selectedTrack = 1;
                selectedClip = node;
                editAudioClip(1, selectedClip);
            }

            @Override
            public void onBlockDragged(AudioClipNode node) {
                if (audioListListener != null) {
                    audioListListener.onAudioChanged();
                }
                track1Length = 0;
                for (int i = 0; i < track1Clips.size(); i++) {
                    if (track1Clips.get(i).inVideoEnd > track1Length) {
                        track1Length = track1Clips.get(i).inVideoEnd;
                    }
                }
                if (track1Length > 1) {
                    track1Length = 1;
                }
            }
        });

        track2View.setOnTouchBlockListener(new TrackView.OnTouchBlockListener() {
            @Override
            public void onBlockSelected(AudioClipNode node) {
                selectedTrack = 2;
                selectedClip = node;
                editAudioClip(2, selectedClip);
            }

            @Override
            public void onBlockDragged(AudioClipNode node) {
                if (audioListListener != null) {
                    audioListListener.onAudioChanged();
                }
                track2Length = 0;
                for (int i = 0; i < track2Clips.size(); i++) {
                    if (track2Clips.get(i).inVideoEnd > track2Length) {
                        track2Length = track2Clips.get(i).inVideoEnd;
                    }
                }
                if (track2Length > 1) {
                    track2Length = 1;
                }
            }
        });

        track3View.setOnTouchBlockListener(new TrackView.OnTouchBlockListener() {
            @Override
            public void onBlockSelected(AudioClipNode node) {
                if (audioListListener != null) {
                    audioListListener.onAudioChanged();
                }
                selectedTrack = 3;
                selectedClip = node;
                editAudioClip(3, selectedClip);
            }

            @Override
            public void onBlockDragged(AudioClipNode node) {
                if (audioListListener != null) {
                    audioListListener.onAudioChanged();
                }
                track3Length = 0;
                for (int i = 0; i < track3Clips.size(); i++) {
                    if (track3Clips.get(i).inVideoEnd > track3Length) {
                        track3Length = track3Clips.get(i).inVideoEnd;
                    }
                }
                if (track3Length > 1) {
                    track3Length = 1;
                }
            }
        });


        // Last touch position; it is updated after each accepted move, so doMove always gets the
        // step since the previous event, not the total drag distance.
        final Point downPoint = new Point();
        seekView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Whether dragging starts is left to seekView.readyToMove; a touch it
                        // rejects never moves the seek bar.
                        if (seekView.readyToMove(event)) {
                            isDragging = true;
                        }
                        downPoint.x = (int) event.getX();
                        downPoint.y = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves under 2 pixels on both axes are ignored, which filters jitter; the
                        // reference point is not updated then, so small moves add up until they
                        // pass the threshold.
                        if ((Math.abs(downPoint.x - event.getX()) >= 2 || Math.abs(downPoint.y - event.getY()) >= 2) && isDragging) {
                            int moveX = (int) event.getX() - downPoint.x;
                            seekView.doMove(moveX);
                            downPoint.y = (int) event.getY();
                            downPoint.x = (int) event.getX();
                            if (timeTextView.getVisibility() != View.VISIBLE) {
                                timeTextView.setVisibility(View.VISIBLE);
                            }
                            // Shows the time at the seek position: for example progress 0.25 with
                            // videoDuration 40000 passes 10000 to formatTenths.
                            timeTextView.setText(FormatUtils.formatTenths((int) (seekView.getProgress() * videoDuration)));
                            if (seekListener != null) {
                                seekListener.onSeek(seekView.getProgress());
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        // Hides the time label one second after release, through message 5 in
                        // handleMessage.
                        handler.sendEmptyMessageDelayed(5, 1000);
                    default:
                        break;
                }
                // The event is consumed only while a drag is in progress.
                return isDragging;
            }
        });
        blockView.setOnViewMoveListener(new BlockView.OnViewMoveListener() {
            @Override
            public void onViewMoved(float width) {
                // Scrolling the block view moves the seek bar by the same horizontal amount.
                seekView.moveByX(width);
            }
        });
    }

    private void startMusicPicker(int track) {
        // The refresh request comes first and videoDuration is read again afterwards, so a
        // listener that sets the duration during the call lets the picker open.
        if (videoDuration == 0 && audioListListener != null) {
            audioListListener.onRefreshRequested();
        }
        if (videoDuration == 0) {
            LogUtils.showToast(getContext(),getString(R.string.please_add_video_first));
        } else {
            // Remembers the target track, because the result for request 258 does not carry it;
            // onActivityResult uses it to choose track 1 or 2.
            addType = track;
            Intent intent = new Intent(getActivity(), MusicSelectorActivity.class);
            getActivity().startActivityForResult(intent, 258);
        }
    }

    private void editAudioClip(int addType, AudioClipNode node) {
        Intent intent = new Intent(getActivity(), MusicEditActivity.class);
        // The clip and its waveform are passed to the editor; it returns them under the same keys,
        // or no clip when the clip is to be deleted.
        intent.putExtra("audio_edit_node", node);
        intent.putExtra("RECORD_FILE_WAVE_LIST", node.waveList);
        getActivity().startActivityForResult(intent, 259);
    }

    /**
     * Track (1 or 2) that the pending music selector result is added to.
     */
    private int addType;

    private void addRecordedClip(AudioClipNode node) {
        if (videoDuration == 0 && audioListListener != null) {
            audioListListener.onRefreshRequested();
        }
        // Recordings are appended after the last clip on track 3. For example, a track length of
        // 0.25, a 3000 duration and a videoDuration of 12000 give an end of 0.25 + 0.25 = 0.5.
        node.inVideoStart = track3Length;
        //设置结束时间
        if (videoDuration == 0) {
            // With no known video length the clip is set to end at the video end, which avoids
            // dividing by zero.
            node.inVideoEnd = 1;
        } else {
            node.inVideoEnd = track3Length + node.duration / (float) videoDuration;//视频总长度
        }
        // The track length is not capped at 1 here, so a long recording can push it past the end;
        // onClick then refuses further recordings.
        track3Length = node.inVideoEnd;
        track3Clips.add(node);
        track3View.addBlock(node);
        if (audioListListener != null) {
            audioListListener.onAudioChanged();
        }
    }

    //保存音频编辑改变的数据
    private void applyEditedClip(AudioClipNode node, double[] waveData) {
        // The old version is removed without closing the gap, because the edited clip returns at
        // the same inVideoStart.
        removeSelectedClip(false);
        node.waveList = waveData;
        // start and end are the used fraction of the source audio. For example, a duration of
        // 10000 with start 0.2, end 0.7, inVideoStart 0.1 and a videoDuration of 20000 gives 0.1 +
        // 5000/20000 = 0.35.
        node.inVideoEnd = node.inVideoStart + ((float) node.duration * (node.end - node.start)) / videoDuration;
        if (selectedTrack == 1) {
            track1Clips.add(node);
        } else if (selectedTrack == 2) {
            track2Clips.add(node);
        } else if (selectedTrack == 3) {
            track3Clips.add(node);
        }
        // refreshTracks re-renders every track, recomputes the lengths and asks to trim if a clip
        // now starts past the video end.
        refreshTracks();
    }

    private void addAudioFile(String path) {

        if (videoDuration == 0 && audioListListener != null) {
            audioListListener.onRefreshRequested();
        }
        // A new file is used in full (start 0, end 1) and placed right after the last clip on
        // track 2.
        AudioClipNode node = new AudioClipNode();
        node.filePath = path;
        node.duration = VideoUtils.getDuration(path, getActivity());
        node.start = 0;
        node.end = 1;
        node.audioType = 2;
        node.inVideoStart = track2Length;
        if (videoDuration == 0) {
            node.inVideoEnd = 1;
        } else {
            node.inVideoEnd = track2Length + (float) node.duration / videoDuration;//视频的总长度
        }
        track2Length = node.inVideoEnd;
        track2Clips.add(node);
        // Track 2 is redrawn through message 3 rather than directly.
        handler.sendEmptyMessage(3);
        if (audioListListener != null) {
            audioListListener.onAudioChanged();
        }

    }


    //删除轨道后面的音频时间向前移动
    private void shiftClipsAfter(List<AudioClipNode> clips) {
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).inVideoStart > selectedClip.inVideoStart) {
                clips.get(i).inVideoStart -= (selectedClip.inVideoEnd - selectedClip.inVideoStart);
                clips.get(i).inVideoEnd -= (selectedClip.inVideoEnd - selectedClip.inVideoStart);
            }
        }
    }

    private void addMusicClip(String musicPath) {
        if (videoDuration == 0 && audioListListener != null) {
            audioListListener.onRefreshRequested();
        }
        AudioClipNode node = new AudioClipNode();
        node.filePath = musicPath;
        node.duration = VideoUtils.getDuration(musicPath, getActivity());
        node.start = 0;
        node.end = 1;
        node.audioType = 1;
        node.inVideoStart = track1Length;
        // The same placement as on track 2, written as one expression; a zero videoDuration again
        // gives a span of 1 instead of a division.
        node.inVideoEnd = track1Length + (videoDuration == 0 ? 1 : ((float) node.duration / (float) videoDuration));
        track1Length = node.inVideoEnd;
        track1Clips.add(node);
        // Track 1 is redrawn through message 2.
        handler.sendEmptyMessage(2);
        if (audioListListener != null) {
            audioListListener.onAudioChanged();
        }

    }

    /**
     * Rebuilds all three tracks from their lists. Each position is divided by timeScale, so a
     * timeScale of 0.5 moves a clip at 0.6 to 1.2; the lengths become the largest ends and are not
     * capped; any clip starting at or past 1 triggers the trim dialog.
     */
    private void refreshTracks() {
        track1Length = 0;
        track2Length = 0;
        track3Length = 0;
        // The views are cleared before the positions change and are given the lists again once
        // each track is rescaled.
        track1View.setTrackList(null);
        track2View.setTrackList(null);
        track3View.setTrackList(null);
        boolean needCut = false;

        //轨道1:背景音乐
        for (int i = 0; i < track1Clips.size(); i++) {
            track1Clips.get(i).inVideoStart /= timeScale;
            if (track1Clips.get(i).inVideoStart>=1){
                needCut = true;
            }
            track1Clips.get(i).inVideoEnd /= timeScale;
            if (track1Clips.get(i).inVideoEnd > track1Length) {
                track1Length = track1Clips.get(i).inVideoEnd;
            }
        }
        track1View.setTrackList(track1Clips);
        //轨道2:背景音乐
        for (int i = 0; i < track2Clips.size(); i++) {
            track2Clips.get(i).inVideoStart /= timeScale;
            if (track2Clips.get(i).inVideoStart>=1){
                needCut = true;
            }
            track2Clips.get(i).inVideoEnd /= timeScale;
            if (track2Clips.get(i).inVideoEnd > track2Length) {
                track2Length = track2Clips.get(i).inVideoEnd;
            }
        }
        track2View.setTrackList(track2Clips);

        //轨道3:录制音频
        for (int i = 0; i < track3Clips.size(); i++) {
            track3Clips.get(i).inVideoStart /= timeScale;
            if (track3Clips.get(i).inVideoStart>=1){
                needCut = true;
            }
            track3Clips.get(i).inVideoEnd /= timeScale;
            if (track3Clips.get(i).inVideoEnd > track3Length) {
                track3Length = track3Clips.get(i).inVideoEnd;
            }
        }
        track3View.setTrackList(track3Clips);
        //需要裁剪
        if (needCut){
            confirmTrimOutOfRange();
        }
    }

    //超出视频部分,弹框确认
    private void confirmTrimOutOfRange() {
        // Choice 0 is the OK entry and trims the clips; Cancel keeps every clip as it is.
        messageDialog = new ActionSheetDialog(
                getString(R.string.remove_the_audio_beyond_the_length),
                null, null, null, new String[]{getString(R.string.ok), getString(R.string.cancel)}, getContext(),
                ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
            @Override
            public void onItemClick(Object actionSheet, int which) {
                if (which == 0) {
                    //移除超出的部分
                    trimClipsBeyondEnd();
                }
            }
        });
        messageDialog.show();
    }

    //移除超出视频长度的音频
    private void trimClipsBeyondEnd() {
        // A copy is iterated so that removing from the real list does not shift the indexes being
        // walked.
        List<AudioClipNode> list = new ArrayList<>();
        list.addAll(track1Clips);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).inVideoStart >= 1) {
                track1Clips.remove(list.get(i));
            }
        }
        track1View.setTrackList(track1Clips);
        track1Length = 0;
        for (int i = 0; i < track1Clips.size(); i++) {
            if (track1Clips.get(i).inVideoEnd > track1Length) {
                track1Length = track1Clips.get(i).inVideoEnd;
            }
        }
        if (track1Length > 1) {
            track1Length = 1;
        }
        list.clear();
        list.addAll(track2Clips);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).inVideoStart >= 1) {
                track2Clips.remove(list.get(i));
            }
        }
        track2View.setTrackList(track2Clips);
        track2Length = 0;
        for (int i = 0; i < track2Clips.size(); i++) {
            if (track2Clips.get(i).inVideoEnd > track2Length) {
                track2Length = track2Clips.get(i).inVideoEnd;
            }
        }
        if (track2Length > 1) {
            track2Length = 1;
        }
        list.clear();
        list.addAll(track3Clips);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).inVideoStart >= 1) {
                track3Clips.remove(list.get(i));
            }
        }
        track3View.setTrackList(track3Clips);
        track3Length = 0;
        for (int i = 0; i < track3Clips.size(); i++) {
            if (track3Clips.get(i).inVideoEnd > track3Length) {
                track3Length = track3Clips.get(i).inVideoEnd;
            }
        }
        if (track3Length > 1) {
            track3Length = 1;
        }
    }



    private void reloadImageBlocks() {
        // Only rebuilds when a resume refresh is pending.
        if (resumeRefresh) {
            imageBlocks = buildImageBlocks();
            imageBlockList.setBlockList(imageBlocks);
        }
    }

    /**
     * Stops any thumbnail loading still running; it is called when the fragment is destroyed.
     */
    private void cancelImageTasks() {
        if (imageBlocks != null && imageBlocks.size() > 0) {
            for (int i = 0; i < imageBlocks.size(); i++) {
                if (imageBlocks.get(i).loader != null) {
                    imageBlocks.get(i).loader.cancel();
                }
            }
        }
    }

    private void loadBlockImages() {
        // Called after width changes: each block's pending load is cancelled and restarted with a
        // frame count that fits its new width.
        if (imageBlocks != null) {
            for (int i = 0; i < imageBlocks.size(); i++) {
                final PreviewItem item = imageBlocks.get(i);
                if (item.loader != null) {
                    item.loader.cancel();
                }
                float totalWidth = imageBlockList.getViewWidth();
                // For example, a block spanning 0.2 to 0.5 of a 1000-pixel strip is 300 pixels
                // wide; with 60-pixel images, 5 frames are requested.
                float blockWidth = (item.endRatio - item.startRatio) * totalWidth;
                //显示视频帧
                if (item.clipType == ClipVideo.CLIP_TYPE_VIDEO) {
                    // videoClips is indexed with the block's index, which holds because
                    // buildImageBlocks creates one block per clip in order.
                    item.loader = new VideoFrameTask(videoClips.get(i).begin, videoClips.get(i).end);
                    item.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoClips.get(i).filePath, String.valueOf((int) (blockWidth / imageBlockList.getImageWidth())));

                    item.loader.setListener(new DrawableTask.Listener() {
                        @Override
                        public void onResult(Object result) {

                        }

                        @Override
                        public void onDrawablesLoaded(List<Drawable> drawables) {
                            item.drawables = drawables;
                            // Loaded images are stored on the block, and message 1 has
                            // handleMessage redraw the strip.
                            handler.sendEmptyMessage(1);
                        }
                    });
                } else if (item.clipType == ClipVideo.CLIP_TYPE_IMAGE) {
                    item.loader = new ImageThumbnailTask(item.filePath);
                    item.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    item.loader.setListener(new DrawableTask.Listener() {
                        @Override
                        public void onResult(Object result) {

                        }

                        @Override
                        public void onDrawablesLoaded(List<Drawable> drawables) {
                            item.drawables = drawables;
                            handler.sendEmptyMessage(1);
                        }
                    });
                }
            }
        }
    }

    /**
     * Lays the video clips end to end as fractions of videoDuration and starts loading thumbnails
     * for each; returns null, and clears the strip, when there are no clips.
     */
    private List<PreviewItem> buildImageBlocks() {
        List<PreviewItem> list = null;
        if (videoClips != null && videoClips.size() >= 1) {
            imageBlockList.setBackgroundColor(0);
            list = new ArrayList<PreviewItem>();
            float startRatio = 0;
            for (int i = 0; i < videoClips.size(); i++) {
                PreviewItem t = new PreviewItem();
                float tt = videoClips.get(i).duration;
                // Only the trimmed part of the clip counts: a 16000 duration with begin 0.25 and
                // end 1 gives 12000.
                t.duration = (int) (tt * (videoClips.get(i).end - videoClips.get(i).begin));
                t.startRatio = startRatio;
                // Blocks follow each other. For example, with a videoDuration of 20000, a 10000
                // clip spans 0 to 0.5, and a 12000 clip after it would reach 1.1 and is cut to 1.
                t.endRatio = t.duration / (float) videoDuration + startRatio;
                if (t.endRatio > 1) {
                    t.endRatio = 1;
                }
                t.clipType = videoClips.get(i).clipType;
                t.filePath = videoClips.get(i).filePath;
                startRatio = t.endRatio;
                int viewWidth = imageBlockList.getViewWidth();
                // Before layout the strip reports width 0, so the screen width is used for the
                // frame count instead.
                if (viewWidth == 0) {
                    viewWidth = getResources().getDisplayMetrics().widthPixels;
                }
                float frameCount = viewWidth * (t.endRatio - t.startRatio);
                frameCount /= imageBlockList.getImageWidth();
                int frameCountInt = (int) frameCount;
                // Rounds the frame count half up: 9.6 gives 10, while 9.5 gives 9.
                if (frameCount - frameCountInt > 0.5) {
                    frameCountInt++;
                }
                if (videoClips.get(i).clipType == ClipVideo.CLIP_TYPE_VIDEO) {//视频
                    if (t.drawables == null || t.drawables.size() < frameCountInt) {
                        t.loader = new VideoFrameTask(videoClips.get(i).begin, videoClips.get(i).end);
                        t.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoClips.get(i).filePath, String.valueOf(frameCountInt));
                        t.loader.setListener(new DrawableTask.Listener() {
                            @Override
                            public void onResult(Object result) {

                            }

                            @Override
                            public void onDrawablesLoaded(List<Drawable> drawables) {
                                t.drawables = drawables;
                                handler.sendEmptyMessage(1);
                            }
                        });
                    } else if (t.drawables.size() > frameCountInt - 1) {
                        List<Drawable> drawables = new ArrayList<Drawable>();
                        float num = frameCountInt / (float) t.drawables.size();
                        for (int n = 0; n < frameCountInt; n++) {
                            drawables.add(t.drawables.get((int) (n / num)));
                        }
                        t.drawables = drawables;
                        handler.sendEmptyMessage(1);
                    }
                } else if (t.clipType == ClipVideo.CLIP_TYPE_IMAGE) {//图片
                    // An image clip needs one thumbnail, loaded only if the block has none yet.
                    if (t.drawables == null) {
                        t.loader = new ImageThumbnailTask(t.filePath);
                        t.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        t.loader.setListener(new DrawableTask.Listener() {
                            @Override
                            public void onResult(Object result) {

                            }

                            @Override
                            public void onDrawablesLoaded(List<Drawable> drawables) {
                                t.drawables = drawables;
                                handler.sendEmptyMessage(1);
                            }
                        });
                    }
                }
                list.add(t);
            }
        } else {
            imageBlockList.setBlockList(null);
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_center_audio_layout);
    }

    @Override
    protected void handleMessage(Message msg) {
        // Message codes posted in this class: 1 redraws the thumbnail strip, 2 and 3 redraw tracks
        // 1 and 2, and 5 hides the seek time label.
        switch (msg.what) {
            case 1:
                imageBlockList.setBlockList(imageBlocks);
                break;
            case 2:
                track1View.setTrackList(track1Clips);
                break;
            case 3:
                track2View.setTrackList(track2Clips);
                break;
            case 5:
                timeTextView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //添加在线音乐
            case R.id.fragment_music_edit_add_music_button_1:
                // A track whose clips already reach the video end takes no new clip and shows a
                // toast instead.
                if (track1Length >= 1) {
                    LogUtils.showToast(getContext(),getString(R.string.music_length_out_video_length));
                } else {
                    startMusicPicker(1);
                }
                break;
            //从本地添加音频
            case R.id.fragment_music_edit_add_music_button_2:
                if (track2Length >= 1) {
                    LogUtils.showToast(getContext(),getString(R.string.music_length_out_video_length));
                } else {
                    startMusicPicker(2);
                }
                break;
            //从录音新增
            case R.id.fragment_music_edit_add_music_button_3:
                if (track3Length >= 1) {
                    LogUtils.showToast(getContext(),getString(R.string.music_length_out_video_length));
                } else {
                    startRecording();
                }
                break;
            default:
                break;
        }
    }

    private void startRecording() {
        if (videoDuration == 0 && audioListListener != null) {
            audioListListener.onRefreshRequested();
        }
        if (videoDuration == 0) {
            LogUtils.showToast(getContext(),getString(R.string.please_add_video_first));
        } else {
            Intent intent = new Intent(getActivity(), RecordActivity.class);
            // Request 257 returns a recorded clip node and its waveform, which onActivityResult
            // adds to track 3.
            getActivity().startActivityForResult(intent, 257);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //新增在线或本地音频
                case 258:
                    if (data != null && data.getData() != null) {
                        // The file path is taken from the returned URI's path, and addType picks
                        // the track it is added to.
                        String musicPath = data.getData().getPath();
                        if (addType == 1) {
                            addMusicClip(musicPath);
                        } else if (addType == 2) {
                            addAudioFile(musicPath);
                        }
                    } else {
                        // The selector returned no file, but the listener is still told the list
                        // may have changed.
                        if (audioListListener != null) {
                            audioListListener.onAudioChanged();
                        }
                    }
                    break;
                case 257:
                    AudioClipNode node = data.getParcelableExtra("audio_edit_node");
                    double[] time = data.getDoubleArrayExtra("RECORD_FILE_WAVE_LIST");
                    if (node != null) {
                        node.waveList = time;
                        addRecordedClip(node);
                    }
                    break;
                case 259:
                    // Reset before applying the edit, so the refreshTracks calls that follow do
                    // not rescale any positions.
                    timeScale = 1;
                    if (data != null) {
                        AudioClipNode edit_node = data.getParcelableExtra("audio_edit_node");
                        double[] edit_time = data.getDoubleArrayExtra("RECORD_FILE_WAVE_LIST");
                        if (edit_node != null) {
                            applyEditedClip(edit_node, edit_time);
                        } else {
                            // The editor returning no clip means the selected clip is deleted, and
                            // the clips after it close the gap.
                            removeSelectedClip(true);
                        }
                        if (audioListListener != null) {
                            audioListListener.onAudioChanged();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Removes the clip last selected through a track touch, closes the gap it leaves when
     * closeGap is set (not when an edited clip is put back in its place), notifies listeners and
     * rebuilds all tracks.
     */
    private void removeSelectedClip(boolean closeGap) {
        if (selectedTrack == 1) {
            // The contains check skips a selection that is no longer in the list, so a stale
            // selectedClip removes nothing; the tracks are still refreshed and the listener still
            // told.
            if (track1Clips != null && track1Clips.contains(selectedClip)) {
                track1Clips.remove(selectedClip);
                track1View.removeBlock(selectedClip);
                if (closeGap) shiftClipsAfter(track1Clips);
            }
        } else if (selectedTrack == 2) {
            if (track2Clips != null && track2Clips.contains(selectedClip)) {
                track2Clips.remove(selectedClip);
                track2View.removeBlock(selectedClip);
                if (closeGap) shiftClipsAfter(track2Clips);
            }
        } else if (selectedTrack == 3) {
            if (track3Clips != null && track3Clips.contains(selectedClip)) {
                track3Clips.remove(selectedClip);
                track3View.removeBlock(selectedClip);
                if (closeGap) shiftClipsAfter(track3Clips);
            }
        }
        if (audioListListener != null) {
            audioListListener.onAudioChanged();
        }
        refreshTracks();
    }

    @Override
    public void onResume() {
        // The rebuild runs before super.onResume and only once per set flag, since the flag is
        // cleared right after.
        if (resumeRefresh) {
            if (audioListListener != null) {
                audioListListener.onRefreshRequested();
            }
            reloadImageBlocks();
            refreshTracks();
            resumeRefresh = false;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Thumbnail loads are cancelled after the fragment is destroyed, so their results no
        // longer update the blocks.
        cancelImageTasks();
    }
}
