/*
 * Runs a video clip editor screen: a player fragment on top, a swappable source list (clips,
 * background audios, sub-audios, subtitles or titles) in the middle, and a center menu driven by
 * numeric scenes, with a bottom menu switching between two modes. User actions arrive through
 * listener objects built once in onPreInit and wired in onLoadData. They update the selected clip,
 * sub-audio, subtitle or title and push the result back into VideoPlayFragment, usually by
 * rebuilding the timeline through computeTotalDuration. Shared state is held in the selection
 * index fields, the scene numbers in pendingMenuScene and lastMenuScene, and the hasUnsavedChanges
 * flag, which makes the next play tap reload instead of play. Saving copies the project into a
 * named folder off the UI thread. Exporting renders the timeline to a timestamped MP4 at one of
 * three sizes.
 */
package com.fennomex.ui2_0.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.cyvetec.xpro.R;
import com.fennomex.View.ColorView;
import com.fennomex.View.SaveProgressWindow;
import com.fennomex.activity.LocalFileActivity;
import com.fennomex.common.PrefsManager;
import com.fennomex.common.ScreenKeeper;
import com.fennomex.common.StorageManager;
import com.fennomex.fragment.TFragment;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.activitytools.XploreFragmentActivity;
import com.fennomex.tools.htextview.AnimType;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;
import com.fennomex.ui2_0.adapter.node.ClipNode;
import com.fennomex.ui2_0.adapter.node.SubAudioNode;
import com.fennomex.ui2_0.adapter.node.SubtitleNode;
import com.fennomex.ui2_0.bean.ClipAudio;
import com.fennomex.ui2_0.bean.ClipFileEntry;
import com.fennomex.ui2_0.bean.ClipSourceCollection;
import com.fennomex.ui2_0.bean.ClipVideo;
import com.fennomex.ui2_0.bean.EditState;
import com.fennomex.ui2_0.bean.SubAudio;
import com.fennomex.ui2_0.bean.Subtitle;
import com.fennomex.ui2_0.fragment.ClipAudioFragment1;
import com.fennomex.ui2_0.fragment.ClipTitleFragment;
import com.fennomex.ui2_0.fragment.ClipVideoFragment;
import com.fennomex.ui2_0.fragment.MenuBottomFragment;
import com.fennomex.ui2_0.fragment.MenuCenterFragment;
import com.fennomex.ui2_0.fragment.SubAudioFragment;
import com.fennomex.ui2_0.fragment.SubtitleFragment;
import com.fennomex.ui2_0.fragment.VideoPlayFragment;
import com.fennomex.ui2_0.menuManager.listener.CenterMenuListener;
import com.fennomex.ui2_0.menuManager.listener.ClipVideoListener;
import com.fennomex.ui2_0.menuManager.listener.CropMenuListener;
import com.fennomex.ui2_0.menuManager.listener.MenuActionListener;
import com.fennomex.ui2_0.menuManager.listener.ParamAdjustListener;
import com.fennomex.ui2_0.menuManager.listener.RecordMenuListener;
import com.fennomex.ui2_0.menuManager.listener.SubAudioConfigListener;
import com.fennomex.ui2_0.menuManager.listener.TextEditListener;
import com.fennomex.ui2_0.menuManager.listener.ThemeSelectListener;
import com.fennomex.ui2_0.menuManager.menu.MenuImageListFragment;
import com.fennomex.ui2_0.util.ProjectStorage;
import com.fennomex.ui2_0.util.RectRotator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Lifecycle order matters: onCreate runs onPreInit (listeners, then fragments), then onLoadData
 * (fragment listeners), and only onResume loads a project passed in the intent.
 */
public class VideoClipFragmentActivity extends XploreFragmentActivity {

    private VideoPlayFragment videoPlayFragment = null;
    private ClipVideoFragment clipVideoFragment = null;
    private ClipTitleFragment clipTitleFragment = null;
    private MenuBottomFragment menuBottomFragment = null;
    private MenuCenterFragment menuCenterFragment = null;
    private SubtitleFragment subtitleFragment = null;
    private SubAudioFragment subAudioFragment = null;
    private TNormalFragment currentMenuFragment = null;
    private TNormalFragment currentSourceFragment = null;

    /**
     * Index of the clip being edited in clipVideoFragment; -1 means none, which is also the state
     * onClipSelected and trackType 2 nodes leave behind.
     */
    private int selectedClipIndex;
    private ClipNode selectedClipNode;
    private SubtitleNode selectedSubtitleNode;
    private int selectedSubtitleIndex = -1;
    private int selectedTitleIndex = -1;
    /**
     * Position of the selected node in subAudioFragment. Positions run one ahead of the sub-audio
     * list, so position 1 is list entry 0, and the code reads list entries at
     * selectedSubAudioIndex - 1.
     */
    private int selectedSubAudioIndex = -1;
    private int lastSelectedIndex = -1;
    private ClipAudioFragment1 audioFragment;

    private SubAudioNode selectedSubAudioNode;
    /**
     * Position of the selected node in audioFragment. deleteAudioClip acts only when it is above
     * 0, and selectAudioNode shows the track at this value minus 1.
     */
    private int selectedAudioIndex = -1;

    private MenuActionListener bottomMenuListener;
    private CenterMenuListener centerMenuListener;
    private TextEditListener subtitleListener;
    private RecordMenuListener audioRecordListener = null;
    private ThemeSelectListener filterListener;
    private SubAudioConfigListener subAudioMenuListener;
    private ClipVideoListener clipEditListener;

    private ParamAdjustListener colorListener;

    private CropMenuListener cropListener;

    private ActionSheetDialog exportSheet;
    private ActionSheetDialog draftSheet = null;
    private SaveProgressWindow exportProgressView;
    private String projectName = null;
    private TransparentWaitDialog backgroundExecutor = null;
    /**
     * True until onResume has loaded initialProject once. onDestroy sets it back to true.
     */
    private boolean needsRestore = true;
    private ClipFileEntry initialProject = null;
    private ActionSheetDialog ratioSheet = null;
    /**
     * Scene last opened from the bottom-menu paths (259, 263 or 512). restorePendingScene reopens
     * it, with 259 used while it is still -1.
     */
    private int pendingMenuScene = -1;
    /**
     * Scene last opened from the center-menu paths (258, 260, 261, 262, 264, 265, 513). The bottom
     * menu's onConfirm reopens it, and shows the edit menu instead while it is not above 0.
     */
    private int lastMenuScene = -1;
    /**
     * Set by almost every edit. While it is true, togglePlayback rebuilds or reloads the player
     * and clears it instead of starting playback.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * Top of the window's visible frame, measured on the first export and reused afterwards as the
     * offset for the export progress window.
     */
    private int statusBarTop = 0;
    /**
     * Target file of the export in progress. cleanupExport deletes it when the export is
     * cancelled, and shareVideo sends it.
     */
    private File outputFile = null;

    /**
     * Wires the sub-audio list. Clicks translate a node position to a list entry with pos - 1:
     * clicking position 2 shows sub-audio 1 in the menu and highlights track 1 in the player.
     */
    private void setupSubAudioListeners() {
        subAudioFragment.setListener(
                new SubAudioFragment.OnAudioNodeListener() {
                    @Override
                    public void onItemRemoved(int pos) {
                        deleteSubAudio();
                    }

                    @Override
                    public void onItemClicked(int pos, SubAudioNode node) {
                        resetPlayerSelection();
                        selectedSubAudioIndex = pos;
                        menuCenterFragment.setSubAudio(subAudioFragment.getSubAudios().get(pos - 1));
                        menuCenterFragment.refreshMenu();

                        videoPlayFragment.showAudioTrank(subAudioFragment.getSubAudios(), pos - 1);

                    }

                    @Override
                    public void onNodeAdded(SubAudioNode node) {
                        // Replaces the selected clip's sub-audio list with the fragment's list, so
                        // the clip object and the list stay in step after an addition.
                        clipVideoFragment.getClipNode(selectedClipIndex).clipVideo.updateSubAudios(subAudioFragment.getSubAudios());
                        hasUnsavedChanges = true;

                    }
                });
        subAudioFragment.setAddRequestListener(new SubAudioFragment.OnAddRequestListener() {
            @Override
            public void onAddRequested() {
                // In the clip sub-audio scene a new audio comes from a recording or a local file.
                if (menuCenterFragment.getScene() == 262) {
                    subAudioFragment.showSourceChooser();
                    return;
                }
                // Outside scene 262, an add request clears the sub-audio in the center menu, so
                // the menu shows an empty entry to fill in.
                menuCenterFragment.setSubAudio(null);
                menuCenterFragment.refreshMenu();
            }
        });
    }

    /**
     * Brings the clip list back into the source area and turns on its edit mode. Nothing happens
     * when it is already shown.
     */
    private void showVideoSourceFragment() {
        if (currentSourceFragment != clipVideoFragment) {
            swapFragment(currentSourceFragment, clipVideoFragment, R.id.activity_fragment_video_source_layout);
            currentSourceFragment = clipVideoFragment;
            clipVideoFragment.enableEditMode();
        }
    }

    /**
     * Creates the background-audio list on first use, wiring its listener before it is shown for
     * the first time.
     */
    private void showAudioFragment() {
        if (currentSourceFragment != audioFragment) {
            if (audioFragment == null) {
                audioFragment = new ClipAudioFragment1();
                setupAudioFragmentListener();
            }

            swapFragment(currentSourceFragment, audioFragment, R.id.activity_fragment_video_source_layout);
            currentSourceFragment = audioFragment;
        }
    }

    /**
     * Needs selectedClipNode to be set, because the list is filled from that clip's sub-audios
     * each time the fragment is swapped in.
     */
    private void showSubAudioFragment() {
        if (currentSourceFragment != subAudioFragment) {
            if (subAudioFragment == null) {
                ensureSubAudioFragment();
            }

            swapFragment(currentSourceFragment, subAudioFragment, R.id.activity_fragment_video_source_layout);
            subAudioFragment.setClipVideo(selectedClipNode.clipVideo);
            subAudioFragment.refreshList();
            currentSourceFragment = subAudioFragment;
        }
    }

    /**
     * Opens scene 260 with clipEditListener. The scene is re-sent only when the center menu is on
     * a different scene, so repeated taps do not rebuild the menu.
     */
    private void showEditMenu() {
        showVideoSourceFragment();
        resetPlayerOverlay();
        resetPlayerSelection();

        if (currentMenuFragment != menuCenterFragment) {
            swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);
            currentMenuFragment = menuCenterFragment;
        }

        if (menuCenterFragment.getScene() != 260) {
            clipVideoFragment.enableEditMode();
            Bundle args = new Bundle();

            args.putInt("clip_menu_scene", 260);
            lastMenuScene = 260;
            menuCenterFragment.showMenuForScene(args, clipEditListener);
        }
    }

    /**
     * Opens scene 261 for the selected clip's subtitles. syncSelection runs before the subtitle
     * list is filled, so that when no clip is selected the first clip is picked before
     * selectedClipNode is read.
     */
    private void showSubtitleMenu() {
        if (menuCenterFragment != currentMenuFragment) {
            swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);
            currentMenuFragment = menuCenterFragment;
        }

        Bundle args = new Bundle();

        args.putInt("clip_menu_scene", 261);
        lastMenuScene = 261;

        if (currentSourceFragment != subtitleFragment) {
            ensureSubtitleFragment();
            swapFragment(currentSourceFragment, subtitleFragment, R.id.activity_fragment_video_source_layout);
            currentSourceFragment = subtitleFragment;
        }

        syncSelection();
        subtitleFragment.setClipVideo(selectedClipNode.clipVideo);
        subtitleFragment.reloadNodes();
        menuCenterFragment.showMenuForScene(args, subtitleListener);
        menuCenterFragment.setClipVideo(selectedClipNode.clipVideo);
        menuCenterFragment.refreshMenu();
    }

    /**
     * Opens scene 258 with filterListener, which handles transitions, filters and themes for the
     * selected clip.
     */
    private void showFilterMenu() {
        showVideoSourceFragment();
        resetPlayerOverlay();
        if (menuCenterFragment != currentMenuFragment) {
            swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);
            currentMenuFragment = menuCenterFragment;
        }

        Bundle args = new Bundle();

        args.putInt("clip_menu_scene", 258);
        lastMenuScene = 258;
        menuCenterFragment.showMenuForScene(args, filterListener);
    }

    /**
     * Wires the subtitle list. Adding clears the selection and hands the menu a fresh default
     * subtitle. Clicking loads that node's subtitle into both the menu and the player's editor.
     */
    private void setupSubtitleListeners() {
        subtitleFragment.setListener(new SubtitleFragment.OnSubtitleListener() {
            @Override
            public void onAddRequested() {
                resetPlayerSelection();
                selectedSubtitleIndex = -1;
                selectedSubtitleNode = null;
                videoPlayFragment.showSubtitleEditor((Subtitle) null);
                videoPlayFragment.selectSubtitle(subtitleFragment.getNodes(), -1);
                menuCenterFragment.setSubtitle(createDefaultSubtitle());
                menuCenterFragment.refreshMenu();
            }

            @Override
            public void onItemClicked(int pos) {
                resetPlayerSelection();
                selectedSubtitleIndex = pos;
                selectedSubtitleNode = subtitleFragment.getNode(pos);
                menuCenterFragment.setSubtitle(selectedSubtitleNode.subtitle);
                menuCenterFragment.refreshMenu();
                videoPlayFragment.showSubtitleEditor(selectedSubtitleNode.subtitle);
                videoPlayFragment.selectSubtitle(subtitleFragment.getNodes(), pos);
            }

            @Override
            public void onItemRemoved(int pos) {
                deleteSubtitle();
            }
        });
    }

    /**
     * Builds a new subtitle at position 0 with zero duration and text size 10. Its color starts as
     * full-saturation hue 0 (red) and is replaced by the menu's current color once the center menu
     * exists.
     */
    private Subtitle createDefaultSubtitle() {
        Subtitle subtitle = new Subtitle();
        subtitle.subtitle = getString(R.string.subtitle);
        subtitle.color = Color.HSVToColor(new float[]{0, 1, 1});
        subtitle.position = 0L;
        subtitle.duration = 0L;
        subtitle.textSize = 10.0f;
        if (menuCenterFragment != null) {
            subtitle.color = menuCenterFragment.getColor();
        }
        return subtitle;
    }

    /**
     * Like createDefaultSubtitle, but the title lasts a tenth of the total duration: a 30000
     * timeline gives a 3000 title. The color starts from ColorView hue 0 and is then taken from
     * the menu.
     */
    private Subtitle createDefaultTitle() {
        Subtitle subtitle = new Subtitle();
        subtitle.subtitle = getString(R.string.subtitle);
        subtitle.color = ColorView.getHSVColor(0);
        subtitle.position = 0L;
        subtitle.duration = (long) (videoPlayFragment.getDuration() * 0.1);
        subtitle.textSize = 10f;
        if (menuCenterFragment != null) {
            subtitle.color = menuCenterFragment.getColor();
        }
        return subtitle;
    }

    private void setupClipVideoListeners() {
        clipVideoFragment.setListener(new ClipVideoFragment.ClipListener() {
            @Override
            public void onChanged() {
                computeTotalDuration(true);
            }

            // Clears the clip selection, rebuilds the timeline and passes the new total duration
            // to the audio list so background audio tracks can be fitted to it.
            @Override
            public void onClipSelected(int pos) {
                selectedClipNode = null;
                selectedClipIndex = -1;

                long duration = computeTotalDuration(true);
                audioFragment.updateAudioDuration(duration);
            }

            @Override
            public void onTransitionClicked(int position, int transferId) {
                selectClipAt(position);
            }

            @Override
            public void onClipNodeChanged(int pos, ClipNode node) {
                // In bottom mode 1, picking a clip switches the center menu to scene 259 unless it
                // is already there.
                if (menuBottomFragment.getMode() == 1 && menuCenterFragment.getScene() != 259) {
                    showMenuScene(259);
                }

                selectClip(pos, node);
                if (menuBottomFragment.getMode() == 1) {
                    // Seeks to the clip's start within the timeline. With a transition the seek
                    // moves 100 earlier so the transition is visible: a clip starting at 5000
                    // plays from 4900, while one starting at 80 stays at 80.
                    long fromPosition = videoPlayFragment.getClipDuration(pos);
                    // start a little before the clip when it has a transition
                    if (clipVideoFragment.getClipNode(pos).clipVideo.transferID > 0 && fromPosition > 100L) {
                        fromPosition -= 100L;
                    }

                    videoPlayFragment.seekPlayer(fromPosition);
                    videoPlayFragment.startPlayer();
                    // Playback was just restarted from the current timeline, so the reload flag is
                    // cleared here and the next play tap only toggles.
                    hasUnsavedChanges = false;
                } else {
                    videoPlayFragment.resetPosition();
                }

            }

            @Override
            public void onClipsCollected(List<ClipVideo> list) {
                // The clip list changed, so the player reloads its blocks, the timeline is rebuilt
                // and the audio list receives the new total duration.
                videoPlayFragment.startBlockLoading(list);

                long totalDuration = computeTotalDuration(true);
                audioFragment.updateAudioDuration(totalDuration);

                hasUnsavedChanges = true;
            }
        });
    }

    private void setupVideoPlayListeners() {
        videoPlayFragment.setPlaybackListener(new VideoPlayFragment.PlaybackListener() {
            @Override
            public void onPlaybackStarted() {
                // Zero duration means nothing can play. The toast asks for a video when playback
                // is stopped and reports missing video data otherwise.
                if (videoPlayFragment.getDuration() == 0L) {
                    if (videoPlayFragment.isPlaybackStopped()) {
                        LogUtils.showToast(VideoClipFragmentActivity.this, getString(R.string.please_add_video_first));
                    } else {
                        LogUtils.showToast(VideoClipFragmentActivity.this, getString(R.string.no_video_data));
                    }
                } else {
                    togglePlayback();
                }
            }

            @Override
            public void onPlaybackProgress(float percent) {
                videoPlayFragment.seekPlayerProgress(percent);
            }

            @Override
            public void onPlaybackRangeUpdate(float pos, float fullDuration) {
                // When the range update reports position 0, playback is toggled through
                // togglePlayback, which may reload instead of play.
                if (pos == 0.0F) {
                    togglePlayback();
                }
            }

            @Override
            public void onPlaybackPaused() {
                computeTotalDuration(true);
            }

            @Override
            public void onPlaybackSeek(float pos) {
                // Forwards the player's seek position to the export progress window as its
                // progress value.
                exportProgressView.setProgress(pos);
            }
        });
        videoPlayFragment.setSubtitleListener(new VideoPlayFragment.SubtitleListener() {
            @Override
            public void onSubtitleCancelled() {
                // Cancelling the on-player text editor deletes the selected item from the list for
                // the open scene: titles in 263, subtitles in 261.
                if (menuCenterFragment.getScene() == 263) {
                    deleteTitle();
                } else if (menuCenterFragment.getScene() == 261) {
                    deleteSubtitle();
                }

            }

            @Override
            public void onSubtitleSaved(Subtitle subtitle) {
                if (menuCenterFragment.getScene() == 261) {
                    saveSubtitle(subtitle);
                } else if (menuCenterFragment.getScene() == 263) {
                    // After saving a title, the first row of the title list is selected again.
                    saveTitle(subtitle);
                    clipTitleFragment.selectItem(0);
                }
            }
        });
        videoPlayFragment.setMarkerListener(new VideoPlayFragment.CallbackMarker() {
        });
        videoPlayFragment.setTrankListener(new VideoPlayFragment.TrankCallback() {
            @Override
            public void onTrankMove(float inVideoStart, float length) {
                // Dragging a track writes its new span back into the selected audio: the
                // background audio in scene 512, otherwise the clip's sub-audio. The end is start
                // plus length, so a start of 2.5 with length 1.5 ends at 4.0.
                if (menuCenterFragment.getScene() == 512) {
                    audioFragment.getNode(selectedAudioIndex).subAudio.inVideoStart = inVideoStart;
                    audioFragment.getNode(selectedAudioIndex).subAudio.inVideoEnd = inVideoStart + length;
                    hasUnsavedChanges = true;
                } else {
                    subAudioFragment.getNode(selectedSubAudioIndex).subAudio.inVideoStart = inVideoStart;
                    subAudioFragment.getNode(selectedSubAudioIndex).subAudio.inVideoEnd = inVideoStart + length;
                    hasUnsavedChanges = true;
                }
            }

            @Override
            public void onTrankStop(float inVideoStart, float length) {
                // Same update as onTrankMove, applied when the drag ends, so the stored span
                // matches the final track position.
                if (menuCenterFragment.getScene() == 512) {
                    audioFragment.getNode(selectedAudioIndex).subAudio.inVideoStart = inVideoStart;
                    audioFragment.getNode(selectedAudioIndex).subAudio.inVideoEnd = inVideoStart + length;
                    hasUnsavedChanges = true;
                } else {
                    subAudioFragment.getNode(selectedSubAudioIndex).subAudio.inVideoStart = inVideoStart;
                    subAudioFragment.getNode(selectedSubAudioIndex).subAudio.inVideoEnd = inVideoStart + length;
                    hasUnsavedChanges = true;
                }
            }
        });
    }

    /**
     * Removes the selected title when one is selected, then redraws the title tracks and clears
     * the selection. The redraw and the reload flag apply even when nothing was removed.
     */
    private void deleteTitle() {
        if (selectedTitleIndex >= 0) {
            clipTitleFragment.removeItem(selectedTitleIndex);
        }
        videoPlayFragment.resetTrank(clipTitleFragment.getNodes());
        hasUnsavedChanges = true;
        selectedTitleIndex = -1;
    }

    /**
     * Clears the list node at the selected position and removes the matching entry, position minus
     * 1, from the clip's subtitle list. Both lists have to change together for their positions to
     * stay aligned.
     */
    private void deleteSubtitle() {
        if (selectedSubtitleNode != null && selectedSubtitleIndex >= 0) {
            selectedSubtitleNode = null;
            subtitleFragment.updateNode(selectedSubtitleIndex, (SubtitleNode) null);
            clipVideoFragment.getClipNode(selectedClipIndex).clipVideo.subtitles.remove(selectedSubtitleIndex - 1);
        }
        videoPlayFragment.resetTrank(subtitleFragment.getNodes());
        hasUnsavedChanges = true;
    }

    private void setupMenuCenterListeners() {
        menuCenterFragment.setCallback(new MenuCenterFragment.MenuCallback() {
        });
        menuCenterFragment.setSceneListener(new MenuCenterFragment.SceneListener() {
        });
    }

    /**
     * Switches the bottom menu to mode 1 and only continues when switchMenu reports success. The
     * timeline is rebuilt, then the pending scene picks the source list: 512 background audio, 513
     * sub-audio, 263 titles, anything else the clip list.
     */
    private void restorePendingScene() {
        if (menuBottomFragment.switchMenu(1, bottomMenuListener)) {
            refreshTotalDuration();
            if (pendingMenuScene < 0) {
                pendingMenuScene = 259;
            }

            if (pendingMenuScene == 512) {
                showAudioFragment();
            } else if (pendingMenuScene == 513) {
                showSubAudioFragment();
            } else if (pendingMenuScene == 263) {
                showTitleFragment();
            } else {
                showClipVideoFragment();
            }

            showMenuScene(pendingMenuScene);
        }
    }

    /**
     * Creates the title list on first use and swaps it in. ensureTitleFragment also wires its
     * listener.
     */
    private void showTitleFragment() {
        if (currentSourceFragment != clipTitleFragment) {
            if (clipTitleFragment == null) {
                ensureTitleFragment();
            }

            swapFragment(currentSourceFragment, clipTitleFragment, R.id.activity_fragment_video_source_layout);
            currentSourceFragment = clipTitleFragment;
        }
    }

    private void refreshTotalDuration() {
        computeTotalDuration(true);
    }

    /**
     * Unlike showVideoSourceFragment, this leaves the clip list with edit mode turned off, which
     * the timeline-level menus use.
     */
    private void showClipVideoFragment() {
        if (currentSourceFragment != clipVideoFragment) {
            swapFragment(currentSourceFragment, clipVideoFragment, R.id.activity_fragment_video_source_layout);
            currentSourceFragment = clipVideoFragment;
        }
        clipVideoFragment.exitEditMode();
    }

    private void resetPlayerSelection() {
        videoPlayFragment.hideEditors();
    }

    private void resetPlayerOverlay() {
        videoPlayFragment.resetPlayback();
    }

    /**
     * Lazily creates the subtitle list. Its listener has to be attached before the list is shown
     * so that clicks reach this activity.
     */
    private void ensureSubtitleFragment() {
        if (subtitleFragment == null) {
            subtitleFragment = new SubtitleFragment();
            setupSubtitleListeners();
        }

    }

    /**
     * When nothing changed since the last load, toggles between play and stop. Otherwise it
     * reloads: mode 1 rebuilds the whole timeline, other modes load only the selected clip. Then
     * it rewinds and clears the flag, so the first tap after an edit rewinds and a second tap
     * plays.
     */
    private void togglePlayback() {
        if (!hasUnsavedChanges) {
            if (videoPlayFragment.isPlaying()) {
                videoPlayFragment.stopPlayer();
            } else {
                videoPlayFragment.startPlayer();
            }
        } else {
            if (menuBottomFragment.getMode() == 1) {
                computeTotalDuration(true);
            } else {
                videoPlayFragment.setClip(clipVideoFragment.getClipNode(selectedClipIndex).clipVideo, true);
            }
            videoPlayFragment.resetPosition();
            hasUnsavedChanges = false;
        }

        // After a toggle, the open audio or title scene drops its menu item and reselects the
        // first row of its list.
        if (menuCenterFragment != null) {
            if (menuCenterFragment.getScene() == 512) {
                menuCenterFragment.setSubAudio((SubAudio) null);
                menuCenterFragment.refreshMenu();
                audioFragment.selectNode(0);
            } else if (menuCenterFragment.getScene() == 513) {
                menuCenterFragment.setSubAudio((SubAudio) null);
                menuCenterFragment.refreshMenu();
                if (subAudioFragment != null) {
                    subAudioFragment.selectItem(0);
                }
            } else if (menuCenterFragment.getScene() == 263) {
                menuCenterFragment.setSubtitle((Subtitle) null);
                menuCenterFragment.refreshMenu();
                clipTitleFragment.selectItem(0);
            }
        }

    }

    /**
     * Export needs a non-empty timeline. Sheet rows map to quality codes in reverse: row 0 sends 2
     * (640x480), row 1 sends 1 (1280x720), row 2 sends 0 (1920x1080), and row 3 saves a draft and
     * then opens the local file screen.
     */
    private void showExportSheet() {
        if (videoPlayFragment.getDuration() == 0L) {
            LogUtils.showToast(this, getString(R.string.please_add_video_first));
        } else {
            exportSheet = new ActionSheetDialog(null, null, this.getString(R.string.cancel), null, new String[]{this.getString(R.string.fast), this.getString(R.string.standard_definition), this.getString(R.string.high_definition), this.getString(R.string.save_to_drafts)}, this, ActionSheetDialog.DialogStyle.ActionSheet, new ActionSheetListener() {
                @Override
                public void onItemClick(Object o, int pos) {
                    if (pos == 0) {
                        exportVideo(2);
                    } else if (pos == 1) {
                        exportVideo(1);
                    } else if (pos == 2) {
                        exportVideo(0);
                    } else if (pos == 3) {
                        saveProject(true);
                    }

                }
            });
            exportSheet.show();
        }
    }

    /**
     * The top of the window's visible display frame is the space taken by the status bar. The
     * export window is placed below it.
     */
    private void measureStatusBarTop() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarTop = rect.top;
    }

    /**
     * Stops rendering, deletes the partly written output file if it exists, then closes the
     * progress window.
     */
    private void cleanupExport() {
        videoPlayFragment.stopPlayer();
        if (outputFile.exists()) {
            outputFile.delete();
        }
        exportProgressView.dismissWithAnimation();
    }

    /**
     * Rebuilds the player timeline from the current clips, the background audios and the titles,
     * passing null for a list whose fragment has not been created. Returns what loadTimeline
     * returns, which callers use as the total duration. generateCovers is false on load, theme,
     * transition and export paths.
     */
    private long computeTotalDuration(boolean generateCovers) {
        List<ClipVideo> clips = clipVideoFragment.collectClips();
        List audios = audioFragment != null ? audioFragment.getClipAudios() : null;
        List titles = clipTitleFragment != null ? clipTitleFragment.getSubtitles() : null;
        return videoPlayFragment.loadTimeline(clips, audios, titles, generateCovers);
    }

    /**
     * Passes the ratio chosen in the ratio sheet, for example 16 and 9, to the player's crop area.
     */
    private void setVideoRatio(int width, int height) {
        videoPlayFragment.formatCropArea(width, height);
    }

    /**
     * The center menu's sub-audio changes only while it is shown in scene 512. The menu refresh
     * and the player track update happen on every call, with the track index one below the node
     * position.
     */
    private void selectAudioNode(int index, SubAudioNode node) {
        selectedSubAudioNode = node;
        selectedAudioIndex = index;
        if (currentMenuFragment == menuCenterFragment && menuCenterFragment.getScene() == 512) {
            if (node != null) {
                menuCenterFragment.setSubAudio(node.subAudio);
            } else {
                menuCenterFragment.setSubAudio((SubAudio) null);
            }
        }

        menuCenterFragment.refreshMenu();
        videoPlayFragment.showAudioTrank(audioFragment.getSubAudios(), index - 1);
    }

    /**
     * Acts only when the index changed or nothing is selected, and only for index up to the clip
     * count. A node with trackType 2 leaves no selection. syncSelection may call back here for
     * clip 0, but once a clip is stored the second pass finds it set and stops.
     */
    private void selectClip(int index, ClipNode node) {
        if (selectedClipIndex != index || selectedClipNode == null) {
            if (index <= clipVideoFragment.collectClips().size()) {
                resetPlayerSelection();
                selectedClipNode = node;
                selectedClipIndex = index;
                if (selectedClipNode.trackType == 2) {
                    selectedClipIndex = -1;
                    selectedClipNode = null;
                }

                // Re-sends scene 257 when it is already open, so the menu picks up the newly
                // selected clip.
                if (currentMenuFragment == menuCenterFragment && menuCenterFragment.getScene() == 257) {
                    showMenuScene(257);
                }

                syncSelection();
            }
        }
    }

    /**
     * Only swaps into the source container get the slide animation. The target fragment is added
     * to the container on its first swap and then shown, while the previous fragment is hidden
     * rather than removed, so its state is kept.
     */
    private void swapFragment(TFragment from, TFragment to, int res) {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        if (res != R.id.activity_fragment_menu_center_layout) {
            if (res == R.id.activity_fragment_video_source_layout) {
                ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            }
        }

        if (!to.isAdded()) {
            ft.hide(from).add(res, to);
        }

        ft.hide(from).show(to);
        ft.commit();
    }

    /**
     * Updates both the list node and the clip's own sub-audio entry, guarded so the position falls
     * within 1 to the list size: with three sub-audios, positions 1 to 3 pass and 0 or 4 do
     * nothing.
     */
    private void updateSelectedSubAudio(SubAudio subAudio) {
        if (selectedSubAudioIndex > 0 && selectedSubAudioIndex <= subAudioFragment.getSubAudios().size()) {
            subAudioFragment.getNode(selectedSubAudioIndex).subAudio.update(subAudio);
            clipVideoFragment.getClipNode(selectedClipIndex).clipVideo.subAudios.get(selectedSubAudioIndex - 1).update(subAudio);
        }
    }

    /**
     * Copies the edit into the clip's entry and the node, pauses playback, and moves the track.
     * rate is the clip's trimmed span divided by the audio duration: a duration of 10000 with
     * begin 0 and end 0.5 over an audio of 2500 gives 2, so a start of 1000 maps to 500.
     */
    private void updateSubAudioAt(SubAudio subAudio, int type) {
        if (videoPlayFragment.getTrankModel() != 3) {
            videoPlayFragment.showAudioTrank(subAudioFragment.getSubAudios(), selectedSubAudioIndex - 1);
        }

        clipVideoFragment.getClipNode(selectedClipIndex).clipVideo.subAudios.get(selectedSubAudioIndex - 1).update(subAudio);
        subAudioFragment.getNode(selectedSubAudioIndex).subAudio.update(subAudio);
        if (videoPlayFragment.isPlaying()) {
            videoPlayFragment.pausePlayer();
        }

        float rate = selectedClipNode.clipVideo.duration * (selectedClipNode.clipVideo.end - selectedClipNode.clipVideo.begin) / subAudio.duration;
        videoPlayFragment.updateTrankPosition(subAudio.start / rate, subAudio.end / rate, type);
    }

    /**
     * A selected title above position 0 is overwritten in place. Otherwise -1 is passed, the same
     * value that deleteTitle uses for no selection.
     */
    private void saveTitle(Subtitle subtitle) {
        if (selectedTitleIndex > 0) {
            clipTitleFragment.updateSubtitle(selectedTitleIndex, subtitle);
        } else {
            clipTitleFragment.updateSubtitle(-1, subtitle);
        }

        videoPlayFragment.resetTrank(clipTitleFragment.getNodes());
        hasUnsavedChanges = true;
    }

    /**
     * Loads a saved project by its projectJson into the clip, audio and title fragments, then rebuilds
     * the timeline without covers. Both fragments must exist already. A project that fails to
     * parse leaves the screen unchanged.
     */
    private void loadProject(ClipFileEntry selectedValue) {
        if (clipVideoFragment != null && audioFragment != null) {
            ClipSourceCollection collection = ProjectStorage.parseProject(selectedValue.projectJson);
            if (collection != null) {
                projectName = collection.projectName;
                clipVideoFragment.setClips(collection.clipVideos, true);
                List<SubAudioNode> audioNodes = new ArrayList<SubAudioNode>();

                for (int i = 0; i < collection.clipAudios.size(); ++i) {
                    SubAudioNode node = new SubAudioNode();
                    node.subAudio = collection.clipAudios.get(i);
                    audioNodes.add(node);
                }

                audioFragment.setNodes(audioNodes);
                if (clipTitleFragment == null) {
                    ensureTitleFragment();
                }

                clipTitleFragment.setSubtitles(collection.clipTitles);
                EditState.position = collection.themeId;
                computeTotalDuration(false);
                hasUnsavedChanges = true;
            }
        }
    }

    /**
     * Deletes every file in the project folder that no clip video, sub-audio, subtitle bitmap,
     * background audio or title bitmap refers to by file name, keeping the project config file. It
     * does nothing when source is null.
     */
    private void removeUnusedFiles(File folder, ClipSourceCollection source) {
        if (source != null) {
            File[] files = folder.listFiles();

            for (int i = 0; i < files.length; ++i) {
                if (!files[i].getName().equals("XPro-clip.config")) {
                    boolean isUsed = false;
                    if (source.clipVideos != null) {
                        isUsed = this.isVideoReferenced(files[i].getName(), source.clipVideos);
                    }

                    if (!isUsed && source.clipAudios != null) {
                        isUsed = this.isAudioFileReferenced(files[i].getName(), source.clipAudios);
                    }

                    if (!isUsed && source.clipTitles != null) {
                        isUsed = this.isSubtitleReferenced(files[i].getName(), source.clipTitles);
                    }

                    if (!isUsed) {
                        files[i].delete();
                    }
                }
            }
        }

    }

    /**
     * Shares the exported video through a content URI from FileProvider, with read permission
     * granted to the receiving app, behind a chooser.
     */
    private void shareVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.cyvetec.xpro.fileprovider", new File(path)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.startActivity(Intent.createChooser(intent, this.getString(R.string.share_to)));
    }

    /**
     * Gives each subtitle a bitmap file in the project folder. The name joins the project name,
     * position, text and current milliseconds. An existing file is reused by path, otherwise the
     * subtitle's bitmap is written as a PNG. bitmapPath is set in both cases.
     */
    private void saveSubtitleBitmaps(List<Subtitle> subtitles, String projectName) {
        String path = StorageManager.getInstance().getDownloadFolder() + "/" + projectName;
        for (int i = 0; i < subtitles.size(); ++i) {
            Subtitle subtitle = subtitles.get(i);
            String fileName = projectName + subtitle.position + subtitle.subtitle + System.currentTimeMillis() + "padTest.png";
            File file = new File(path, fileName);
            if (file.exists()) {
                subtitle.bitmapPath = file.getAbsolutePath();
            } else {
                ImageUtils.savePng(subtitle.bitmap, file.getAbsolutePath());
                subtitle.bitmapPath = file.getAbsolutePath();
            }
        }

    }

    /**
     * A file counts as used by a clip when it is the clip's video or any of its sub-audio or
     * subtitle files. The loop stops at a direct video match. A match found through the sub lists
     * is kept for the rest of the loop by the !exists guards.
     */
    private boolean isVideoReferenced(String fileName, List<ClipVideo> videos) {
        boolean exists = false;

        for (ClipVideo video : videos) {
            if (video.filePath != null && FormatUtils.fileName(video.filePath).equals(fileName)) {
                exists = true;
                break;
            }

            if (!exists && video.subAudios != null) {
                exists = this.isSubAudioReferenced(fileName, video.subAudios);
            }

            if (!exists && video.subtitles != null) {
                exists = this.isSubtitleReferenced(fileName, video.subtitles);
            }
        }

        return exists;
    }


    /**
     * Sums the sizes of the clip source files that exist and are plain files, and reports enough
     * space when the available storage is at least that sum. Export only warns when this is false
     * and goes on.
     */
    private boolean hasEnoughSpace() {
        boolean hasEnough = false;

        long available = VideoUtils.getAvailableStorage();
        long totalSize = 0L;

        for (int i = 0; i < clipVideoFragment.collectClips().size(); ++i) {
            File file = new File(clipVideoFragment.collectClips().get(i).filePath);
            if (file.exists() && file.isFile()) {
                totalSize += file.length();
            }
        }

        if (available >= totalSize) {
            hasEnough = true;
        }

        return hasEnough;
    }

    /**
     * Copies the edit into both the node and the clip's entry, pauses playback and redraws the
     * audio covers without moving any track.
     */
    private void updateSubAudioInClip(SubAudio subAudio) {
        subAudioFragment.getNode(selectedSubAudioIndex).subAudio.update(subAudio);
        clipVideoFragment.getClipNode(selectedClipIndex).clipVideo.subAudios.get(selectedSubAudioIndex - 1).update(subAudio);
        if (videoPlayFragment.isPlaying()) {
            videoPlayFragment.pausePlayer();
        }

        videoPlayFragment.refreshAudioCovers(subAudioFragment.getSubAudios());
    }

    /**
     * Background-audio version of updateSubAudioAt, scaled against the whole timeline instead of
     * one clip: a 60000 timeline and a 30000 audio give rate 2, so a start of 4000 maps to track
     * position 2000.
     */
    private void updateAudioClipAt(SubAudio subAudio, int index) {
        if (videoPlayFragment.getTrankModel() != 3) {
            videoPlayFragment.showAudioTrank(audioFragment.getSubAudios(), selectedAudioIndex - 1);
        }

        audioFragment.getNode(selectedAudioIndex).subAudio.update(subAudio);
        if (videoPlayFragment.isPlaying()) {
            videoPlayFragment.pausePlayer();
        }

        float rate = (float) videoPlayFragment.getDuration() / subAudio.duration;
        videoPlayFragment.updateTrankPosition(subAudio.start / rate, subAudio.end / rate, index);
    }

    /**
     * Overwrites the selected subtitle in the node and in the clip, or appends a new node and a
     * new clip entry. The list is then refilled from the clip so its positions match the clip's
     * subtitles again.
     */
    private void saveSubtitle(Subtitle subtitle) {
        if (selectedSubtitleNode != null && selectedSubtitleIndex >= 0) {
            selectedSubtitleNode.subtitle = subtitle;
            subtitleFragment.updateNode(selectedSubtitleIndex, selectedSubtitleNode);
            clipVideoFragment.getClipNode(selectedClipIndex).clipVideo.subtitles.get(selectedSubtitleIndex - 1).update(subtitle);
        } else {
            SubtitleNode node = new SubtitleNode();
            node.subtitle = subtitle;
            subtitleFragment.updateNode(-1, node);
            clipVideoFragment.getClipNode(selectedClipIndex).clipVideo.subtitles.add(subtitle);
        }

        subtitleFragment.setClipVideo(clipVideoFragment.getClipNode(selectedClipIndex).clipVideo);
        subtitleFragment.reloadNodes();
        videoPlayFragment.resetTrank(subtitleFragment.getNodes());
        hasUnsavedChanges = true;
    }

    /**
     * Serializes the project and writes the config into the folder, but only when the project has
     * a name and the folder exists. A JSON or IO failure sends message 1, which finishes the
     * activity.
     */
    private void writeProjectFile(File folder, ClipSourceCollection source) {
        if (source.projectName != null && folder.exists()) {
            String path = folder.getAbsolutePath();

            try {
                String json = ProjectStorage.projectToJson(source);
                ProjectStorage.writeConfig(path, json);
                System.out.println(json);
            } catch (JSONException e) {
                handler.sendEmptyMessage(1);
                e.printStackTrace();
            } catch (IOException e) {
                handler.sendEmptyMessage(1);
                e.printStackTrace();
            }

        }
    }

    /**
     * Moves recorded sub-audio files, and any companion file whose path is longer than 5
     * characters, into the project folder, then points the paths at the new location. Files
     * already in the folder are left in place.
     */
    private void moveSubAudioFiles(List<SubAudio> subAudios, String projectName) {
        String path = StorageManager.getInstance().getDownloadFolder() + "/" + projectName;

        for (int i = 0; i < subAudios.size(); ++i) {
            String fileName;
            File file;
            File newFile;

            if (subAudios.get(i).isRecord || subAudios.get(i).audioType == SubAudio.AUDIO_TYPE_RECORD) {
                fileName = FormatUtils.fileName(subAudios.get(i).filePath);
                file = new File(subAudios.get(i).filePath);
                newFile = new File(path, fileName);

                if (!file.getAbsolutePath().equals(newFile.getAbsolutePath())) {
                    file.renameTo(newFile);
                }

                subAudios.get(i).filePath = newFile.getAbsolutePath();
            }

            if (subAudios.get(i).subFilePath != null && subAudios.get(i).subFilePath.length() > 5) {
                fileName = FormatUtils.fileName(subAudios.get(i).subFilePath);
                file = new File(subAudios.get(i).subFilePath);
                newFile = new File(path, fileName);

                if (!file.getAbsolutePath().equals(newFile.getAbsolutePath())) {
                    file.renameTo(newFile);
                }

                subAudios.get(i).subFilePath = newFile.getAbsolutePath();
            }
        }
    }

    /**
     * The project is gathered on the calling thread, then moved, written and pruned in the
     * background in that order. The moves rewrite paths before the JSON is written, and the
     * pruning reads those same paths, so moved files are kept. With openLocalFiles, message 2 then
     * opens the local file screen.
     */
    private void saveProject(final boolean openLocalFiles) {
        final ClipSourceCollection clipSource = new ClipSourceCollection();
        clipSource.projectName = projectName;
        if (clipVideoFragment != null) {
            clipSource.clipVideos = (ArrayList) clipVideoFragment.collectClips();
        }

        if (clipSource.clipVideos != null && clipSource.clipVideos.size() == 0) {
            ;
        }

        if (audioFragment != null) {
            clipSource.clipAudios = (ArrayList) audioFragment.getClipAudios();
        }

        if (clipTitleFragment != null) {
            clipSource.clipTitles = (ArrayList) clipTitleFragment.getSubtitles();
        }

        clipSource.themeId = EditState.position;
        backgroundExecutor.runWithProgress(new Runnable() {
            @Override
            public void run() {
                // The folder is the download folder plus the project name, the same path that the
                // move helpers and the export's onLook use.
                File file = new File(StorageManager.getInstance().getDownloadFolder() + "/" + projectName);
                prepareProjectFolder(file, clipSource);
                writeProjectFile(file, clipSource);
                removeUnusedFiles(file, clipSource);
                if (openLocalFiles) {
                    handler.sendEmptyMessage(2);
                }

            }
        });
    }

    /**
     * Matches by file name only, so a bitmap with the same name in another folder also counts as
     * referenced.
     */
    private boolean isSubtitleReferenced(String fileName, List<Subtitle> subtitles) {
        boolean match = false;

        for (Subtitle subtitle : subtitles) {
            if (subtitle.bitmapPath != null && FormatUtils.fileName(subtitle.bitmapPath).equals(fileName)) {
                match = true;
                break;
            }
        }

        return match;
    }

    /**
     * Creates the project folder when needed, then moves recorded media and writes subtitle
     * bitmaps into it. Nothing happens without a source or a project name.
     */
    private void prepareProjectFolder(File folder, ClipSourceCollection source) {
        if (source != null && source.projectName != null) {
            if (!folder.exists()) {
                folder.mkdirs();
            }

            if (source.clipVideos != null) {
                moveVideoFiles(source.clipVideos, source.projectName);
            }

            if (source.clipAudios != null) {
                moveAudioFiles(source.clipAudios, source.projectName);
            }

            if (source.clipTitles != null) {
                saveSubtitleBitmaps(source.clipTitles, source.projectName);
            }
        }

    }

    /**
     * Same move as moveSubAudioFiles for background audios, but only the isRecord flag marks a
     * recording.
     */
    private void moveAudioFiles(List<ClipAudio> clipAudios, String projectName) {
        String path = StorageManager.getInstance().getDownloadFolder() + "/" + projectName;

        for (int i = 0; i < clipAudios.size(); ++i) {
            String fileName;
            File file;
            File newFile;
            if (clipAudios.get(i).isRecord) {
                fileName = FormatUtils.fileName(clipAudios.get(i).filePath);
                file = new File(clipAudios.get(i).filePath);
                newFile = new File(path, fileName);

                if (!file.getAbsolutePath().equals(newFile.getAbsolutePath())) {
                    file.renameTo(newFile);
                }

                clipAudios.get(i).filePath = newFile.getAbsolutePath();
            }

            if (clipAudios.get(i).subFilePath != null && clipAudios.get(i).subFilePath.length() > 5) {
                fileName = FormatUtils.fileName(clipAudios.get(i).subFilePath);
                file = new File(clipAudios.get(i).subFilePath);
                newFile = new File(path, fileName);

                if (!file.getAbsolutePath().equals(newFile.getAbsolutePath())) {
                    file.renameTo(newFile);
                }

                clipAudios.get(i).subFilePath = newFile.getAbsolutePath();
            }
        }
    }

    /**
     * Entries without a filePath are skipped entirely, so their companion file is never compared.
     * Otherwise either path matching the file name counts as a reference.
     */
    private boolean isSubAudioReferenced(String fileName, List<SubAudio> subAudios) {
        boolean match = false;

        for (SubAudio subAudio : subAudios) {
            if (subAudio.filePath == null) {
                continue;
            }

            if (fileName.equals(FormatUtils.fileName(subAudio.filePath))) {
                match = true;
                break;
            }

            if (subAudio.subFilePath != null && fileName.equals(FormatUtils.fileName(subAudio.subFilePath))) {
                match = true;
                break;
            }
        }

        return match;
    }

    /**
     * Opens scene 259 with the current theme id so the theme list can mark it.
     */
    private void showThemeMenu() {
        Bundle args = new Bundle();
        args.putInt("clip_menu_scene", 259);
        args.putInt("clip_video_theme_id", EditState.position);
        menuCenterFragment.showMenuForScene(args, filterListener);
        currentMenuFragment = menuCenterFragment;
    }

    /**
     * For each clip, moves the recorded video into the project folder and rewrites its path, then
     * moves that clip's sub-audios and writes its subtitle bitmaps.
     */
    private void moveVideoFiles(List<ClipVideo> clipVideos, String projectName) {
        String path = StorageManager.getInstance().getDownloadFolder() + "/" + projectName;

        for (int i = 0; i < clipVideos.size(); ++i) {
            String fileName;
            File file;
            File newFile;

            if (clipVideos.get(i).isRecord) {
                fileName = FormatUtils.fileName(clipVideos.get(i).filePath);
                file = new File(clipVideos.get(i).filePath);
                newFile = new File(path, fileName);

                if (!file.getAbsolutePath().equals(newFile.getAbsolutePath())) {
                    file.renameTo(newFile);
                }

                clipVideos.get(i).filePath = newFile.getAbsolutePath();
            }

            if (clipVideos.get(i).subAudios != null) {
                moveSubAudioFiles(clipVideos.get(i).subAudios, projectName);
            }

            if (clipVideos.get(i).subtitles != null) {
                saveSubtitleBitmaps(clipVideos.get(i).subtitles, projectName);
            }
        }
    }

    /**
     * Both the audio file path and the companion file path are compared here.
     */
    private boolean isAudioFileReferenced(String fileName, List<ClipAudio> clipAudios) {
        boolean match = false;

        for (ClipAudio clipAudio : clipAudios) {
            if ((clipAudio.filePath != null && fileName.equals(FormatUtils.fileName(clipAudio.filePath)))
                    || (clipAudio.subFilePath != null && fileName.equals(FormatUtils.fileName(clipAudio.subFilePath)))) {
                match = true;
                break;
            }
        }

        return match;
    }

    private void initEmptyState() {

    }

    /**
     * Builds filterListener, subtitleListener, the sub-audio menu listener and clipEditListener.
     * They have to exist before any menu scene is opened with them.
     */
    private void createClipListeners() {
        filterListener = new ThemeSelectListener() {
            @Override
            public void onThemeSelected(int type, int index) {
                // A transition is stored on the selected clip, the timeline is rebuilt, and the
                // player seeks 50 into that clip so the transition shows.
                if (type == MenuImageListFragment.TYPE_TRANSITION) {
                    clipVideoFragment.setTransferId(index, selectedClipIndex);
                    computeTotalDuration(false);

                    videoPlayFragment.seekClipTo(selectedClipIndex, 50L);
                } else if (type == MenuImageListFragment.TYPE_FILTER) {
                    // A filter changes only the selected clip, so the player replaces that one
                    // clip instead of rebuilding the timeline.
                    selectedClipNode.clipVideo.filterId = index;

                    if (videoPlayFragment.isPlaying()) {
                        videoPlayFragment.pausePlayer();
                    }

                    videoPlayFragment.replaceClip(selectedClipNode.clipVideo);
                    videoPlayFragment.resetPosition();
                } else if (type == MenuImageListFragment.TYPE_THEME) {
                    if (clipVideoFragment.collectClips().size() <= 0) {
                        LogUtils.showToast(VideoClipFragmentActivity.this, getString(R.string.please_add_video_first));
                    } else {
                        try {
                            // Themes are blocked when the release string parses below 5.0, as
                            // "4.4" does. A release that does not parse as a number, such as one
                            // with two dots, throws, the exception is ignored, and the theme is
                            // applied.
                            if (Float.valueOf(Build.VERSION.RELEASE) < 5.0F) {
                                LogUtils.showToast(VideoClipFragmentActivity.this, getString(R.string.android_system_version_need_5_0));
                                return;
                            }
                        } catch (Exception e) {
                        }

                        // The theme id lives in EditState.position, which is also saved with the
                        // project and read back by loadProject.
                        EditState.position = index;
                        if (videoPlayFragment.isPlaying()) {
                            videoPlayFragment.pausePlayer();
                        }

                        computeTotalDuration(false);
                        videoPlayFragment.resetPosition();
                    }
                }


            }
        };

        subtitleListener = new TextEditListener() {
            @Override
            public void onTransformChanged(float alpha, float progress, float rotation) {
                // Each text-edit callback forwards its value unchanged to the matching player
                // call.
                videoPlayFragment.applyRotation(alpha, progress, rotation);
            }

            @Override
            public void onAlignChanged(int align) {
                videoPlayFragment.setSubtitleTextColor(align);
                // Title edits in scene 263 also refresh the selected row of the title list.
                if (menuCenterFragment.getScene() == 263) {
                    clipTitleFragment.refreshItem(selectedTitleIndex);
                }

            }

            @Override
            public void onFontChanged(AnimType animType) {
                videoPlayFragment.setAnimType(animType);
            }

            @Override
            public void onTextChanged(String animation) {
                videoPlayFragment.updateTypeface(animation);
            }

            @Override
            public void onColorChanged(int color) {
                videoPlayFragment.updateTrankLength((long) color);
            }

            @Override
            public void onSizeChanged(int newSize) {
                videoPlayFragment.setSubtitleEditMode(newSize);
            }
        };
        createSubAudioListeners();
        clipEditListener = new ClipVideoListener() {
            @Override
            public void onAdjustStart() {
                // Slider edits stop playback first so the player is not running while the clip
                // changes.
                if (videoPlayFragment.isPlaying()) {
                    videoPlayFragment.stopPlayer();
                }
            }

            @Override
            public void onValueChanged(float value) {
            }

            @Override
            public void onClipApplied(ClipVideo video) {
                // Applying writes the clip back at the selected index, reloads it in the player
                // and rewinds. onClipUpdated does the same without the rewind.
                clipVideoFragment.setClipVideo(video, selectedClipIndex);
                videoPlayFragment.setClip(video, true);
                videoPlayFragment.resetPosition();
            }

            @Override
            public void onClipChanging(ClipVideo video) {
                if (videoPlayFragment.isPlaying()) {
                    videoPlayFragment.pausePlayer();
                }
                hasUnsavedChanges = true;
            }

            @Override
            public void onClipUpdated(ClipVideo video) {
                clipVideoFragment.setClipVideo(video, selectedClipIndex);
                videoPlayFragment.setClip(video, true);
            }
        };
    }

    private void createSubAudioListeners() {
        subAudioMenuListener = new SubAudioConfigListener() {
            @Override
            public void onBack() {
                // Going back from the sub-audio menu deletes the selected item: the background
                // audio in scene 512, the clip sub-audio in scene 262.
                if (menuCenterFragment.getScene() == 512) {
                    deleteAudioClip();
                } else if (menuCenterFragment.getScene() == 262) {
                    deleteSubAudio();
                } else if (menuCenterFragment.getScene() == 513) {
                }
            }

            @Override
            public void onAudioUpdated(SubAudio subAudio) {
                hasUnsavedChanges = true;
            }

            @Override
            public void onAudioAction(SubAudio subAudio, int type) {
                // Range edits go to the background audio in scene 512 and to the clip sub-audio in
                // scene 262. The reload flag is set in any scene.
                if (menuCenterFragment.getScene() == 512) {
                    updateAudioClipAt(subAudio, type);
                } else if (menuCenterFragment.getScene() == 262) {
                    updateSubAudioAt(subAudio, type);
                }

                hasUnsavedChanges = true;
            }

            @Override
            public void onApply() {
                if (videoPlayFragment.isPlaying()) {
                    videoPlayFragment.stopPlayer();
                }

            }

            @Override
            public void onAudioRemoved(SubAudio subAudio) {
                // Only scene 262 passes this check, so the clip's sub-audio is updated and covers
                // redrawn there alone.
                if (menuCenterFragment.getScene() != 512 && menuCenterFragment.getScene() == 262) {
                    updateSubAudioInClip(subAudio);
                }

                hasUnsavedChanges = true;
            }
        };
    }

    /**
     * Builds and shows a new sheet on each call. Each row index selects the width and height pair
     * written on its label.
     */
    private void createRatioSheet() {
        ratioSheet = new ActionSheetDialog(this.getString(R.string.select), null, this.getString(R.string.cancel), null, new String[]{"1:1", "3:2", "5:3", "4:3", "5:4", "7:5", "16:9"}, this, ActionSheetDialog.DialogStyle.ActionSheet, new ActionSheetListener() {
            @Override
            public void onItemClick(Object o, int pos) {
                switch (pos) {
                    case 0:
                        setVideoRatio(1, 1);
                        break;
                    case 1:
                        setVideoRatio(3, 2);
                        break;
                    case 2:
                        setVideoRatio(5, 3);
                        break;
                    case 3:
                        setVideoRatio(4, 3);
                        break;
                    case 4:
                        setVideoRatio(5, 4);
                        break;
                    case 5:
                        setVideoRatio(7, 5);
                        break;
                    case 6:
                        setVideoRatio(16, 9);
                        break;
                    default:
                        break;
                }
            }
        });
        ratioSheet.show();
    }

    private void createCropListeners() {
        cropListener = new CropMenuListener() {
            @Override
            public void onCropStart() {
                // Opens the selected clip in the player for cropping.
                videoPlayFragment.openClip(selectedClipNode.clipVideo);
            }

            @Override
            public void onRotate() {
                // Turns the selected clip by 90 degrees, wrapping at 360: 270 becomes 0. The
                // player reloads the clip without rewinding the timeline, then resets its
                // position.
                float rotation = (clipVideoFragment.collectClips().get(selectedClipIndex).cropRotation + 90.0F) % 360.0F;
                clipVideoFragment.collectClips().get(selectedClipIndex).cropRotation = rotation;
                videoPlayFragment.setClip(clipVideoFragment.collectClips().get(selectedClipIndex), false);
                videoPlayFragment.resetPosition();
            }

            @Override
            public void onRatioSelect() {
                createRatioSheet();
            }

            @Override
            public void onReset() {
                // Restores the full frame, 0 to 1 on both axes, with no rotation.
                videoPlayFragment.resetCropArea();
                clipVideoFragment.collectClips().get(selectedClipIndex).cropLeft = 0.0F;
                clipVideoFragment.collectClips().get(selectedClipIndex).cropTop = 0.0F;
                clipVideoFragment.collectClips().get(selectedClipIndex).cropRight = 1.0F;
                clipVideoFragment.collectClips().get(selectedClipIndex).cropBottom = 1.0F;
                clipVideoFragment.collectClips().get(selectedClipIndex).cropRotation = 0.0F;
                videoPlayFragment.setClipAndHideCrop(clipVideoFragment.collectClips().get(selectedClipIndex));
                videoPlayFragment.resetPosition();
            }

            @Override
            public void onConfirm() {
                // Confirm acts only while the crop frame is visible. The frame is rotated by the
                // clip's rotation for an asset path, by the negative rotation for an existing
                // file, and left as is otherwise. It is stored only when the rotation returns a
                // rectangle.
                if (videoPlayFragment.isCropVisible()) {
                    RectF rect = videoPlayFragment.getCropArea();
                    if (StorageManager.getInstance().hasAsset(clipVideoFragment.collectClips().get(selectedClipIndex).filePath)) {
                        rect = RectRotator.rotateRect(rect, clipVideoFragment.collectClips().get(selectedClipIndex).cropRotation);
                    } else if (StorageManager.getInstance().checkExists(clipVideoFragment.collectClips().get(selectedClipIndex).filePath)) {
                        rect = RectRotator.rotateRect(rect, -clipVideoFragment.collectClips().get(selectedClipIndex).cropRotation);
                    }

                    if (rect != null) {
                        clipVideoFragment.collectClips().get(selectedClipIndex).cropLeft = rect.left;
                        clipVideoFragment.collectClips().get(selectedClipIndex).cropTop = rect.top;
                        clipVideoFragment.collectClips().get(selectedClipIndex).cropRight = rect.right;
                        clipVideoFragment.collectClips().get(selectedClipIndex).cropBottom = rect.bottom;
                        videoPlayFragment.setClipAndHideCrop(clipVideoFragment.collectClips().get(selectedClipIndex));
                    }

                    videoPlayFragment.resetPosition();
                }
            }

            @Override
            public void onCancel() {
                // Cancel reloads the clip with its stored crop and hides the frame, discarding the
                // unsaved frame.
                videoPlayFragment.setClipAndHideCrop(clipVideoFragment.collectClips().get(selectedClipIndex));
                videoPlayFragment.resetPosition();
            }
        };
    }

    /**
     * Works only for a selected position above 0. Removes the node, redraws covers, clears the
     * menu item and the selection.
     */
    private void deleteAudioClip() {
        if (selectedAudioIndex > 0) {
            if (videoPlayFragment.isPlaying()) {
                videoPlayFragment.pausePlayer();
            }

            audioFragment.removeNode(selectedAudioIndex);
            audioFragment.refresh();
            videoPlayFragment.refreshAudioCovers(audioFragment.getSubAudios());
            menuCenterFragment.setSubAudio((SubAudio) null);
            menuCenterFragment.refreshMenu();
            selectedAudioIndex = -1;
            hasUnsavedChanges = true;
        }

    }

    /**
     * The clip's sub-audio entry at position minus 1 is removed only when the list removal
     * succeeds, which keeps both lists aligned. The reload flag is set in either case.
     */
    private void deleteSubAudio() {
        if (selectedSubAudioIndex > 0) {
            if (videoPlayFragment.isPlaying()) {
                videoPlayFragment.pausePlayer();
            }

            if (subAudioFragment.removeNode(selectedSubAudioIndex)) {
                clipVideoFragment.getClipNode(selectedClipIndex).clipVideo.subAudios.remove(selectedSubAudioIndex - 1);
                videoPlayFragment.refreshAudioCovers(subAudioFragment.getSubAudios());
                menuCenterFragment.setSubAudio((SubAudio) null);
                menuCenterFragment.refreshMenu();
            }

            hasUnsavedChanges = true;
        }

    }

    /**
     * Selects the clip at index and opens scene 257 for it. The selection fields are then set
     * again directly, so scene 257 gets this clip even where selectClip left no selection, such as
     * for a trackType 2 node.
     */
    private void selectClipAt(int index) {
        selectClip(index, clipVideoFragment.getClipNode(index));
        swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);
        Bundle args = new Bundle();

        args.putInt("clip_menu_scene", 257);
        this.selectedClipIndex = index;
        selectedClipNode = clipVideoFragment.getClipNode(index);
        menuCenterFragment.setClipVideo(selectedClipNode.clipVideo);
        menuCenterFragment.showMenuForScene(args, filterListener);
        currentMenuFragment = menuCenterFragment;
    }

    /**
     * With no selection, picks clip 0 unless its trackType is 2. Outside bottom mode 1 the
     * selected clip is loaded into the player, and the list enters edit mode with dragging
     * disabled.
     */
    private void syncSelection() {
        if (selectedClipNode == null && clipVideoFragment.getClipNode(0) != null && clipVideoFragment.getClipNode(0).trackType != 2) {
            selectClip(0, clipVideoFragment.getClipNode(0));
        }

        if (selectedClipNode != null && menuBottomFragment.getMode() != 1) {
            videoPlayFragment.setClip(selectedClipNode.clipVideo, true);
            clipVideoFragment.enableEditMode();
            clipVideoFragment.setDragEnabled(false);
            if (menuCenterFragment != null) {
                menuCenterFragment.setClipVideo(selectedClipNode.clipVideo);
                menuCenterFragment.refreshMenu();
            }
        }

    }

    /**
     * Opens a scene with no listener, passing the current theme id along.
     */
    private void showMenuScene(int scene) {
        if (currentMenuFragment != menuCenterFragment) {
            this.swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);
            currentMenuFragment = menuCenterFragment;
        }

        Bundle args = new Bundle();
        args.putInt("clip_menu_scene", scene);
        args.putInt("clip_video_theme_id", EditState.position);
        menuCenterFragment.showMenuForScene(args, null);
        currentMenuFragment = menuCenterFragment;
    }

    private void createMenuListeners() {
        bottomMenuListener = new MenuActionListener() {
            @Override
            public void onConfirm() {
                // Confirm needs at least one clip, then switches the bottom menu to mode 2. It
                // reopens lastMenuScene with the sub-audio list for 513 and the clip list
                // otherwise, or the edit menu when no scene was recorded. EditState.enabled stays
                // false until onBackClick.
                if (clipVideoFragment.collectClips().size() <= 0) {
                    LogUtils.showToast(VideoClipFragmentActivity.this, getString(R.string.please_add_video_first));
                } else if (menuBottomFragment.switchMenu(2, centerMenuListener)) {
                    resetPlayerSelection();
                    syncSelection();
                    if (lastMenuScene > 0) {
                        showMenuScene(lastMenuScene);
                        if (lastMenuScene == 513) {
                            showSubAudioFragment();
                        } else {
                            showVideoSourceFragment();
                        }
                    } else {
                        showEditMenu();
                    }

                    EditState.enabled = false;
                    clipVideoFragment.resetClipState(selectedClipIndex);
                    videoPlayFragment.resetPosition();
                }

            }

            @Override
            public void onCancel() {
                // The three other bottom actions need a non-empty timeline except onReset: cancel
                // opens the main menu, reset opens the audio menu, dismiss opens the title menu.
                if (videoPlayFragment.getDuration() == 0L) {
                    LogUtils.showToast(VideoClipFragmentActivity.this, getString(R.string.please_add_video_first));
                } else {
                    showMainMenu();
                }

            }

            @Override
            public void onReset() {
                openAudioMenu();
            }

            @Override
            public void onDismiss() {
                if (videoPlayFragment.getDuration() == 0L) {
                    LogUtils.showToast(VideoClipFragmentActivity.this, getString(R.string.please_add_video_first));
                } else {
                    showTitleMenu();
                }

            }
        };
        centerMenuListener = new CenterMenuListener() {
            @Override
            public void onEditClick() {
                showEditMenu();
            }

            @Override
            public void onEffectClick() {
                showFilterMenu();
            }

            @Override
            public void onCaptionClick() {
                showSubtitleMenu();
            }

            @Override
            public void onBackClick() {
                // Back returns to the bottom menu's mode 1 and its pending scene and re-enables
                // EditState.
                restorePendingScene();
                EditState.enabled = true;
            }

            @Override
            public void onAudioClick() {
                showAudioEditMenu();
            }

            @Override
            public void onCropClick() {
                showCropMenu();
            }

            @Override
            public void onAdjustClick() {
                showColorMenu();
            }

            @Override
            public void onRecordClick() {
                showRecordMenu();
            }
        };
    }

    /**
     * Quality 0 gives 1920x1080, 1 gives 1280x720, anything else keeps 640x480. The output goes to
     * the audio path folder under a name holding the current date and time. The timeline is
     * rebuilt without covers just before rendering.
     */
    private void exportVideo(int quality) {
        int width = 640;
        int height = 480;
        String folder = StorageManager.getInstance().getAudioPath();
        String title = "XPro-" + FormatUtils.currentDate("yyyyMMddHHmmss") + ".mp4";
        this.outputFile = new File(folder, title);
        exportProgressView = new SaveProgressWindow(this);
        exportProgressView.setListener(new SaveProgressWindow.SaveProgressListener() {
            @Override
            public void onCancel() {
                cleanupExport();
            }

            @Override
            public void onShare() {
                shareVideo(outputFile.getAbsolutePath());
            }

            @Override
            public void onBack() {
            }

            @Override
            public void onLook() {
                // Viewing results saves the project without navigating, but only when its folder
                // already holds files. It then asks the local file screen for video mode and
                // leaves this screen.
                exportProgressView.dismissWithAnimation();
                String path = StorageManager.getInstance().getDownloadFolder() + File.separator + projectName;
                File file = new File(path);
                if (file.exists() && file.list().length > 0) {
                    saveProject(false);
                }

                PrefsManager.getInstance(VideoClipFragmentActivity.this).putInt("LOCAL_FILE_LOAD_MODEL", LocalFileActivity.MODEL_VIDEO);
                openActivity(LocalFileActivity.class);
                finish();
            }
        });
        if (statusBarTop <= 0) {
            measureStatusBarTop();
        }

        exportProgressView.show(this.findButton(R.id.back_button), statusBarTop);
        if (!this.hasEnoughSpace()) {
            LogUtils.showToast(this, this.getString(R.string.insufficient_memory));
        }

        switch (quality) {
            case 0:
                width = 1920;
                height = 1080;
                break;
            case 1:
                width = 1280;
                height = 720;
                break;
            default:
                break;
        }

        computeTotalDuration(false);
        videoPlayFragment.loadClipPart(width, height, outputFile.getAbsolutePath());
    }

    /**
     * Opens scene 513 with the record listener, creating it on first use. Needs a selected clip,
     * because the sub-audio list is filled from it.
     */
    private void showRecordMenu() {
        resetPlayerOverlay();
        if (currentMenuFragment != menuCenterFragment) {
            this.swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);
            currentMenuFragment = menuCenterFragment;
        }

        showSubAudioFragment();
        subAudioFragment.setClipVideo(selectedClipNode.clipVideo);
        subAudioFragment.refreshList();

        Bundle args = new Bundle();

        args.putInt("clip_menu_scene", 513);
        lastMenuScene = 513;
        if (audioRecordListener == null) {
            createAudioRecordListener();
        }

        menuCenterFragment.showMenuForScene(args, audioRecordListener);
    }

    private void createAudioRecordListener() {
        audioRecordListener = new RecordMenuListener() {
            @Override
            public float getRecordProgress() {
                // When recording starts, touch and player audio are turned off and a live cover
                // tracks the progress ratio. getRecordEndProgress turns them back on.
                if (!videoPlayFragment.isPlaying()) {
                    videoPlayFragment.resetPosition();
                }

                videoPlayFragment.setTouchEnabled(false);
                videoPlayFragment.enableAudio(false);
                float ratio = videoPlayFragment.getProgressRatio();
                videoPlayFragment.enableLiveCover(ratio);
                return ratio;
            }

            @Override
            public void onSubAudioAdded(SubAudio subAudio) {
                // A recording whose file is missing is reported as failed and not added.
                if (!new File(subAudio.filePath).exists()) {
                    LogUtils.showToast(VideoClipFragmentActivity.this, getString(R.string.record_failed));
                } else {
                    SubAudioNode node = new SubAudioNode();
                    node.subAudio = subAudio;
                    subAudioFragment.addNode(node);
                    if (videoPlayFragment.isPlaying()) {
                        videoPlayFragment.stopPlayer();
                    }

                    videoPlayFragment.disableLiveCover();
                    // The new audio is the last list entry, and the selection is the position one
                    // past it: with three sub-audios, track 2 is shown and position 3 selected.
                    videoPlayFragment.showAudioTrank(subAudioFragment.getSubAudios(), subAudioFragment.getSubAudios().size() - 1);
                    selectedSubAudioIndex = subAudioFragment.getSubAudios().size();
                }
            }

            @Override
            public void onSubAudioChanged(SubAudio subAudio, int type) {
                // Type codes route the change: 1 and 2 move the track range with that type, 3
                // updates within bounds, 4 deletes, 5 updates and redraws covers.
                switch (type) {
                    case 1:
                        updateSubAudioAt(subAudio, 1);
                        break;
                    case 2:
                        updateSubAudioAt(subAudio, 2);
                        break;
                    case 3:
                        updateSelectedSubAudio(subAudio);
                        break;
                    case 4:
                        deleteSubAudio();
                        break;
                    case 5:
                        updateSubAudioInClip(subAudio);
                        break;
                    default:
                        break;
                }

                hasUnsavedChanges = true;
            }

            @Override
            public float getRecordEndProgress() {
                // Ending a recording turns player audio and touch back on and returns the final
                // progress ratio.
                videoPlayFragment.enableAudio(true);
                videoPlayFragment.setTouchEnabled(true);
                return videoPlayFragment.getProgressRatio();
            }

            @Override
            public void updateRecordProgress() {
                float ratio = videoPlayFragment.getProgressRatio();
                videoPlayFragment.updateLiveCover(ratio);
            }
        };
    }

    /**
     * Opens scene 265 for color adjustment on the selected clip, creating colorListener on first
     * use.
     */
    private void showColorMenu() {
        showVideoSourceFragment();
        resetPlayerOverlay();
        if (currentMenuFragment != menuCenterFragment) {
            this.swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);
            currentMenuFragment = menuCenterFragment;
        }

        clipVideoFragment.enableEditMode();

        Bundle args = new Bundle();
        args.putInt("clip_menu_scene", 265);
        lastMenuScene = 265;

        if (colorListener == null) {
            createColorListener();
        }

        menuCenterFragment.showMenuForScene(args, colorListener);
    }

    private void createColorListener() {
        colorListener = new ParamAdjustListener() {
            @Override
            public void onFinishChanged() {
                System.out.println("onFinishChanged");
                // Slider callbacks only store values on the selected clip. The player reloads that
                // clip here, when the drag ends, so the new values show from then on.
                videoPlayFragment.setClip(clipVideoFragment.collectClips().get(selectedClipIndex), false);
                videoPlayFragment.resetPosition();
            }

            @Override
            public void onBrightnessChanged(float brightness) {
                System.out.println("onBrightnessChanged:" + brightness);
                clipVideoFragment.collectClips().get(selectedClipIndex).brightness = brightness;
            }

            @Override
            public void onHueChanged(float hue) {
                System.out.println("onHueChanged:" + hue);
                clipVideoFragment.collectClips().get(selectedClipIndex).hue = hue;
            }

            @Override
            public void onExposureChanged(float exposure) {
                System.out.println("onExposureChanged:" + exposure);
                clipVideoFragment.collectClips().get(selectedClipIndex).exposure = exposure;
            }

            @Override
            public void onContrastChanged(float contrast) {
                System.out.println("onContrastChanged:" + contrast);
                clipVideoFragment.collectClips().get(selectedClipIndex).contrast = contrast;
            }

            @Override
            public void onSharpnessChanged(float sharpness) {
                System.out.println("onSharpnessChanged:" + sharpness);
                clipVideoFragment.collectClips().get(selectedClipIndex).sharpness = sharpness;
            }

            @Override
            public void onSaturationChanged(float saturation) {
                System.out.println("onSaturationChanged:" + saturation);
                clipVideoFragment.collectClips().get(selectedClipIndex).saturation = saturation;
            }
        };
    }

    /**
     * Opens scene 264 for cropping the selected clip, creating cropListener on first use.
     */
    private void showCropMenu() {
        showVideoSourceFragment();
        resetPlayerOverlay();
        if (currentMenuFragment != menuCenterFragment) {
            this.swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);
            currentMenuFragment = menuCenterFragment;
        }

        clipVideoFragment.enableEditMode();

        Bundle args = new Bundle();
        args.putInt("clip_menu_scene", 264);
        lastMenuScene = 264;

        if (cropListener == null) {
            createCropListeners();
        }

        menuCenterFragment.showMenuForScene(args, cropListener);

    }

    /**
     * Creates and wires the title list once. Adding makes a default title sized to a tenth of the
     * timeline and passes the timeline duration to the menu.
     */
    private void ensureTitleFragment() {
        if (clipTitleFragment == null) {
            clipTitleFragment = new ClipTitleFragment();
            clipTitleFragment.setListener(new ClipTitleFragment.TitleClipListener() {
                @Override
                public void onAddClick() {
                    resetPlayerSelection();
                    selectedTitleIndex = -1;
                    Subtitle subtitle = createDefaultTitle();
                    videoPlayFragment.showSubtitleEditor((Subtitle) null);
                    videoPlayFragment.selectSubtitle(clipTitleFragment.getNodes(), -1);
                    menuCenterFragment.setSubtitle(subtitle);
                    menuCenterFragment.setCurrentTime(videoPlayFragment.getDuration());
                    menuCenterFragment.refreshMenu();
                }

                @Override
                public void onItemSelected(int pos) {
                    resetPlayerSelection();
                    selectedTitleIndex = pos;
                    videoPlayFragment.showSubtitleEditor(clipTitleFragment.getNodes().get(pos).subtitle);
                    videoPlayFragment.selectSubtitle(clipTitleFragment.getNodes(), pos);
                    menuCenterFragment.setSubtitle(clipTitleFragment.getNodes().get(pos).subtitle);
                    menuCenterFragment.refreshMenu();
                }

                @Override
                public void onItemRemoved(int pos) {
                    // Removal stores the position first because deleteTitle works on
                    // selectedTitleIndex, then hides the player's editors.
                    selectedTitleIndex = pos;
                    deleteTitle();
                    videoPlayFragment.hideEditors();
                }
            });
        }
    }

    /**
     * Opens scene 263 with the timeline duration in the arguments, shows the title list and
     * selects its first row. Needs at least one clip.
     */
    private void showTitleMenu() {
        if (clipVideoFragment.collectClips().size() <= 0) {
            LogUtils.showToast(this, getString(R.string.please_add_video_first));
        } else {
            resetPlayerSelection();
            ensureTitleFragment();
            if (menuCenterFragment != currentMenuFragment) {
                swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);
                currentMenuFragment = menuCenterFragment;
            }

            Bundle args = new Bundle();
            args.putInt("clip_menu_scene", 263);
            pendingMenuScene = 263;
            args.putLong("clip_video_duration", videoPlayFragment.getDuration());
            menuCenterFragment.showMenuForScene(args, subtitleListener);
            showTitleFragment();
            clipTitleFragment.setCurrentTime(videoPlayFragment.getDuration());
            clipTitleFragment.selectItem(0);
        }
    }

    private void openAudioMenu() {
        showAudioMenu();
    }

    /**
     * Opens scene 512 with the sub-audio menu listener and shows the background-audio list. Needs
     * at least one clip.
     */
    private void showAudioMenu() {
        resetPlayerSelection();
        if (clipVideoFragment.collectClips().size() <= 0) {
            LogUtils.showToast(this, getString(R.string.please_add_video_first));
        } else {
            if (menuCenterFragment != currentMenuFragment) {
                this.swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);
                currentMenuFragment = menuCenterFragment;
            }

            Bundle args = new Bundle();
            args.putInt("clip_menu_scene", 512);
            pendingMenuScene = 512;

            if (subAudioMenuListener == null) {
                createSubAudioListeners();
            }

            menuCenterFragment.showMenuForScene(args, subAudioMenuListener);
            this.showAudioFragment();
        }
    }

    private void setupAudioFragmentListener() {
        audioFragment.setListener(new ClipAudioFragment1.AudioClipListener() {
            @Override
            public void onAddClick() {
                selectAudioNode(0, null);
            }

            @Override
            public void onItemSelected(int index) {
                // Selecting a row stores its index and passes it straight to deleteAudioClip.
                selectedAudioIndex = index;
                deleteAudioClip();
            }

            @Override
            public void onNodeChanged(int index, SubAudioNode node) {
                selectAudioNode(index, node);
            }

            @Override
            public void onNodeAdded(SubAudioNode node) {
                hasUnsavedChanges = true;
            }

            @Override
            public long getAudioDuration() {
                return videoPlayFragment.getDuration();
            }
        });
    }

    /**
     * Returns to the timeline view: clip list without edit mode and scene 259 with the current
     * theme, recorded as the pending scene.
     */
    private void showMainMenu() {
        resetPlayerSelection();
        showClipVideoFragment();
        this.swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);

        Bundle args = new Bundle();

        args.putInt("clip_menu_scene", 259);
        pendingMenuScene = 259;
        args.putInt("clip_video_theme_id", EditState.position);
        menuCenterFragment.showMenuForScene(args, filterListener);
        currentMenuFragment = menuCenterFragment;
    }

    /**
     * Opens scene 262 for the selected clip's sub-audios with no item chosen, then syncs the clip
     * selection.
     */
    private void showAudioEditMenu() {
        if (menuCenterFragment != currentMenuFragment) {
            this.swapFragment(currentMenuFragment, menuCenterFragment, R.id.activity_fragment_menu_center_layout);
            currentMenuFragment = menuCenterFragment;
        }

        Bundle args = new Bundle();
        args.putInt("clip_menu_scene", 262);
        lastMenuScene = 262;
        showSubAudioFragment();
        menuCenterFragment.setClipVideo(selectedClipNode.clipVideo);
        menuCenterFragment.setSubAudio((SubAudio) null);
        menuCenterFragment.showMenuForScene(args, subAudioMenuListener);
        menuCenterFragment.refreshMenu();
        subAudioFragment.setClipVideo(selectedClipNode.clipVideo);
        subAudioFragment.refreshList();
        syncSelection();
    }

    private void ensureSubAudioFragment() {
        if (subAudioFragment == null) {
            subAudioFragment = new SubAudioFragment();
            setupSubAudioListeners();
        }

    }

    @Override
    protected int replaceFragment(int container, Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.scale_in_center, R.anim.scale_out_center);
        return ft.replace(container, fragment, tag).commitAllowingStateLoss();
    }

    @Override
    protected void onMessage(Message what) {
        // Message 1 comes from a failed project write and closes the screen. Message 2 follows a
        // draft save and opens the local file list.
        switch (what.what) {
            case 1:
                finish();
                break;
            case 2:
                startActivity(new Intent(this, LocalFileActivity.class));
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPreInit() {
        // A missing or short name, under 10 characters, is replaced by "clips-" plus a 14-digit
        // timestamp.
        if (projectName == null || projectName.length() < 10) {
            projectName = "clips-" + FormatUtils.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss");
        }

        this.bindButton(R.id.activity_fragment_video_clip_screen_cut);
        backgroundExecutor = new TransparentWaitDialog(this);
        // Listeners come first because MenuBottomFragment takes bottomMenuListener in its
        // constructor and the menus are opened with the others.
        createMenuListeners();
        createClipListeners();
        videoPlayFragment = new VideoPlayFragment();
        clipVideoFragment = new ClipVideoFragment();
        menuBottomFragment = new MenuBottomFragment(bottomMenuListener);
        audioFragment = new ClipAudioFragment1();
        menuCenterFragment = new MenuCenterFragment(this);
        this.bindButton(R.id.activity_fragment_video_clip_save_button);
        this.bindButton(R.id.back_button);
        this.replaceFragment(R.id.activity_fragment_video_play_layout, videoPlayFragment, null);
        this.replaceFragment(R.id.activity_fragment_video_source_layout, clipVideoFragment, null);
        this.replaceFragment(R.id.activity_fragment_menu_bottom_layout, menuBottomFragment, null);
        this.replaceFragment(R.id.activity_fragment_menu_center_layout, menuCenterFragment, null);
        showThemeMenu();
        currentMenuFragment = menuCenterFragment;
        currentSourceFragment = clipVideoFragment;
    }

    @Override
    protected void onLoadData() {
        // These wire listeners onto fragments created in onPreInit, so they must run after it.
        setupClipVideoListeners();
        setupMenuCenterListeners();
        setupVideoPlayListeners();
        initEmptyState();
        setupAudioFragmentListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to whichever list is currently in the source area.
        if (currentSourceFragment != null) {
            currentSourceFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes an open draft sheet. Otherwise it offers to save a draft, then open the
        // local file list, or to exit without saving.
        if (draftSheet != null && draftSheet.isShowing()) {
            draftSheet.dismiss();
        } else {
            draftSheet = new ActionSheetDialog(this.getString(R.string.save_to_drafts) + "?", null, this.getString(R.string.cancel), null, new String[]{this.getString(R.string.ok), this.getString(R.string.exit)}, this, ActionSheetDialog.DialogStyle.ActionSheet, new ActionSheetListener() {
                @Override
                public void onItemClick(Object o, int pos) {
                    if (pos == 0) {
                        draftSheet.dismiss();
                        saveProject(true);
                    } else if (pos == 1) {
                        finish();
                    }

                }
            });
            this.draftSheet.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_fragment_video_clip_screen_cut:
                // The screen-cut button calls the player's onReady, the save button opens the
                // export sheet, and the back button runs the back handling.
                videoPlayFragment.onReady();
                break;
            case R.id.activity_fragment_video_clip_save_button:
                showExportSheet();
                break;
            case R.id.back_button:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fragment_activity_video_clip_layout);
        onPreInit();
        onLoadData();
        Intent intent = this.getIntent();
        if (intent != null) {
            // The intent's "STRING" extra is the saved projectJson. It is loaded in onResume,
            // after the fragments are attached.
            initialProject = new ClipFileEntry();
            initialProject.projectJson = intent.getStringExtra("STRING");
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the player, lets the screen sleep again and clears EditState, so a later editor
        // starts with the default theme.
        if (videoPlayFragment != null) {
            videoPlayFragment.onDestroy();
        }

        ScreenKeeper.clearKeepScreenOn(this);
        needsRestore = true;
        EditState.reset();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (menuCenterFragment != null) {
            menuCenterFragment.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenKeeper.keepScreenOn(this);
        // The intent project is loaded once, after the fragments were attached in onCreate. Later
        // resumes only restart the player.
        if (needsRestore) {
            if (initialProject != null) {
                loadProject(initialProject);
            }

            needsRestore = false;
        }

        if (videoPlayFragment != null) {
            videoPlayFragment.onResume();
        }

    }
}
