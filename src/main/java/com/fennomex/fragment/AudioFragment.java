/*
 * Lets the user place audio clips on three tracks under a video timeline. Each clip's place is
 * kept as a fraction of the summed video length, so a position of 1.0 is the end of the video.
 * Tracks 1 and 2 take files chosen in a selector activity, and track 3 takes recordings; tapping a
 * clip opens an editor whose result replaces or deletes it. Results come back through
 * onActivityResult, keyed by request code 1, 2 or 3. The host passes clips with setVideoClips and
 * sets needsRefresh, and onResume then recomputes the total length, rebuilds thumbnail blocks and
 * rescales the tracks, in that order.
 */
package com.fennomex.fragment;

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
import com.fennomex.adapter.node.VideoClipItemNode;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐编辑Fragment
 */
public class AudioFragment extends TNormalFragment{
    private BlockView blockView = null;
    private ImageBlockListView imageBlockList = null;
    private TrackView trackView1 = null;
    private TrackView trackView2 = null;
    private TrackView trackView3 = null;
    /**
     * Thumbnail blocks for the video clips, one per clip in videoClips order; loadBlockImages
     * reads videoClips at the same index, so both lists must stay aligned.
     */
    private List<PreviewItem> blocks = null;

    /**
     * Summed trimmed length of all video clips, in the units of the clips' duration; every
     * inVideoStart and inVideoEnd ratio is a share of this value, and zero means no length is
     * known yet.
     */
    private long totalLength;

    /**
     * Track (1 to 3) and node last tapped; removeSelectedNode and updateEditedNode act on this
     * pair when the editor returns.
     */
    private int selectedTrack;
    private AudioClipNode selectedNode;

    /**
     * Clips per track, each placed by inVideoStart and inVideoEnd ratios of totalLength.
     */
    private List<AudioClipNode> track1Nodes = new ArrayList<>();
    private List<AudioClipNode> track2Nodes = new ArrayList<>();
    private List<AudioClipNode> track3Nodes = new ArrayList<>();



    /**
     * Largest inVideoEnd on each track, where the next added clip starts; an add button opens its
     * picker only while this is below 1.0.
     */
    private float track3End;
    private float track1End = 0.0f;
    private float track2End;

    /**
     * Track (1 or 2) that the pending selector result is added to.
     */
    private int pendingTrack;

    private TransparentWaitDialog waitDialog = null;
    private SeekView seekView = null;                                       // 控制播放移动的滑块SeekView
    private TextView timeTextView = null;                                   // 滑动时显示的时间
    private ActionSheetDialog alertDialog = null;                           // AlertDialog


    private boolean needsRefresh = false;                                    // 是否需要刷新界面数据
    boolean isTouchMoving = false;                                           // 是否正在滑动

    private ChangeListener changeListener = null;                           // 数据发生改变监听者
    private ProgressListener progressListener = null;                       // Progress监听器

    private List<VideoClipItemNode> videoClips = null;

    /**
     * New total length divided by the previous one, set by computeTotalLength; refreshTracks
     * divides every clip ratio by it so clips keep their time position after the video length
     * changes.
     */
    private float timeScale = 1.0f;

    /**
     * Called on each track edit and also before the selector, recorder or editor is opened.
     */
    public interface ChangeListener {
        void onChanged();
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    // 以下是音频进行操作的方法
    // region

    /**
     * 打开选择音频的Activity
     *
     * @param track 第几个音轨(1 or 2)
     */
    private void openMusicSelector(int track) {

        if (changeListener != null) {
            changeListener.onChanged();
        }
        // Remembered now because the result arrives later in onActivityResult under request code 2
        // and is routed by pendingTrack.
        pendingTrack = track;
        Intent intent = new Intent(getActivity(), MusicSelectorActivity.class);
        getActivity().startActivityForResult(intent, 2);
    }

    /**
     * 打开编辑音频的Activity
     */
    private void openMusicEditor(int track, AudioClipNode node) {
        Intent intent = new Intent(getActivity(), MusicEditActivity.class);
        // The edited node and its wave come back under the same extra keys and are handled as
        // request code 3.
        intent.putExtra("audio_edit_node", node);
        intent.putExtra("RECORD_FILE_WAVE_LIST", node.waveList);
        getActivity().startActivityForResult(intent, 3);
    }

    /**
     * 将录音得到的AudioClipNode添加到音轨3
     *
     * @param node 录音生成的Node
     */
    private void addRecordedNode(AudioClipNode node) {
        // Appends after the last clip on track 3. Example: totalLength 20000, track3End 0.25 and
        // duration 5000 give 0.25 to 0.5. With no known total length the clip ends at 1.0.
        node.inVideoStart = track3End;
        if (totalLength == 0) {
            node.inVideoEnd = 1.0f;
        } else {

            node.inVideoEnd = track3End + (float) node.duration / (float) totalLength;
        }
        track3End = node.inVideoEnd;
        track3Nodes.add(node);

        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * 用音频波形更新Node的信息
     *
     * @param node  需要被更新的Node
     * @param value 音频波形
     */
    private void updateEditedNode(AudioClipNode node, double[] value) {
        removeSelectedNode();                   // 移除原来的ClipNode
        node.waveList = value;
        // The editor trims by start and end fractions of the clip's own duration, so only that
        // share counts. Example: duration 10000, start 0.2, end 0.6, totalLength 20000 and
        // inVideoStart 0.1 give 0.1 + 4000/20000 = 0.3.
        node.inVideoEnd = node.inVideoStart + node.duration * (node.end - node.start) / totalLength;
        // The node goes back onto the track it was selected from.
        if (selectedTrack == 1) {
            track1Nodes.add(node);
        } else if (selectedTrack == 2) {
            track2Nodes.add(node);
        } else if (selectedTrack == 3) {
            track3Nodes.add(node);
        }
        refreshTracks();
    }


    /**
     * Adds a whole file to track 2 right after its current end, with type 2. It follows
     * addMusicFile, except that with no known total length it ends at 1.0 rather than track2End +
     * 1.0.
     */
    private void addAudioFile(String path) {
        AudioClipNode node = new AudioClipNode();
        node.filePath = path;
        int duration = VideoUtils.getDuration(path, getActivity());        // 使用这个方法获取duration
        node.duration = duration;
        node.start = 0;
        node.end = 1.0f;
        node.audioType = 2;
        node.inVideoStart = track2End;
        if (totalLength == 0) {
            node.inVideoEnd = 1.0f;
        } else {
            node.inVideoEnd = track2End + (float) node.duration / (float) totalLength;
        }
        track2End = node.inVideoEnd;
        track2Nodes.add(node);
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * 将选中Node之后第一个越界的Node前移选中Node的长度
     */
    private void shiftNodesAfterSelected(List<AudioClipNode> nodes) {
        // Only the first node in list order that starts after the removed node and also past 1.0
        // moves back by the removed node's length, and then the loop stops. Example: removing 0.2
        // to 0.5 moves a node at 1.1 to 1.4 to 0.8 to 1.1. This reads selectedNode, so it must run
        // before selectedNode changes.
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).inVideoStart > selectedNode.inVideoStart) {
                if (nodes.get(i).inVideoStart > 1.0f) {
                    nodes.get(i).inVideoStart -= selectedNode.inVideoEnd - selectedNode.inVideoStart;
                    nodes.get(i).inVideoEnd -= selectedNode.inVideoEnd - selectedNode.inVideoStart;
                    break;
                }
            }
        }
    }

    /**
     * 添加选中的音频文件
     *
     * @param path 音频文件路径
     */
    private void addMusicFile(String path) {
        AudioClipNode node = new AudioClipNode();
        node.filePath = path;
        int duration = VideoUtils.getDuration(path, getActivity());        // 使用这个方法获取duration
        node.duration = duration;
        node.start = 0;
        node.end = 1.0f;
        node.audioType = 1;                                                     // 音乐
        // Example: track1End 0.5, duration 3000 and totalLength 12000 give 0.5 to 0.75, and
        // track1End moves to 0.75.
        node.inVideoStart = track1End;
        if (totalLength == 0) {
            node.inVideoEnd = track1End + 1.0f;
        } else {
            node.inVideoEnd = track1End + (float) node.duration / (float) totalLength;
        }
        track1End = node.inVideoEnd;
        track1Nodes.add(node);
        // Message 2 makes handleMessage give track1Nodes to trackView1 again, so the new clip is
        // drawn.
        handler.sendEmptyMessage(2);
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * 进行音轨的刷新
     */
    private void refreshTracks() {
        // Set when any clip now starts at or past the video end, which brings up the overflow
        // dialog.
        boolean needsRemove = false;
        //计算音轨的长度
        track1End = 0;
        track2End = 0;
        track3End = 0;
        //设置空轨道
        trackView1.setTrackList(null);
        trackView2.setTrackList(null);
        trackView3.setTrackList(null);
        int i;
        //音轨1
        for (i = 0; i < track1Nodes.size(); i++) {
            // Dividing by timeScale keeps each clip at the same time when the total length
            // changes. Example: the total grows from 10000 to 20000, timeScale is 2, and a clip at
            // 0.4 to 0.6 becomes 0.2 to 0.3. With timeScale 1 positions are unchanged.
            track1Nodes.get(i).inVideoStart /= timeScale;
            if (track1Nodes.get(i).inVideoStart >= 1) {
                needsRemove = true;
            }
            track1Nodes.get(i).inVideoEnd /= timeScale;
            if (track1Nodes.get(i).inVideoEnd > track1End) {
                track1End = track1Nodes.get(i).inVideoEnd;
            }
        }
        trackView1.setTrackList(track1Nodes);
        //音轨2
        for (i = 0; i < track2Nodes.size(); i++) {
            track2Nodes.get(i).inVideoStart /= timeScale;
            if (track2Nodes.get(i).inVideoStart >= 1) {
                needsRemove = true;
            }
            track2Nodes.get(i).inVideoEnd /= timeScale;
            if (track2Nodes.get(i).inVideoEnd > track2End) {
                track2End = track2Nodes.get(i).inVideoEnd;
            }
        }
        trackView2.setTrackList(track2Nodes);
        //音轨3
        for (i = 0; i < track3Nodes.size(); i++) {
            track3Nodes.get(i).inVideoStart /= timeScale;
            if (track3Nodes.get(i).inVideoStart >= 1) {
                needsRemove = true;
            }
            track3Nodes.get(i).inVideoEnd /= timeScale;
            if (track3Nodes.get(i).inVideoEnd > track3End) {
                track3End = track3Nodes.get(i).inVideoEnd;
            }
        }
        trackView3.setTrackList(track3Nodes);
        if (needsRemove) {
            // Audio超越界限，弹出Dialog
            showOverflowDialog();
        }

    }
    // endregion

    /**
     * 显示AlertDialog
     */
    private void showOverflowDialog() {
        alertDialog = new ActionSheetDialog(getString(R.string.remove_the_audio_beyond_the_length), null, null, null,
                new String[]{getString(R.string.ok), getString(R.string.cancel)},
                getContext(), ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
            @Override
            public void onItemClick(Object sender, int which) {
                // Button 0 is OK and removes the clips past the end; cancel leaves them on the
                // tracks.
                if (which == 0) {
                    removeNodesBeyondLength();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * 移除过界的Node
     */
    private void removeNodesBeyondLength() {
        // Iterates over a copy so that removing from the track list does not shift the indices
        // being walked.
        List<AudioClipNode> tempFreeNodes = new ArrayList<>();
        int i, j;
        tempFreeNodes.addAll(track1Nodes);
        for (i = 0; i < tempFreeNodes.size(); i++) {
            if (tempFreeNodes.get(i).inVideoStart >= 1.0f) {
                track1Nodes.remove(tempFreeNodes.get(i));
            }
        }
        trackView1.setTrackList(track1Nodes);
        // The track end is the largest remaining inVideoEnd, capped at 1.0. A clip that starts in
        // range but runs past the end therefore still leaves the add button refusing.
        track1End = 0;
        for (j = 0; j < track1Nodes.size(); j++) {
            if (track1Nodes.get(j).inVideoEnd > track1End) {
                track1End = track1Nodes.get(j).inVideoEnd;
            }
        }
        if (track1End > 1.0f) {
            track1End = 1.0f;
        }
        tempFreeNodes.clear();
        tempFreeNodes.addAll(track2Nodes);
        for (i = 0; i < tempFreeNodes.size(); i++) {
            if (tempFreeNodes.get(i).inVideoStart >= 1.0f) {
                track2Nodes.remove(tempFreeNodes.get(i));
            }
        }
        trackView2.setTrackList(track2Nodes);
        track2End = 0;
        for (j = 0; j < track2Nodes.size(); j++) {
            if (track2Nodes.get(j).inVideoEnd > track2End) {
                track2End = track2Nodes.get(j).inVideoEnd;
            }
        }
        if (track2End > 1.0f) {
            track2End = 1.0f;
        }
        tempFreeNodes.clear();
        tempFreeNodes.addAll(track3Nodes);
        for (i = 0; i < tempFreeNodes.size(); i++) {
            if (tempFreeNodes.get(i).inVideoStart >= 1.0f) {
                track3Nodes.remove(tempFreeNodes.get(i));
            }
        }
        trackView3.setTrackList(track3Nodes);
        track3End = 0;
        for (j = 0; j < track3Nodes.size(); j++) {
            if (track3Nodes.get(j).inVideoEnd > track3End) {
                track3End = track3Nodes.get(j).inVideoEnd;
            }
        }
        if (track3End > 1.0f) {
            track3End = 1.0f;
        }
    }

    /**
     * 重新生成Blocks
     */
    private void reloadBlocks() {
        // Rebuilds only when the host has flagged a change; onResume calls this after
        // computeTotalLength so the ratios use the new total.
        if (needsRefresh) {
            blocks = createBlocks();
            imageBlockList.setBlockList(blocks);

        }
    }

    /**
     * 如果生成Block的线程还在运行，则取消掉
     */
    private void cancelBlockTasks() {
        // Stops each block's pending thumbnail load when the fragment is destroyed.
        if (blocks != null && blocks.size() > 0) {
            for (int i = 0; i < blocks.size(); i++) {
                if (blocks.get(i).loader != null) {
                    blocks.get(i).loader.cancel();
                }
            }
        }
    }

    /**
     * 加载Block缩略图
     */
    private void loadBlockImages() {
        // Reloads thumbnails for every block after a width change. Any running load for a block is
        // cancelled first, so an older load does not keep running alongside the new one.
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                final PreviewItem block = blocks.get(i);
                if (block.loader != null) {
                    block.loader.cancel();
                }
                float viewWidth = imageBlockList.getViewWidth();
                // The frame count is the block's pixel width over one thumbnail's width,
                // truncated. Example: ratios 0.25 to 0.5 in a 1200 px view with 100 px thumbnails
                // ask for 3 frames.
                float blockWidth = (block.endRatio - block.startRatio) * viewWidth;
                if (block.clipType == VideoClipItemNode.NODE_TYPE_VIDEO) {
                    block.loader = new VideoFrameTask(videoClips.get(i).beginTime, videoClips.get(i).endTime);
                    block.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoClips.get(i).filePath, String.valueOf((int) (blockWidth / imageBlockList.getImageWidth())));
                    block.loader.setListener(new DrawableTask.Listener() {
                        @Override
                        public void onResult(Object result) {

                        }

                        @Override
                        public void onDrawablesLoaded(List<Drawable> drawables) {
                            block.drawables = drawables;
                            // Message 1 hands the block list to the view again so the loaded
                            // drawables appear.
                            handler.sendEmptyMessage(1);
                        }
                    });
                } else if (block.clipType == VideoClipItemNode.NODE_TYPE_IMAGE) {
                    block.loader = new ImageThumbnailTask(block.filePath);
                    block.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                    block.loader.setListener(new DrawableTask.Listener() {
                        @Override
                        public void onResult(Object result) {

                        }

                        @Override
                        public void onDrawablesLoaded(List<Drawable> drawables) {
                            block.drawables = drawables;
                            handler.sendEmptyMessage(1);
                        }
                    });
                }
            }
        }
    }

    /**
     * 计算ImageBlockList的总长度
     */
    private void computeTotalLength() {
        // Each clip counts only its trimmed share. Example: duration 10000 with beginTime 0.2 and
        // endTime 0.7 adds 5000.
        long length = 0;
        // 计算
        for (int i = 0; i < videoClips.size(); i++) {
            length += (videoClips.get(i).duration * (videoClips.get(i).endTime - videoClips.get(i).beginTime));
        }
        // timeScale is new over old total, so it must be computed before totalLength is
        // overwritten. On the first call the old total is zero and the scale stays 1.
        if (totalLength == 0) {
            timeScale = 1.0f;
        } else {
            timeScale = (float) length / (float) totalLength;
        }
        totalLength = length;
    }

    /**
     * 创建ImageBlockList所需要的blocks
     */
    private List<PreviewItem> createBlocks() {
        // 没有VideoClipItem的时候，清空ImageBlockList
        List<PreviewItem> blocks = null;
        // With no clips the view is cleared and null is returned, and the caller stores that null
        // in blocks.
        if (videoClips == null || videoClips.size() < 1) {
            imageBlockList.setBlockList(null);
        } else {
            imageBlockList.setBackgroundColor(0);

            blocks = new ArrayList<>();
            // Blocks are laid end to end: each starts where the previous one ended, and its end is
            // capped at 1.0.
            float start = 0;
            for (int i = 0; i < videoClips.size(); i++) {
                // 根据videoClips创建对应的PreviewItem
                PreviewItem block = new PreviewItem();
                // Example: duration 8000 trimmed 0.0 to 0.5 gives 4000; with totalLength 16000 and
                // start 0.25, the block spans 0.25 to 0.5.
                block.duration = (int) (videoClips.get(i).duration * (videoClips.get(i).endTime - videoClips.get(i).beginTime));
                block.startRatio = start;
                block.endRatio = start + block.duration * 1.0f / totalLength;
                if (block.endRatio > 1.0f) {
                    block.endRatio = 1.0f;

                }
                block.clipType = videoClips.get(i).nodeType;
                block.filePath = videoClips.get(i).filePath;
                start = block.endRatio;

                int width = imageBlockList.getViewWidth();
                // 如果ImageViewBlockList没有显示，则将View的宽度设置为屏幕的宽度
                if (width == 0) {
                    width = getResources().getDisplayMetrics().widthPixels;
                }
                // The frame count rounds half down. Example: a 1080 px width, a span of 0.25 and
                // 60 px thumbnails give 4.5, kept as 4, while 4.6 would become 5.
                float frameCount = width * (block.endRatio - block.startRatio) / imageBlockList.getImageWidth();
                int frameCountInt = (int) frameCount;
                if (frameCount - frameCountInt > 0.5) {
                    frameCountInt++;
                }
                // 根据视频的个数和所给的PreviewItem获取视频的帧数
                if (videoClips.get(i).nodeType == VideoClipItemNode.NODE_TYPE_VIDEO) {
                    if (block.drawables == null || block.drawables.size() < frameCountInt) {

                        // 当PreviewItem中的drawables为空或者drawables中的图片数量小于帧数时，重新生成所需要的帧数
                        block.loader = new VideoFrameTask(videoClips.get(i).beginTime, videoClips.get(i).endTime);
                        block.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoClips.get(i).filePath, String.valueOf(frameCountInt));
                        block.loader.setListener(new DrawableTask.Listener() {
                            @Override
                            public void onResult(Object result) {

                            }

                            @Override
                            public void onDrawablesLoaded(List<Drawable> drawables) {
                                block.drawables = drawables;
                                handler.sendEmptyMessage(1);
                            }
                        });
                    } else if (block.drawables.size() > frameCountInt - 1) {
                        // 当PreviewItem中drawables中的图片足够时，进行图片的更新
                        List<Drawable> drawableList = new ArrayList<>();
                        // Resampling picks evenly spaced existing frames. Example: 8 drawables
                        // with 4 needed give skip 0.5 and indices 0, 2, 4, 6.
                        float skip = (float) frameCountInt / (float) block.drawables.size();
                        for (int j = 0; j < frameCountInt; j++) {
                            drawableList.add(block.drawables.get((int) (j / skip)));
                        }
                        block.drawables = drawableList;
                        handler.sendEmptyMessage(1);
                    }
                } else if (videoClips.get(i).nodeType == VideoClipItemNode.NODE_TYPE_IMAGE) {
                    if (block.drawables == null) {
                        // 如果PreviewItem中的drawables为空，则将图片的缩略图生成并显示到PreviewItem中
                        block.loader = new ImageThumbnailTask(block.filePath);
                        block.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                        block.loader.setListener(new DrawableTask.Listener() {
                            @Override
                            public void onResult(Object result) {

                            }

                            @Override
                            public void onDrawablesLoaded(List<Drawable> drawables) {
                                block.drawables = drawables;
                                handler.sendEmptyMessage(1);
                            }
                        });
                    }
                }
                blocks.add(block);
            }
        }
        return blocks;
    }

    /**
     * The recording result returns as request code 1 and is appended to track 3 by
     * addRecordedNode.
     */
    private void openRecorder() {

        if (changeListener != null) {
            changeListener.onChanged();
        }
        Intent intent = new Intent(getActivity(), RecordActivity.class);
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * The lists change only if selectedNode is on the track named by selectedTrack; the listener
     * is notified and the tracks refreshed either way.
     */
    private void removeSelectedNode() {

        if (selectedTrack == 1) {
            if (track1Nodes != null && track1Nodes.contains(selectedNode)) {
                track1Nodes.remove(selectedNode);
                trackView1.removeBlock(selectedNode);
                shiftNodesAfterSelected(track1Nodes);
            }
        } else if (selectedTrack == 2) {
            if (track2Nodes != null && track2Nodes.contains(selectedNode)) {
                track2Nodes.remove(selectedNode);
                trackView2.removeBlock(selectedNode);
                shiftNodesAfterSelected(track2Nodes);
            }
        } else if (selectedTrack == 3) {
            if (track3Nodes != null && track3Nodes.contains(selectedNode)) {
                track3Nodes.remove(selectedNode);
                trackView3.removeBlock(selectedNode);
                shiftNodesAfterSelected(track3Nodes);
            }
        }
        if (changeListener != null) {
            changeListener.onChanged();
        }
        refreshTracks();
    }

    @Override
    protected void initListeners() {
        // Each width listener pushes the new width to the other views so all timelines stay at one
        // scale. Only the block view and the thumbnail list also reload thumbnails, since frame
        // counts depend on width.
        blockView.setOnViewWidthChangeListener(new BlockView.OnViewWidthChangeListener() {
            @Override
            public void onWidthChanged(float width) {
                trackView1.setWidth(width);
                trackView2.setWidth(width);
                imageBlockList.setWidth(width);
                trackView3.setWidth(width);
                seekView.setViewWidth(width);
                loadBlockImages();
            }
        });
        imageBlockList.setOnWidthChangeListener(new DoubleSeekBar.OnWidthChangeListener() {
            @Override
            public void onWidthChanged(float seekBarWidth) {
                blockView.setWidth(seekBarWidth);
                trackView1.setWidth(seekBarWidth);
                trackView2.setWidth(seekBarWidth);
                trackView3.setWidth(seekBarWidth);
                seekView.setViewWidth(seekBarWidth);
                loadBlockImages();
            }
        });
        trackView1.setOnViewWidthChangListener(new TrackView.OnViewWidthChangeListener() {
            @Override
            public void onWidthChanged(float width) {
                blockView.setWidth(width);
                trackView2.setWidth(width);
                imageBlockList.setWidth(width);
                trackView3.setWidth(width);
                seekView.setViewWidth(width);
            }
        });
        trackView2.setOnViewWidthChangListener(new TrackView.OnViewWidthChangeListener() {
            @Override
            public void onWidthChanged(float width) {
                blockView.setWidth(width);
                trackView1.setWidth(width);
                imageBlockList.setWidth(width);
                trackView3.setWidth(width);
                seekView.setViewWidth(width);
            }
        });
        trackView3.setOnViewWidthChangListener(new TrackView.OnViewWidthChangeListener() {
            @Override
            public void onWidthChanged(float width) {
                blockView.setWidth(width);
                trackView1.setWidth(width);
                trackView2.setWidth(width);
                imageBlockList.setWidth(width);
                seekView.setViewWidth(width);
            }
        });
        // Tapping a block remembers its track and node for when the editor returns, then opens the
        // editor.
        trackView1.setOnTouchBlockListener(new TrackView.OnTouchBlockListener() {
            @Override
            public void onBlockSelected(AudioClipNode node) {

                if (changeListener != null) {
                    changeListener.onChanged();
                }
                selectedTrack = 1;
                selectedNode = node;
                openMusicEditor(1, selectedNode);
            }

            @Override
            public void onBlockDragged(AudioClipNode node) {
                if (changeListener != null) {
                    changeListener.onChanged();
                }
                // After a drag the track end is recomputed from all clips and capped at 1.0, which
                // decides whether the add button still opens a picker.
                track1End = 0;
                for (int i = 0; i < track1Nodes.size(); i++) {
                    if (track1Nodes.get(i).inVideoEnd > track1End) {
                        track1End = track1Nodes.get(i).inVideoEnd;
                    }
                }
                if (track1End > 1.0f) {
                    track1End = 1.0f;
                }
            }
        });
        trackView2.setOnTouchBlockListener(new TrackView.OnTouchBlockListener() {
            @Override
            public void onBlockSelected(AudioClipNode node) {
                if (changeListener != null) {
                    changeListener.onChanged();
                }
                selectedTrack = 2;
                selectedNode = node;

                openMusicEditor(2, selectedNode);
            }

            @Override
            public void onBlockDragged(AudioClipNode node) {
                if (changeListener != null) {
                    changeListener.onChanged();
                }
                track2End = 0;
                for (int i = 0; i < track2Nodes.size(); i++) {
                    if (track2Nodes.get(i).inVideoEnd > track2End) {
                        track2End = track2Nodes.get(i).inVideoEnd;
                    }
                }
                if (track2End > 1.0f) {
                    track2End = 1.0f;
                }
            }
        });
        trackView3.setOnTouchBlockListener(new TrackView.OnTouchBlockListener() {
            @Override
            public void onBlockSelected(AudioClipNode node) {
                if (changeListener != null) {
                    changeListener.onChanged();
                }
                selectedTrack = 3;
                selectedNode = node;
                openMusicEditor(3, selectedNode);
            }

            @Override
            public void onBlockDragged(AudioClipNode node) {
                if (changeListener != null) {
                    changeListener.onChanged();
                }
                track3End = 0;
                for (int i = 0; i < track3Nodes.size(); i++) {
                    if (track3Nodes.get(i).inVideoEnd > track3End) {
                        track3End = track3Nodes.get(i).inVideoEnd;
                    }
                }
                if (track3End > 1.0f) {
                    track3End = 1.0f;
                }
            }
        });
        // Last touch position, kept across events; during a drag it follows each step, so doMove
        // gets the change since the previous event.
        final Point downPoint = new Point();
        seekView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only a down that readyToMove accepts starts a drag; other touches are
                        // not consumed, because the listener returns isTouchMoving.
                        if (seekView.readyToMove(motionEvent)) {
                            isTouchMoving = true;
                        }
                        downPoint.x = (int) motionEvent.getX();
                        downPoint.y = (int) motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves under 2 px on both axes are ignored as jitter, and the stored
                        // point is not updated for them.
                        if (Math.abs((downPoint.x - motionEvent.getX())) < 2.0f && Math.abs((downPoint.y - motionEvent.getY())) < 2.0f) {
                            break;
                        }
                        if (isTouchMoving) {
                            int xP = (int) motionEvent.getX() - downPoint.x;
                            seekView.doMove(xP);
                            downPoint.y = (int) motionEvent.getY();
                            downPoint.x = (int) motionEvent.getX();
                            if (timeTextView.getVisibility() != View.VISIBLE) {
                                timeTextView.setVisibility(View.VISIBLE);
                            }
                            // The time shown is totalLength times the slider progress. Example:
                            // totalLength 60000 and progress 0.25 format 15000.
                            timeTextView.setText(FormatUtils.formatTenths((int) (totalLength * seekView.getProgress())));
                            if (progressListener != null) {
                                progressListener.onProgress(seekView.getProgress());
                            }
                        }
                        // 对SeekView的滑动
                        break;
                    case MotionEvent.ACTION_UP:
                        isTouchMoving = false;
                        // Message 5 hides the time label one second after release.
                        handler.sendEmptyMessageDelayed(5, 1000);
                        break;
                }
                return isTouchMoving;
            }
        });
        blockView.setOnViewMoveListener(new BlockView.OnViewMoveListener() {
            @Override
            public void onViewMoved(float distance) {
                seekView.moveByX(distance);
            }
        });
    }

    /**
     * Playback updates are ignored while the user drags the slider, so they do not fight the drag.
     */
    public void updateProgress(float progress) {
        if (seekView != null && !isTouchMoving) {
            seekView.updateProgress(progress);
        }
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    /**
     * Message codes: 1 redraws the thumbnail blocks, 2 redraws track 1, and 5 hides the time
     * label.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                trackView1.setTrackList(track1Nodes);
                break;
            case 1:
                imageBlockList.setBlockList(blocks);
                break;
            case 5:
                timeTextView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 外部更改了视频分段并保存在videoClips中
     * @param videoClips 视频分段
     */
    public void setVideoClips(List<VideoClipItemNode> videoClips) {
        // Only stores the list; nothing is rebuilt until needsRefresh is set and onResume runs.
        this.videoClips = videoClips;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Skips nodes with no path or a missing file and appends the rest to whatever the lists
     * already hold. Type 1 goes to track 1 and type 2 to track 3. Views are refreshed and the
     * listener told only when isActivityDestroyed is false; otherwise only the lists are filled.
     */
    public void loadNodes(List<AudioClipNode> nodes, boolean isActivityDestroyed) {
        int i;
        for (i = 0; i < nodes.size(); i++) {
            // 判断Node所对应的音频的路径不为空且文件存在
            if (nodes.get(i).filePath == null || !new File(nodes.get(i).filePath).exists()) {
                continue;
            }
            if (nodes.get(i).audioType == 2) {
                track3Nodes.add(nodes.get(i));
            } else if (nodes.get(i).audioType == 1) {
                track1Nodes.add(nodes.get(i));
            } else if (nodes.get(i).audioType == 2) {
                track2Nodes.add(nodes.get(i));
            }
        }
        if (!isActivityDestroyed) {
            refreshTracks();
            if (changeListener != null) {
                changeListener.onChanged();
            }
        }
    }

    /**
     * Read and reset by the next onResume.
     */
    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * 初始化
     */
    @Override
    protected void initViews() {
        // The thumbnail list is read-only here and starts empty; the three add buttons are the ids
        // handled by onClick.
        waitDialog = new TransparentWaitDialog(getActivity());
        // 中间使用的blockview
        blockView = (BlockView) findView(R.id.fragment_music_edit_blockview);
        // 上面的缩略图轴
        imageBlockList = (ImageBlockListView) findView(R.id.fragment_music_edit_image_list_seek_bar);
        imageBlockList.setEditAbled(false);
        imageBlockList.setBlockList(null);
        // 音轨1
        trackView1 = (TrackView) findView(R.id.fragment_music_edit_track_view_1);
        // 音轨2
        trackView2 = (TrackView) findView(R.id.fragment_music_edit_track_view_2);
        // 音轨3
        trackView3 = (TrackView) findView(R.id.fragment_music_edit_track_view_3);
        // 控制移动的滑调
        seekView = (SeekView) findView(R.id.fragment_music_edit_seekview);
        // 添加音轨按钮的点击事件
        findClickableView(R.id.fragment_music_edit_add_music_button_1);
        findClickableView(R.id.fragment_music_edit_add_music_button_2);
        findClickableView(R.id.fragment_music_edit_add_music_button_3);
        timeTextView = findTextView(R.id.fragment_audio_fragment_time_textview);
        super.initViews();
    }



    /**
     * 清空所有数据
     */
    public void clearAll() {
        // Empties all three tracks; the views are updated only if all three are bound.
        track1Nodes.clear();
        track2Nodes.clear();
        track3Nodes.clear();
        if (trackView1 != null && trackView2 != null && trackView3 != null) {
            trackView1.setTrackList(track1Nodes);
            trackView2.setTrackList(track2Nodes);
            trackView3.setTrackList(track3Nodes);
        }
    }

    /**
     * Needs seekView to have been bound by initViews.
     */
    public float getProgress() {
        return seekView.getProgress();
    }

    /**
     * Returns a new list in track 3, track 1, track 2 order; it holds the same node objects the
     * tracks hold.
     */
    public List<AudioClipNode> getAllNodes() {
        List<AudioClipNode> nodes = new ArrayList<>();
        if (track3Nodes != null) {
            nodes.addAll(track3Nodes);
        }
        if (track1Nodes != null) {
            nodes.addAll(track1Nodes);
        }
        if (track2Nodes != null) {
            nodes.addAll(track2Nodes);
        }
        return nodes;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            AudioClipNode node = null;
            double[] waveList = null;
            switch (requestCode) {
                case 3:
                    // Reset so that the refreshTracks calls made while replacing or removing the
                    // node do not rescale clips again.
                    timeScale = 1.0f;
                    if (data != null) {
                        node = data.getParcelableExtra("audio_edit_node");
                        waveList = data.getDoubleArrayExtra("RECORD_FILE_WAVE_LIST");
                        // A null node from the editor means the clip was deleted.
                        if (node == null) {
                            removeSelectedNode();
                        } else {
                            updateEditedNode(node, waveList);
                        }

                        if (changeListener != null) {
                            changeListener.onChanged();
                        }
                    }
                    break;
                case 2:
                    // pendingTrack picks the track; a pick that returns no data still notifies the
                    // listener.
                    if (data != null && data.getData() != null) {
                        String path = data.getData().getPath();
                        if (pendingTrack == 1) {
                            addMusicFile(path);
                        } else if (pendingTrack == 2) {
                            addAudioFile(path);
                        }
                    } else {
                        if (changeListener != null) {
                            changeListener.onChanged();
                        }
                    }
                    break;
                case 1:
                    // For the recorder result, the wave is attached to the node before it is
                    // appended to track 3.
                    node = data.getParcelableExtra("audio_edit_node");
                    waveList = data.getDoubleArrayExtra("RECORD_FILE_WAVE_LIST");
                    if (node != null) {
                        node.waveList = waveList;
                        addRecordedNode(node);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each add button opens its picker or the recorder only while that track's end is below
        // 1.0; otherwise a toast is shown.
        switch (v.getId()) {
            case R.id.fragment_music_edit_add_music_button_1:
                if (track1End < 1.0f) {
                    // 添加音乐音轨
                    openMusicSelector(1);
                } else {
                    LogUtils.showToast(getContext(),getString(R.string.music_length_out_video_length));
                }
                break;
            case R.id.fragment_music_edit_add_music_button_2:
                if (track2End < 1.0f) {
                    openMusicSelector(2);
                } else {
                    LogUtils.showToast(getContext(),getString(R.string.music_length_out_video_length));
                }
                break;
            case R.id.fragment_music_edit_add_music_button_3:
                if (track3End < 1.0f) {
                    openRecorder();
                } else {
                    LogUtils.showToast(getContext(),getString(R.string.music_length_out_video_length));
                }
                break;
        }
    }

    // The tabs replace this fragment, so its view is re-created: keep the first one and its tracks.
    @Override
    protected boolean keepsState() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.inflateLayout(inflater,container,savedInstanceState,R.layout.fragment_audio_layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelBlockTasks();
    }

    @Override
    public void onResume() {
        // Order matters here. computeTotalLength sets totalLength and timeScale, reloadBlocks
        // builds blocks from the new total, and refreshTracks rescales clips by timeScale.
        // needsRefresh is cleared only afterwards because reloadBlocks checks it too.
        if (needsRefresh) {
            computeTotalLength();
            reloadBlocks();
            refreshTracks();
            needsRefresh = false;
        }
        super.onResume();
    }
}
