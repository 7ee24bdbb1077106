/*
 * Drives a 16:9 video preview, a thumbnail-block seek bar, a crop panel and a subtitle editor, and
 * routes events between them and a ClipPlayer. Loading a timeline or a single clip first resets
 * playback and the seek bar, then hands the clips to the player and refreshes the total-time
 * label. The seek bar switches between plain progress and a range (trank) mode for subtitles or
 * audio, tracked in seekMode, and its drag events seek the player and reach the registered
 * listeners. Opening a clip measures its size off the main thread and returns it through a handler
 * message that sizes and fills the crop panel.
 */
package com.fennomex.ui2_0.fragment;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.mediasdk.widget.MagicMediaCodecView;
import com.cyvetec.xpro.R;
import com.fennomex.View.CropPanel;
import com.fennomex.View.SubtitleEditView;
import com.fennomex.common.StorageManager;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.htextview.AnimType;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.ui2_0.adapter.node.SubtitleNode;
import com.fennomex.ui2_0.bean.ClipAudio;
import com.fennomex.ui2_0.bean.ClipVideo;
import com.fennomex.ui2_0.bean.CropBounds;
import com.fennomex.ui2_0.bean.SubAudio;
import com.fennomex.ui2_0.bean.Subtitle;
import com.fennomex.ui2_0.bean.EditState;
import com.fennomex.ui2_0.player.ClipPlayer;
import com.fennomex.ui2_0.player.ClipSeekBar;
import com.fennomex.ui2_0.player.PlaybackCallback;
import com.fennomex.ui2_0.player.VideoClipBlockSeekBar;
import com.fennomex.ui2_0.task.BlockLoadTask;
import com.fennomex.ui2_0.util.RectRotator;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayFragment extends TNormalFragment {


    /**
     * Outer preview container, resized to the screen width at 16:9 in initViews; its id is one of
     * those handled in onClick.
     */
    private RelativeLayout playLayout = null;
    /**
     * Play/pause overlay: fadeIn shows it when playback pauses or stops, and fadeOut hides it on
     * play, seek or restart.
     */
    private ImageView controlImage = null;
    private MagicMediaCodecView mediaView = null;
    private ClipPlayer clipPlayer = null;
    private RelativeLayout padLayout = null;
    private SubtitleEditView subtitleEditView = null;
    private VideoClipBlockSeekBar clipSeekBar = null;
    /**
     * Most recent block loader; startBlockLoading and onPause cancel it while it is still active.
     */
    private BlockLoadTask blockLoadTask = null;
    private TextView currentTimeText = null;
    private TextView totalTimeText = null;
    private CropPanel cropPanel = null;
    /**
     * Last played position, derived in onProgress as duration times the reported ratio; divided by
     * 1000 for the time label and reset to 0 by resetPosition.
     */
    private long currentPosition = 0;
    private PlaybackListener playbackListener = null;
    private SubtitleListener subtitleListener = null;
    private CallbackMarker markerListener = null;
    private TrankCallback trankListener = null;
    private CropAreaCallback cropListener = null;
    /**
     * Which job the range bar is doing (MODEL_PLAY, MODEL_SUBTITLE or MODEL_AUDIO); only
     * MODEL_AUDIO forwards trank moves to trankListener, and refreshAudioCovers does nothing in
     * MODEL_PLAY.
     */
    private int seekMode;
    /**
     * Runs the clip size probe in openClip off the main thread while showing its wait dialog.
     */
    private TransparentWaitDialog backgroundRunner;



    @Override
    protected void initViews() {
        // Every preview box below is sized from the screen width, so all three share the same 16:9
        // frame.
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        backgroundRunner = new TransparentWaitDialog(getContext());

        playLayout = findRelativeLayout(R.id.fragment_video_play_layout);
        padLayout = findRelativeLayout(R.id.fragment_video_play_pad_view_layout);
        mediaView = (MagicMediaCodecView) findView(R.id.fragment_video_play_magic_media_codec_view);
        controlImage = findImageView(R.id.fragment_video_play_image_view);
        subtitleEditView = (SubtitleEditView) findView(R.id.fragment_video_play_subtitle_add_subtitle_edit_view);
        currentTimeText = findTextView(R.id.fragment_video_play_current_time_text_view);
        totalTimeText = findTextView(R.id.fragment_video_play_total_time_text_view);
        subtitleEditView.reset();
        ViewGroup.LayoutParams viewLayoutParam = mediaView.getLayoutParams();
        viewLayoutParam.width = displayMetrics.widthPixels;
        // Integer division happens before the multiply, so the height is rounded down to a
        // multiple of 9: a 1080 px width gives 1080/16 = 67, times 9 = 603, not 607.
        viewLayoutParam.height = viewLayoutParam.width / 16 * 9;
        mediaView.setLayoutParams(viewLayoutParam);
        ViewGroup.LayoutParams layoutParams = playLayout.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = layoutParams.width / 16 * 9;
        playLayout.setLayoutParams(layoutParams);
        // The player is built only after the media view has its final size.
        clipPlayer = new ClipPlayer(padLayout, mediaView, getContext());
        clipSeekBar = (VideoClipBlockSeekBar) findView(R.id.fragment_video_play_image_block_list_seek_bar);
        // Starts in plain progress mode with seekMode MODEL_PLAY, the same pair that resetPlayback
        // and toggleSeekMode restore.
        clipSeekBar.setModel(ClipSeekBar.SEEK_BAR_PROGRESS_BAR);
        seekMode = MODEL_PLAY;
        clipSeekBar.setSeekBackground(new ColorDrawable(Color.WHITE));
        clipSeekBar.setSeekBar(getResources().getDrawable(R.drawable.seekbar_button_blue_s));
        clipSeekBar.setSeekBarWidth((int) getResources().getDimension(R.dimen.dp_4));
        clipSeekBar.setShadow(getResources().getDrawable(R.drawable.seek_bar_shadow));
        clipSeekBar.setTrankBar(getResources().getDrawable(R.drawable.trank_bar_bg));
        cropPanel = (CropPanel) findView(R.id.fragment_video_play_crop_view);
        ViewGroup.LayoutParams cropLayoutParams = cropPanel.getLayoutParams();
        cropLayoutParams.width = displayMetrics.widthPixels;
        // The crop panel starts as the full 16:9 box and stays hidden until a clip is opened;
        // fitPreviewSize later shrinks it to the clip's aspect ratio.
        cropLayoutParams.height = cropLayoutParams.width / 16 * 9;
        cropPanel.setLayoutParams(cropLayoutParams);
        cropPanel.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        // Each bind method dereferences views and the player created in initViews, so initViews
        // must run before this.
        bindPlayerListeners();
        bindSubtitleListeners();
        bindSeekBarListeners();
        bindCropListener();
    }

    public void onReady() {

    }

    /**
     * 初始化播放器，导入视频片段、音频和字幕，返回总时长
     */
    public long loadTimeline(List<ClipVideo> clipVideos, List<ClipAudio> audios, List<Subtitle> subtitles, boolean loadVideo) {
        // Resetting first returns the seek bar to progress mode, stops any playback and hides the
        // editors before the new project is loaded.
        resetPlayback();
        clipPlayer.loadProject(clipVideos, audios, subtitles);
        // The duration is cast to int and then divided by 1000, so the label shows whole seconds:
        // 125400 becomes 125.
        totalTimeText.setText(FormatUtils.formatDuration((int) getDuration() / 1000));
        if (loadVideo) {
            // Thumbnail blocks are rebuilt only when asked; otherwise the seek bar keeps its
            // current blocks.
            startBlockLoading(clipVideos);
        }
        return getDuration();
    }

    public void updateProgress(float progress) {
        clipSeekBar.updateProgress(progress);
        // The label is derived from the fraction: progress 0.5 of a 120000 duration gives 60000,
        // shown as 60 seconds.
        currentTimeText.setText(FormatUtils.formatDuration((int) (getDuration() * progress / 1000)));
    }

    public void applyRotation(float angle, float rotateX, float rotateY) {
        subtitleEditView.setRotate(angle, rotateX, rotateY);
    }

    public void setSubtitleEditMode(int model) {
        // Only 0 selects edit mode; every other value selects animation mode.
        if (model == 0) {
            subtitleEditView.changeToEditModel();
        } else {
            subtitleEditView.changeToAnimModel();
        }
    }

    public void formatCropArea(int degree, int progress) {
        cropPanel.formatCropArea(degree, progress);
    }

    public void loadClipPart(int clipIndex, int exportTime, String exportPath) {
        clipPlayer.exportVideo(clipIndex, exportTime, exportPath);
    }

    public void seekClipTo(int clipIndex, long offset) {
        clipPlayer.seekToClip(clipIndex, offset);
        // After jumping to the offset inside the given clip, the play overlay is faded out.
        fadeOut(controlImage);
    }

    public void updateTrankPosition(float startSeconds, float endSeconds, int direction) {
        // Direction 1 moves the left edge and any other value the right edge; both calls get the
        // start and the length, so 2.0 to 5.5 passes 2.0 and 3.5.
        if (direction == 1) {
            clipSeekBar.updateTrankLeftPosition(startSeconds, endSeconds - startSeconds);
        } else {
            clipSeekBar.updateTrankRightPosition(startSeconds, endSeconds - startSeconds);
        }
    }

    public void setSubtitleTextColor(int color) {
        // The colour is applied only while the subtitle editor is shown; the trank label gets null
        // text with the new colour.
        if (subtitleEditView.getVisibility() == View.VISIBLE) {
            subtitleEditView.setTextColor(color);
            clipSeekBar.updateTrankText(null, color);
        }
    }

    public void updateTrankLength(long position) {
        if (subtitleEditView.getVisibility() == View.VISIBLE) {
            // Converts the position to a fraction of the whole timeline: 3000 of 60000 gives a
            // trank length of 0.05.
            float sp = (float) position / getDuration();
            clipSeekBar.setTrankLength(sp);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Message 1 is the one openClip sends, carrying the measured size array and the clip to
        // lay out.
        switch (msg.what) {
            case 1:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int[] size = bundle.getIntArray("int_array");
                    ClipVideo bean = bundle.getParcelable("VIDEO_CLIP_FILES");
                    if (bean != null) {
                        applyClipLayout(bean, size);
                    }
                }
                break;
        }
    }

    private void applyClipLayout(ClipVideo bean, int[] size) {
        if (size != null) {
            // For 0 or 180 degrees width and height are used as measured; for 90 or 270 they are
            // swapped; any other rotation leaves the panel size as it was.
            if (bean.cropRotation == 0F || bean.cropRotation == 180F) {
                fitPreviewSize(size[0], size[1]);
            } else if (bean.cropRotation == 90F || bean.cropRotation == 270F) {
                fitPreviewSize(size[1], size[0]);
            }
        } else {
            // With no size, fitPreviewSize receives -1 values and leaves the panel unchanged.
            fitPreviewSize(-1, -1);
        }
        cropPanel.setVisibility(View.VISIBLE);
        // A stored crop is applied only when it is a real rectangle: left and top at least 0,
        // right above left and bottom above top; 0.1, 0.2, 0.9, 0.8 passes, while equal left and
        // right does not.
        if (bean.cropLeft >= 0 && bean.cropRight > bean.cropLeft && bean.cropTop >= 0 && bean.cropBottom > bean.cropTop) {
            RectF rectF = new RectF(bean.cropLeft, bean.cropTop, bean.cropRight, bean.cropBottom);
            // The rotation sign depends on which storage check succeeds first: checkExists rotates
            // by the clip's rotation, hasAsset by its negative, and if neither matches the
            // rectangle is used unrotated.
            if (StorageManager.getInstance().checkExists(bean.filePath)) {
                rectF = RectRotator.rotateRect(rectF, bean.cropRotation);
            } else if (StorageManager.getInstance().hasAsset(bean.filePath)) {
                rectF = RectRotator.rotateRect(rectF, -bean.cropRotation);
            }
            cropPanel.setCropArea(rectF.left, rectF.top, rectF.right, rectF.bottom);
            cropPanel.bringToFront();
        }
        // Playback restarts from the beginning once the crop panel is set up.
        resetPosition();
    }

    public void enableLiveCover(float pivot) {
        // The live cover is switched on before its pivot is set.
        clipSeekBar.enableLiveCover(true);
        clipSeekBar.setupLiveCover(pivot);
    }

    public void disableLiveCover() {
        clipSeekBar.enableLiveCover(false);
    }

    public void updateLiveCover(float left) {
        clipSeekBar.updateLiveCover(left);
    }

    public void seekPlayer(long offset) {
        clipPlayer.seekTo(offset);
    }

    public void pausePlayer() {
        clipPlayer.pause();
    }

    public void startPlayer() {
        clipPlayer.play();
        fadeOut(controlImage);
    }

    public void stopPlayer() {
        // Stopping goes through the player's cancelExport, the same call used on pause and
        // destroy.
        clipPlayer.cancelExport();
    }

    public boolean isPlaying() {
        return clipPlayer.isPlaying();
    }

    public void fadeIn(View view) {
        // The animation does not fill after, so the visibility set below is what remains once the
        // 500 ms fade ends.
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(500);
        alpha.setFillAfter(false);
        view.startAnimation(alpha);
        view.setVisibility(View.VISIBLE);
    }

    public void fadeOut(View view) {
        // The view is made invisible right away; the 500 ms fade from full to zero alpha still
        // plays over it.
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(500);
        alpha.setFillAfter(false);
        view.startAnimation(alpha);
        view.setVisibility(View.INVISIBLE);
    }

    public void openClip(final ClipVideo clip) {
        // A visible crop panel makes this a close action: the clip is reloaded without thumbnails,
        // the panel is hidden and playback restarts.
        if (cropPanel.getVisibility() == View.VISIBLE) {
            setClip(clip, false);
            cropPanel.setVisibility(View.GONE);
            resetPosition();
        } else {
            // The clip is loaded on the main thread first; only the size lookup runs in the
            // background.
            loadClip(clip);
            backgroundRunner.runWithProgress(() -> {
                int[] size = {mediaView.getWidth(), mediaView.getHeight()};
                int[] rotationSize;
                // Clips that pass hasAsset are measured as videos with their rotation; every other
                // path is measured as an image.
                if (StorageManager.getInstance().hasAsset(clip.filePath)) {
                    rotationSize = VideoUtils.getVideoRotationSize(clip.filePath);
                } else {
                    rotationSize = VideoUtils.getImageSize(clip.filePath);
                }
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putIntArray("int_array", rotationSize);
                bundle.putParcelable("VIDEO_CLIP_FILES", clip);
                message.setData(bundle);
                message.what = 1;
                // The result goes back through the handler to handleMessage, which calls
                // applyClipLayout with the size and clip.
                handler.sendMessage(message);
            });
        }
    }

    // What the seek bar is currently used for
    private static final int MODEL_PLAY = 1;
    private static final int MODEL_SUBTITLE = 2;
    private static final int MODEL_AUDIO = 3;

    /**
     * Unlike setClip, this loads through loadProjectMode with a false flag and never starts block
     * loading.
     */
    private void loadClip(ClipVideo clip) {
        resetPlayback();
        List<ClipVideo> videoClips = new ArrayList<>();
        videoClips.add(clip);
        clipPlayer.loadProjectMode(videoClips, null, null, false);
        totalTimeText.setText(FormatUtils.formatDuration((int) getDuration() / 1000));
    }

    /**
     * An index of -1 matches no node, so every subtitle is drawn as a cover, and the trank
     * collapses to zero width at the start.
     */
    public void resetTrank(List<SubtitleNode> subtitleNodes) {
        showSubtitleCovers(subtitleNodes, -1);
        clipSeekBar.updateTrankBar(0, 0);
    }

    /**
     * The bar model is switched only once, while seekMode is set to subtitle on every selection.
     * A negative index leaves a default trank of 0.1 width at the start.
     */
    public void selectSubtitle(List<SubtitleNode> subtitleNodes, int index) {
        if (clipSeekBar.getModel() != ClipSeekBar.SEEK_BAR_MODEL_CLIP_TRANK_RANGE) {
            clipSeekBar.setModel(ClipSeekBar.SEEK_BAR_MODEL_CLIP_TRANK_RANGE);
        }
        seekMode = MODEL_SUBTITLE;
        showSubtitleCovers(subtitleNodes, index);
        if (index >= 0) {
            // Position and duration become timeline fractions: a subtitle at 6000 lasting 3000 in
            // a 60000 timeline gives left 0.1 and width 0.05, and the player then seeks to 6000.
            float left = (float) subtitleNodes.get(index).subtitle.position / getDuration();
            float suw = (float) subtitleNodes.get(index).subtitle.duration / getDuration();
            clipSeekBar.updateTrankBar(left, suw);
            clipSeekBar.updateTrankText(subtitleNodes.get(index).subtitle.subtitle, subtitleNodes.get(index).subtitle.color);
            seekPlayer(subtitleNodes.get(index).subtitle.position);
        } else {
            clipSeekBar.updateTrankBar(0, 0.1f);
        }

    }


    /**
     * The node at the given index is skipped so the selected subtitle appears only as the trank,
     * not also as a cover.
     */
    private void showSubtitleCovers(List<SubtitleNode> subtitleNodes, int indexMinus) {
        // An empty or null list returns before clearCover, so covers already on the bar stay.
        if (subtitleNodes == null || subtitleNodes.size() == 0) {
            return;
        }
        clipSeekBar.clearCover();
        for (int i = 0; i < subtitleNodes.size(); i++) {
            if (i == indexMinus) {
                continue;
            }
            SubtitleNode node = subtitleNodes.get(i);
            if (node.subtitle != null) {
                CropBounds bounds = new CropBounds();
                // CropBounds fields are reused: width holds the start fraction and height the end
                // fraction, so 6000 plus 3000 in 60000 gives 0.1 and 0.15; path carries the text
                // and type the colour.
                bounds.width = (float) node.subtitle.position / getDuration();
                bounds.height = bounds.width + (float) node.subtitle.duration / getDuration();
                bounds.path = node.subtitle.subtitle;
                bounds.type = node.subtitle.color;
                clipSeekBar.addCover(bounds);
            }
        }
    }

    public void enableAudio(boolean use) {
        if (clipPlayer != null) {
            // The flag is passed to the player's looping setting.
            clipPlayer.setLooping(use);
        }
    }


    /**
     * Unlike setClip, this does not call resetPlayback, so the seek bar mode, editors and
     * thumbnails stay as they are.
     */
    public void replaceClip(ClipVideo clip) {
        List<ClipVideo> videoClips = new ArrayList<>();
        videoClips.add(clip);
        clipPlayer.loadProject(videoClips, null, null);
        totalTimeText.setText(FormatUtils.formatDuration((int) getDuration() / 1000));
    }

    public void refreshAudioCovers(List<SubAudio> subAudios) {
        if (seekMode != MODEL_PLAY) {
            // Trank callbacks are off while covers are redrawn and the trank is moved to zero
            // width, and are switched back on afterwards.
            clipSeekBar.enableTrankCallback(false);
            showAudioCovers(subAudios, -1);
            clipSeekBar.updateTrankBar(0, 0);
            clipSeekBar.enableTrankCallback(true);
        }
    }

    public void showAudioTrank(List<SubAudio> audios, int index) {
        // Callbacks stay off until the mode, trank and covers are all set, so the setup does not
        // reach onTrankChanged.
        clipSeekBar.enableTrankCallback(false);
        clipSeekBar.setModel(ClipSeekBar.SEEK_BAR_MODEL_CLIP_TRANK_RANGE);
        seekMode = MODEL_AUDIO;
        clipSeekBar.setLimitBorder(false);
        if (index >= 0) {
            // Audio bounds are already fractions of the timeline: 0.2 to 0.5 gives left 0.2 and
            // width 0.3, and in a 60000 timeline the player seeks to 12000.
            float left = audios.get(index).inVideoStart;
            float sw = audios.get(index).inVideoEnd - audios.get(index).inVideoStart;
            clipSeekBar.updateTrankBar(left, sw);
            seekPlayer((long) (audios.get(index).inVideoStart * getDuration()));
            // Recordings are labelled with their one-based index, as Record1; other audio shows
            // its file name.
            if (audios.get(index).isRecord || audios.get(index).audioType == SubAudio.AUDIO_TYPE_RECORD) {
                clipSeekBar.updateTrankText("Record" + (index + 1), Color.WHITE);
            } else {
                String name = FormatUtils.fileName(audios.get(index).filePath);
                clipSeekBar.updateTrankText(name, Color.WHITE);
            }
        }
        // Covers are drawn for every other audio item; with a negative index all items get covers
        // and the trank is left where setModel put it.
        showAudioCovers(audios, index);
        clipSeekBar.enableTrankCallback(true);
    }

    private void showAudioCovers(List<SubAudio> audios, int indx) {
        if (audios == null || audios.size() == 0) {
            return;
        }
        clipSeekBar.clearCover();
        for (int i = 0; i < audios.size(); i++) {
            if (i == indx) {
                continue;
            }
            SubAudio audio = audios.get(i);
            if (audio != null) {
                CropBounds bounds = new CropBounds();
                // Audio fractions are stored directly as cover start and end; here a recording is
                // detected from audioType alone.
                bounds.width = audio.inVideoStart;
                bounds.height = audio.inVideoEnd;
                if (audio.audioType == SubAudio.AUDIO_TYPE_RECORD) {
                    bounds.path = "Record" + (i + 1);
                } else {
                    bounds.path = FormatUtils.fileName(audio.filePath);
                }
                bounds.type = Color.WHITE;
                clipSeekBar.addCover(bounds);
            }
        }
    }

    public void seekPlayerProgress(float progress) {
        // Seeks by timeline fraction, then fades the overlay out.
        clipPlayer.seekToProgress(progress);
        fadeOut(controlImage);
    }


    public void resetCropArea() {
        // Coordinates are fractions of the frame, so 0 to 1 on both axes selects the whole
        // picture.
        cropPanel.setCropArea(0f, 0f, 1f, 1f);
    }

    public boolean isCropVisible() {
        return cropPanel.getVisibility() == View.VISIBLE;
    }

    public RectF getCropArea() {
        return cropPanel.getCropArea();
    }

    public void setTouchEnabled(boolean enabled) {
        clipSeekBar.setTouchable(enabled);
    }

    public void showSubtitleEditor(Subtitle subtitle) {
        // The editor is cleared before it is shown, so a null subtitle opens it empty.
        subtitleEditView.reset();
        subtitleEditView.setVisibility(View.VISIBLE);
        if (subtitle != null) {
            subtitleEditView.setInitSubtitle(subtitle);
        }
    }

    public void setAnimType(AnimType animType) {
        subtitleEditView.updateAnimType(animType);
    }

    /**
     * 设置视频片段
     *
     * @param clip 需要播放的视频片段
     */
    public void setClip(ClipVideo clip, boolean showCoverImage) {
        resetPlayback();
        List<ClipVideo> videoClips = new ArrayList<>();
        videoClips.add(clip);
        clipPlayer.loadProject(videoClips, null, null);
        totalTimeText.setText(FormatUtils.formatDuration((int) getDuration() / 1000));
        if (showCoverImage) {
            // Only this single clip's blocks are loaded when the cover flag is set.
            startBlockLoading(videoClips);
        }
    }

    public void hideEditors() {
        // Restores the seek bar's border limit that showAudioTrank switches off.
        clipSeekBar.setLimitBorder(true);
        if (cropPanel.getVisibility() == View.VISIBLE) {
            cropPanel.setVisibility(View.GONE);
        }
        if (subtitleEditView.getVisibility() == View.VISIBLE) {
            subtitleEditView.setVisibility(View.GONE);
        }
    }

    public void resetPosition() {
        currentPosition = 0;
        // Restarts playback from position 0 and fades the overlay out.
        clipPlayer.startPlayback(0L);
        fadeOut(controlImage);
    }

    public void resetPlayback() {
        // Undoes every editing state: border limit and touch back on, crop panel invisible,
        // subtitle editor gone, progress cleared and the label set to 00:00.
        clipSeekBar.setLimitBorder(true);
        clipSeekBar.setTouchable(true);
        cropPanel.setVisibility(View.INVISIBLE);
        // The player is stopped only when it reports that it is playing.
        if (clipPlayer != null && clipPlayer.isPlaying()) {
            clipPlayer.cancelExport();
        }
        if (subtitleEditView.getVisibility() == View.VISIBLE) {
            subtitleEditView.setVisibility(View.GONE);
        }
        // The mode, seekMode and blue thumb are reset only when the bar is in another mode.
        if (clipSeekBar.getModel() != ClipSeekBar.SEEK_BAR_PROGRESS_BAR) {
            clipSeekBar.setModel(ClipSeekBar.SEEK_BAR_PROGRESS_BAR);
            seekMode = MODEL_PLAY;
            clipSeekBar.setSeekBar(getResources().getDrawable(R.drawable.seekbar_button_blue_s));
        }
        clipSeekBar.updateProgress(0);
        currentTimeText.setText("00:00");
    }

    public int getTrankModel() {
        // Returns -1 while the seek bar does not exist yet.
        return clipSeekBar == null ? -1 : clipSeekBar.getModel();
    }

    public long getDuration() {
        // A negative duration notifies the listener through onPlaybackPaused but is still returned
        // as is, so callers dividing by it get a negative ratio.
        if (clipPlayer.getDuration() < 0 && playbackListener != null) {
            playbackListener.onPlaybackPaused();
        }
        return clipPlayer.getDuration();
    }

    public long getClipDuration(int clipIndex) {
        // Returns the player's start value for the given clip index.
        return clipPlayer.getClipStart(clipIndex);
    }

    public boolean isPlaybackStopped() {
        // A missing player counts as stopped; otherwise the player's empty state decides.
        return clipPlayer == null ? true : clipPlayer.isEmpty();
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setTrankListener(TrankCallback trankListener) {
        this.trankListener = trankListener;
    }

    public void setSubtitleListener(SubtitleListener subtitleListener) {
        this.subtitleListener = subtitleListener;
    }

    public void setMarkerListener(CallbackMarker markerListener) {
        this.markerListener = markerListener;
    }

    public void startBlockLoading(List<ClipVideo> clipVideos) {
        if (blockLoadTask != null && blockLoadTask.isActive()) {
            blockLoadTask.cancel();
        }
        clipSeekBar.setBlockNodes(null);
        // A null or empty list leaves the bar with no blocks and starts no task.
        if (clipVideos != null && clipVideos.size() > 0) {
            blockLoadTask = new BlockLoadTask(clipSeekBar, clipVideos, true);
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            blockLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void updateTypeface(String name) {
        subtitleEditView.updateTypeface(name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_video_play_layout);
    }

    public float getProgressRatio() {
        // Float division: with a zero duration, position 0 gives NaN and any other position gives
        // infinity.
        return (float) currentPosition / getDuration();
    }

    public void setClipAndHideCrop(ClipVideo clip) {
        // setClip then runs resetPlayback, which sets the panel INVISIBLE, and that is the state
        // it ends in.
        cropPanel.setVisibility(View.GONE);
        setClip(clip, false);
    }

    private void bindPlayerListeners() {
        // Clicks on the media view reach onClick, which returns the seek bar to progress mode.
        mediaView.setOnClickListener(this);
        clipPlayer.setPlaybackCallback(new PlaybackCallback() {
            @Override
            public void onPlayStarted() {
                fadeOut(controlImage);
            }

            @Override
            public void onProgress(float ratio) {
                System.out.println("onPlaying--" + ratio);
                updateProgress(ratio);
                // updateProgress has already set the label; it is set again from the stored
                // position, so 0.25 of 80000 gives 20000, shown as 20 seconds.
                currentPosition = (long) (getDuration() * ratio);
                currentTimeText.setText(FormatUtils.formatDuration((int) (currentPosition / 1000)));
            }

            @Override
            public void onPaused() {
                fadeIn(controlImage);
            }

            @Override
            public void onExportProgress(float ratio) {
                // Export progress reaches the listener as onPlaybackSeek.
                if (playbackListener != null) {
                    playbackListener.onPlaybackSeek(ratio);
                }
            }

            @Override
            public void onStopped() {
                // The overlay is not shown again on stop while the subtitle editor is open.
                if (subtitleEditView.getVisibility() != View.VISIBLE) {
                    fadeIn(controlImage);
                }
            }
        });
    }

    private void bindSubtitleListeners() {
        subtitleEditView.setOnItemButtonClickListener(new SubtitleEditView.OnItemButtonClickListener() {
            @Override
            public void onConfirm() {
                if (subtitleListener != null) {
                    // The subtitle is assembled from the editor while it is still visible,
                    // including a bitmap capture of the view, before the editor is hidden below.
                    Subtitle subtitle = new Subtitle();
                    subtitle.locationX = subtitleEditView.getLocationX();
                    subtitle.locationY = subtitleEditView.getLocationY();
                    subtitle.subtitle = subtitleEditView.getText();
                    subtitle.textSize = subtitleEditView.getTextSize();
                    subtitle.color = subtitleEditView.getTextColor();
                    subtitle.bitmap = ImageUtils.captureView(subtitleEditView);
                    // Trank fractions become times: position 0.1 and length 0.05 in a 60000
                    // timeline give 6000 and 3000.
                    subtitle.position = (long) (clipSeekBar.getTrankPosition() * getDuration());
                    subtitle.duration = (long) (clipSeekBar.getTrankLangthPre() * getDuration());
                    subtitle.effectId = subtitleEditView.getEffect();
                    subtitle.titleViewHeight = subtitleEditView.getTitleViewHeight();
                    subtitle.titleViewWidth = subtitleEditView.getTitleViewWidth();
                    subtitle.typefaceName = subtitleEditView.getTypefaceName();
                    subtitle.rotateH = subtitleEditView.getRotateH();
                    subtitle.rotateX = subtitleEditView.getRotateX();
                    subtitle.rotateY = subtitleEditView.getRotateY();
                    subtitleListener.onSubtitleSaved(subtitle);
                }
                // The editor closes even when no listener is registered.
                subtitleEditView.setVisibility(View.GONE);
            }

            @Override
            public void onDelete() {
                subtitleEditView.setVisibility(View.GONE);
                if (subtitleListener != null) {
                    subtitleListener.onSubtitleCancelled();
                }
            }

            @Override
            public void onTextChanged(String string, int cc) {
                // Each text edit is mirrored onto the trank label with its colour.
                clipSeekBar.updateTrankText(string, cc);
            }
        });
    }

    private void bindSeekBarListeners() {
        clipSeekBar.setOnTouchSeekBarListener(new ClipSeekBar.OnTouchSeekBarListener() {
            @Override
            public void onTouchStart() {
                // The current music volume is stored in the shared EditState.total and the player
                // is muted for the drag; onTouchEnd restores whatever that field holds.
                EditState.total = VideoUtils.getMusicVolume(getContext());
                clipPlayer.setVolume(SUBTITLE_VIDEO_VOLUME);
            }

            @Override
            public void onTouchEnd() {
                clipPlayer.setVolume(EditState.total);
            }
        });
        clipSeekBar.setOnProgressChangeListener(new ClipSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(float seekBarProgress) {
                // Dragging seeks and pauses at the fraction; the listener gets the last played
                // position and the drag position, both as fractions.
                clipPlayer.seekAndPause(seekBarProgress);
                currentTimeText.setText(FormatUtils.formatDuration((int) (getDuration() * seekBarProgress / 1000)));
                if (playbackListener != null) {
                    playbackListener.onPlaybackRangeUpdate((float)currentPosition / getDuration(), seekBarProgress);
                }
            }

            @Override
            public void onProgressReleased(float leftPosition) {
                // On release the player seeks to the fraction, the listener is told and the
                // overlay hides.
                clipPlayer.seekToProgress(leftPosition);
                playbackListener.onPlaybackProgress(leftPosition);
                fadeOut(controlImage);
                currentTimeText.setText(FormatUtils.formatDuration((int) (getDuration() * leftPosition / 1000)));
            }
        });
        clipSeekBar.setOnTrankChangeListener(new ClipSeekBar.OnTrankChangeListener() {
            @Override
            public void onTrankChanged(float startSeconds, float endSeconds) {
                // Moving the trank always seeks and pauses at its start, whatever the mode; only
                // audio mode reports the move.
                clipPlayer.seekAndPause(startSeconds);
                if (seekMode == MODEL_AUDIO) {
                    if (trankListener != null) {
                        trankListener.onTrankMove(startSeconds, endSeconds);
                    }
                }
            }

            @Override
            public void onTrankReleased(float startSeconds, float endSeconds) {
                if (seekMode == MODEL_AUDIO) {
                    if (trankListener != null) {
                        trankListener.onTrankStop(startSeconds, endSeconds);
                    }
                }
            }
        });
    }

    private void bindCropListener() {
        cropPanel.setOnCropAreaChangedListener(new CropPanel.OnCropAreaChangedListener() {
            @Override
            public void onCropAreaChanged(float l, float t, float r, float b) {
                // Crop changes are forwarded only when a crop listener is set.
                if (cropListener != null) {
                    cropListener.onCropAreaChanged(l, t, r, b);
                }
            }
        });
    }

    private void toggleSeekMode() {
        // Leaves range mode for progress mode, then reports onPlaybackStarted; the player itself
        // is not started here.
        if (clipSeekBar.getModel() != ClipSeekBar.SEEK_BAR_PROGRESS_BAR) {
            clipSeekBar.setModel(ClipSeekBar.SEEK_BAR_PROGRESS_BAR);
            seekMode = MODEL_PLAY;
            clipSeekBar.setSeekBar(getResources().getDrawable(R.drawable.seekbar_button_blue_s));
        }
        if (playbackListener != null) {
            playbackListener.onPlaybackStarted();
        }
    }

    /**
     * Player volume while the seek bar is being touched; 0 mutes it.
     */
    private static final int SUBTITLE_VIDEO_VOLUME = 0;

    /**
     * Fits the crop panel to the video's aspect ratio inside the 16:9 preview.
     */
    private void fitPreviewSize(int width, int height) {
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams layoutParams = cropPanel.getLayoutParams();
            // A clip wider than 16:9 fills the preview width and a narrower one its height:
            // 1920x800 (ratio 2.4) in a 1080 wide view gets height 1080*800/1920 = 450, while
            // 1080x1920 in a 603 high view gets width 603*1080/1920 = 339.
            float videoRatio = (float) width / height, frameRatio = 16f / 9;
            if (videoRatio > frameRatio) {
                // Sizes come from the media view's measured size, so they are 0 until that view
                // has been laid out.
                layoutParams.width = mediaView.getWidth();
                layoutParams.height = layoutParams.width * height / width;
            } else {
                layoutParams.height = mediaView.getHeight();
                layoutParams.width = layoutParams.height * width / height;
            }
            cropPanel.setLayoutParams(layoutParams);
        }
    }

    /**
     * Called back as follows: onPlaybackStarted from toggleSeekMode, onPlaybackProgress on seek
     * release, onPlaybackRangeUpdate while dragging, onPlaybackPaused when the duration is
     * negative, and onPlaybackSeek on export progress.
     */
    public interface PlaybackListener {

        void onPlaybackStarted();

        void onPlaybackProgress(float ratio);

        void onPlaybackRangeUpdate(float leftRatio, float rightRatio);

        void onPlaybackPaused();

        void onPlaybackSeek(float leftRatio);
    }

    /**
     * Receives the built subtitle on confirm, and onSubtitleCancelled on delete.
     */
    public interface SubtitleListener {

        void onSubtitleSaved(Subtitle subtitle);

        void onSubtitleCancelled();
    }

    public interface CallbackMarker {

    }

    /**
     * Notified only in MODEL_AUDIO with the two values the seek bar reports for the trank, on
     * every move and on release.
     */
    public interface TrankCallback {

        void onTrankStop(float position, float duration);

        void onTrankMove(float left, float duration);
    }

    /**
     * Relays each crop panel change as left, top, right and bottom.
     */
    public interface CropAreaCallback {

        void onCropAreaChanged(float left, float top, float right, float bottom);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Any of the three preview views returns the seek bar to progress mode; other ids are left
        // to the superclass.
        switch (view.getId()) {
            case R.id.fragment_video_play_layout:
            case R.id.fragment_video_play_magic_media_codec_view:
            case R.id.fragment_video_play_image_view:
                toggleSeekMode();
                break;
        }
    }

    /**
     * The editor calls this when it closes: a preview left paused is stopped too, since onPause
     * only stops one that is playing.
     */
    @Override
    public void onDestroy() {
        if (clipPlayer != null) {
            clipPlayer.cancelExport();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing player is stopped here; thumbnail loading is cancelled either way before
        // the media view is paused.
        if (clipPlayer.isPlaying()) {
            clipPlayer.cancelExport();
        }
        if (blockLoadTask != null && blockLoadTask.isActive()) {
            blockLoadTask.cancel();
        }
        mediaView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The media view resumes before the player so that the player resumes on a live view.
        mediaView.onResume();
        if (clipPlayer != null) {
            clipPlayer.resume();
        }
    }
}
