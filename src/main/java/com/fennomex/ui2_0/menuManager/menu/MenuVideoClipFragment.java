/*
 * Edits one ClipVideo. Video clips use a range bar for the begin and end fractions and a volume
 * bar; image clips use a seek bar for display time. setClipVideo and initViews both call
 * updateClipMode, which picks the layout from clipType. Either call made while the layouts are
 * still null does nothing, so a clip set before the views exist is shown later by initViews. Drags
 * report interim values through onValueChanged or onClipChanging, and releases report final values
 * through onClipApplied or onClipUpdated. Video mode also starts a FramePreviewTask that fills the
 * range bar with thumbnails.
 */
package com.fennomex.ui2_0.menuManager.menu;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.ui2_0.bean.ClipVideo;
import com.fennomex.ui2_0.menuManager.listener.ClipVideoListener;
import com.fennomex.ui2_0.menuManager.listener.MenuListener;
import com.fennomex.ui2_0.player.ClipSeekBar;
import com.fennomex.ui2_0.player.VideoClipSeekBar;
import com.fennomex.ui2_0.task.FramePreviewTask;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MenuVideoClipFragment extends SourceConfigFragment {
    private VideoClipSeekBar clipSeekBar                     = null;
    private FramePreviewTask thumbnailTask                   = null;
    private SeekBar imageTimeSeekBar		                = null;
    private SeekBar volumeSeekBar		                    = null;
    private ImageView volumeImageView		                = null;
    private TextView timeTextView		    	            = null;
    private Button okButton                                 = null;
    private RelativeLayout videoLayout                      = null;
    private RelativeLayout imageLayout                      = null;
    private TextView startTextView    		                = null;
    private TextView endTextView    		                = null;

    private SimpleDateFormat timeFormat                     = null;
    private ClipVideoListener listener			         = null;
    /**
     * Together with previousEnd this holds the last range reported; it starts at the full range 0
     * to 1, so the first drag is compared with that.
     */
    private float previousBegin                             = 0;
    private float previousEnd                               = 1;

    /**
     * Picks an icon by range: 0, 1–29, 30–69 and 70 or more, so 45 shows volume_2; a negative
     * value changes nothing.
     */
    private void updateVolumeIcon(int progress) {
        if(progress == 0) {
            volumeImageView.setImageDrawable(getResources().getDrawable(R.drawable.volume_0));
        } else if(progress > 0 && progress < 30) {
            volumeImageView.setImageDrawable(getResources().getDrawable(R.drawable.volume_1));
        } else if(progress >= 30 && progress < 70) {
            volumeImageView.setImageDrawable(getResources().getDrawable(R.drawable.volume_2));
        } else if(progress >= 70) {
            volumeImageView.setImageDrawable(getResources().getDrawable(R.drawable.bg_volume_3));
        }
    }

    /**
     * A clipType other than video or image leaves both layouts unchanged.
     */
    private void updateClipMode() {
        if(clipVideo.clipType == ClipVideo.CLIP_TYPE_VIDEO) {
            showVideoClip();
        } else if(clipVideo.clipType == ClipVideo.CLIP_TYPE_IMAGE) {
            showImageTime();
        }
    }

    /**
     * begin and end are fractions of duration; with duration 90000 and begin 0.5 the start label
     * formats 45000 as 00:45.000. A volume of 0.8 sets progress 80.
     */
    private void showVideoClip() {
        if(imageLayout != null && videoLayout != null) {
            imageLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            clipSeekBar.updataClipProgress(clipVideo.begin, clipVideo.end);
            startTextView.setText(timeFormat.format((int)(clipVideo.begin * clipVideo.duration)));
            endTextView.setText(timeFormat.format((int)(clipVideo.end * clipVideo.duration)));
            volumeSeekBar.setProgress((int)(clipVideo.volume * 100));
            // An earlier thumbnail task that is still active is cancelled, and the old images are
            // cleared, before a new task loads frames for this file.
            if(thumbnailTask != null) {
                if(thumbnailTask.isActive()) {
                    thumbnailTask.cancel();
                }
            }
            clipSeekBar.setImages(null);
            thumbnailTask = new FramePreviewTask(clipSeekBar);
            // The thread pool lets the task run alongside other AsyncTasks instead of queuing on
            // the serial executor.
            thumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clipVideo.filePath);
        }
    }

    private void showImageTime() {
        if(imageLayout != null && videoLayout != null) {
            imageLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            // Image display time ranges from 0 to 10000 milliseconds, and the seek bar position is
            // clipVideo.duration.
            imageTimeSeekBar.setMax(10 * 1000);
            // The image's display time is kept in clipVideo.duration.
            imageTimeSeekBar.setProgress((int)(clipVideo.duration));
        }
    }

    @Override
    protected void initListeners() {
        // onTouchStart calls the listener without a null check, so setListener must come before
        // any touch.
        clipSeekBar.setOnTouchSeekBarListener(new ClipSeekBar.OnTouchSeekBarListener() {
            @Override
            public void onTouchStart() {
                listener.onAdjustStart();
            }

            @Override
            public void onTouchEnd() {

            }
        });
        // While a handle is dragged, this works out which edge moved and reports that fraction as
        // the frame to preview.
        clipSeekBar.setOnClipBarChangeListener(new ClipSeekBar.OnClipBarChangeListener() {
            @Override
            public void onClipChanged(float begin, float end) {
                if(clipVideo != null) {
                    startTextView.setText(timeFormat.format((int) (clipVideo.duration * begin)));
                    endTextView.setText(timeFormat.format((int) (clipVideo.duration * end)));
                    float focusFrame;
                    // From 0.2–0.8 to 0.3–0.8 only begin moved, so 0.3 is reported. If both edges
                    // move, the larger change wins: 0.2→0.25 and 0.8→0.9 report 0.9. Equal
                    // changes, including none, report end.
                    if(previousBegin != begin && previousEnd == end) {
                        focusFrame = begin;
                    } else if(previousBegin == begin && previousEnd != end) {
                        focusFrame = end;
                    } else {
                        float beginDistance = Math.abs(begin - previousBegin);
                        float endDistance = Math.abs(end - previousEnd);
                        if(beginDistance > endDistance) {
                            focusFrame = begin;
                        } else {
                            focusFrame = end;
                        }
                    }

                    if(listener != null) {
                        listener.onValueChanged(focusFrame);
                    }
                    previousEnd = end;
                    previousBegin = begin;
                }
            }

            // begin and end are written to the clip only on release; drags only update the labels
            // and preview.
            @Override
            public void onClipReleased(float begin, float end) {
                if(clipVideo != null) {
                    clipVideo.begin = begin;
                    clipVideo.end = end;
                    if(listener != null) {
                        listener.onClipApplied(clipVideo);
                    }
                }
            }
        });
        // Writes progress into clipVideo.duration on every change, and the listener hears of it
        // only when tracking stops.
        imageTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                timeTextView.setText(FormatUtils.formatDuration(progress / 1000));
                clipVideo.duration = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                timeTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                timeTextView.setVisibility(View.GONE);
                if(listener != null) {
                    listener.onClipUpdated(clipVideo);
                }
            }
        });
        // Progress 0–100 becomes volume 0–1, so 55 gives 0.55. onClipChanging is called even when
        // clipVideo is null.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateVolumeIcon(progress);
                timeTextView.setText(progress + "%");
                if(clipVideo != null) {
                    clipVideo.volume = progress / 100f;
                }
                if(listener != null) {
                    listener.onClipChanging(clipVideo);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                timeTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                timeTextView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * When the views do not exist yet, updateClipMode returns without changes and initViews shows
     * the clip later.
     */
    public void setClipVideo(final ClipVideo pasteClip) {
        super.setClipVideo(pasteClip);
        if(clipVideo != null) {
            updateClipMode();
        }
    }

    /**
     * The cast requires the listener to implement ClipVideoListener, or this throws
     * ClassCastException.
     */
    public void setListener(MenuListener listener) {
        this.listener = (ClipVideoListener)listener;
    }

    @Override
    protected void initViews() {
        // Format is minutes:seconds.fraction, applied to millisecond values taken from
        // clipVideo.duration.
        timeFormat = new SimpleDateFormat("mm:ss.SSS");
        // UTC keeps the local time zone offset out of the formatted millisecond values, so 45000
        // stays 00:45.000.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        clipSeekBar = (VideoClipSeekBar) findView(R.id.scene_center_menu_video_clip_seekbar);
        clipSeekBar.setClipBar(getResources().getDrawable(R.drawable.seekbar_button_left_blue), getResources().getDrawable(R.drawable.seekbar_button_right_blue));
        clipSeekBar.setShadow(new ColorDrawable(0x9e131313));
        // The handle width from the left drawable sizes both handles, and half of it widens their
        // touch area.
        int barSize = getResources().getDrawable(R.drawable.seekbar_button_left_blue).getMinimumWidth();
        clipSeekBar.setClipBarSize(barSize);
        clipSeekBar.setExpendTouchArea(barSize / 2);
        clipSeekBar.setModel(ClipSeekBar.SEEK_BAR_MODEL_CLIP_SEEK_RANGE);
        imageTimeSeekBar = (SeekBar) findView(R.id.scene_center_menu_video_clip_image_time_seekbar);
        timeTextView = findTextView(R.id.scene_center_menu_time_textview);
        okButton = findButton(R.id.scene_center_menu_video_clip_ok_button);
        videoLayout = findRelativeLayout(R.id.scene_center_menu_video_clip_video_layout);
        imageLayout = findRelativeLayout(R.id.scene_center_menu_video_clip_image_layout);
        volumeSeekBar = (SeekBar) findView(R.id.scene_center_menu_video_clip_video_volume_seekbar);
        // A maximum of 100 lets progress / 100f cover the volume range 0 to 1.
        volumeSeekBar.setMax(100);
        volumeImageView = (ImageView) findView(R.id.scene_center_menu_video_clip_video_volume_imageview);
        startTextView = (TextView) findView(R.id.scene_center_menu_video_clip_video_start_text_view);
        endTextView = (TextView) findView(R.id.scene_center_menu_video_clip_video_end_text_view);
        // A clipVideo set before the views existed is shown here, since setClipVideo skips layout
        // updates while the layouts are null.
        if(clipVideo != null) {
            updateClipMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.scene_center_menu_video_clip_fragment);
    }
}
