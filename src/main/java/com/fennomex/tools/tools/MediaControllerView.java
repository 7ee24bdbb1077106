/*
 * Playback control bar: inflates a layout with a play/pause button, a forward and a rewind button,
 * a seek bar and current and total time labels, and drives the PlayerControl given to
 * setMediaPlayerControl. A Handler takes two messages: 1 hides the bar, and 2 refreshes progress
 * and schedules itself again about once per second while the bar is shown, the player is playing
 * and the user is not dragging. show makes the bar visible, refreshes it, starts the refresh and,
 * when autoHidden is set, schedules the hide. hide stops the refresh. Key events are mapped to
 * play, pause and hide, and most handlers return early while no PlayerControl is set.
 */
package com.fennomex.tools.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetec.xpro.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class MediaControllerView extends FrameLayout {

    protected PlayerControl playerControl = null;

    protected SeekBar progressBar = null;
    protected Button playButton = null;
    protected Button nextButton = null;
    protected Button prevButton = null;
    protected TextView currentTimeView;
    protected TextView totalTimeView;
    /**
     * Makes show change visibility and focus only once, and is one of the conditions that keep the
     * refresh loop going.
     */
    protected boolean showing;
    /**
     * While the user drags, updateProgress does nothing, so the player position does not override
     * the thumb.
     */
    protected boolean dragging;
    protected StringBuilder formatBuilder;
    /**
     * The formatter appends into formatBuilder, which formatTime empties before each use.
     */
    protected Formatter formatter;

    // 消息 1：隐藏控制器；消息 2：刷新进度
    private Handler handler;

    /**
     * While false, show never schedules the hide message, so the bar stays up until hide is
     * called.
     */
    protected boolean autoHidden = false;


    /**
     * 滑动进度条时，调整当前时间
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            // Only user drags update the label; the setProgress calls from updateProgress are
            // ignored here.
            if (playerControl == null || !fromuser)
                return;
            long duration = playerControl.getDuration();
            // Maps thumb position to milliseconds in long arithmetic; a duration of 200000 with
            // max 1000 and progress 250 gives 50000, shown as "00:50".
            long newPosition = (duration * progress) / seekBar.getMax();
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A one-hour timeout keeps an auto-hiding bar on screen for the whole drag.
            show(3600000);
            dragging = true;
            // 停止刷新进度条
            handler.removeMessages(2);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (playerControl == null)
                return;

            dragging = false;
            long duration = playerControl.getDuration();
            long newPosition = (duration * seekBar.getProgress()) / seekBar.getMax();
            // The seek is made only when the thumb is released, not on each move.
            playerControl.seekTo((int) newPosition);
            updatePausePlay();
            currentTimeView.setText(formatTime((int) newPosition));

            // 继续刷新进度
            handler.sendEmptyMessageDelayed(2, 1000);

            if (autoHidden) {
                handler.removeMessages(1);
                // The hide countdown starts again from the release.
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    };

    /**
     * 播放/暂停
     */
    protected OnClickListener playPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerControl == null)
                return;
            if (playerControl.isPlaying()) {
                playerControl.pause();
            } else {
                playerControl.start();
            }
            updatePausePlay();
            show(3000);
        }
    };

    /**
     * 向前快退
     */
    protected OnClickListener rewindListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (playerControl == null)
                return;

            int pos = playerControl.getCurrentPosition();
            // A negative position is taken as unknown and the button does nothing.
            if (pos < 0)
                return;
            // Steps back one twentieth of the duration, clamped at 0; at 30000 of 200000 it seeks
            // to 20000.
            pos -= playerControl.getDuration() / 20;
            if (pos < 0)
                pos = 0;
            playerControl.seekTo(pos);
            updateProgress();
            show(3000);
        }
    };

    /**
     * 向前快进
     */
    protected OnClickListener forwardListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (playerControl == null)
                return;
            int pos = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();
            // Steps forward one tenth of the duration, clamped at the end; at 190000 of 200000,
            // 210000 is cut to 200000.
            pos += duration / 10;
            if (pos > duration)
                pos = duration;
            playerControl.seekTo(pos);
            updateProgress();
            show(3000);
        }
    };

    public MediaControllerView(Context context) {
        this(context, null);
    }

    public MediaControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The handler must exist before setupViews, since the listeners wired there post messages
        // to it.
        handler = new ControllerHandler(this);
        setupViews(context);
    }

    /**
     * 刷新进度,包括：时间、下载进度
     */
    private int updateProgress() {
        // Returns 0 when skipped, which handleMessage turns into a full one-second delay.
        if (playerControl == null || dragging)
            return 0;
        int position = playerControl.getCurrentPosition();
        if (position < 0)
            return 0;
        int duration = playerControl.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                // Widening to long before multiplying prevents int overflow: max 1000 times a
                // position of 3,000,000 ms is 3e9; the duration > 0 check avoids dividing by zero.
                int pos = (int) ((long) progressBar.getMax() * position / duration);
                progressBar.setProgress(pos);
            }
            int percent = playerControl.getBufferPercentage();
            // The buffer percentage from 0 to 100 is scaled to the bar, so 40 with max 1000 gives
            // 400.
            progressBar.setSecondaryProgress(percent * progressBar.getMax() / 100);
        }
        if (totalTimeView != null)
            totalTimeView.setText(formatTime(duration));

        if (currentTimeView != null)
            currentTimeView.setText(formatTime(position));
        return position;
    }

    private void setupViews(Context context) {
        LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        // Inflated without attaching, then added with explicit params so the layout fills the
        // frame with bottom gravity.
        View v = LayoutInflater.from(context).inflate(R.layout.ttools_player_mediacontroller_layout, this, false);
        addView(v, frameParams);
        // 播放或暂停按钮
        playButton = (Button) findViewById(R.id.player_mediacontroller_play_button);

        nextButton = (Button) findViewById(R.id.player_mediacontroller_next_button);

        prevButton = (Button) findViewById(R.id.player_mediacontroller_prev_button);

        // 进度条
        progressBar = (SeekBar) findViewById(R.id.player_mediacontroller_progress);
        currentTimeView = (TextView) findViewById(R.id.player_mediacontroller_time_current);
        totalTimeView = (TextView) findViewById(R.id.player_mediacontroller_time_total);

        // 设置播放、左右键、进度条的监听器
        playButton.setOnClickListener(playPauseListener);
        nextButton.setOnClickListener(forwardListener);
        prevButton.setOnClickListener(rewindListener);
        progressBar.setOnSeekBarChangeListener(seekListener);

        // 初始化时间格式化工具类
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        if (playButton != null) {
            // Selected marks the paused state, as updatePausePlay sets it.
            playButton.setSelected(false);
        }

    }

    protected String formatTime(int timeMs) {
        // 3,725,000 ms becomes 3725 s and "1:02:05"; below an hour, 125,000 ms gives "02:05".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Emptied first, since the formatter appends to the same builder.
        formatBuilder.setLength(0);
        if (hours > 0)
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        else
            return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    protected void togglePlayPause() {
        if (playerControl == null)
            return;

        if (playerControl.isPlaying()) {
            playerControl.pause();
        } else {
            playerControl.start();
        }
        updatePausePlay();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // With no player, every key event is consumed and reaches no child view.
        if (playerControl == null)
            return true;
        int keyCode = event.getKeyCode();
        // Repeats and key-up events are consumed for the handled keys but do not act again.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                show(3000);
                if (playButton != null) {
                    playButton.requestFocus();
                }
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !playerControl.isPlaying()) {
                playerControl.start();
                updatePausePlay();
                show(3000);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && playerControl.isPlaying()) {
                playerControl.pause();
                updatePausePlay();
                show(3000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Volume keys are handed to the default dispatch without showing the bar.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and menu only hide the bar, and are consumed.
            if (uniqueDown) {
                hide();
            }
            return true;
        }

        // Any other key shows the bar for three seconds and is then dispatched as usual.
        show(3000);
        return super.dispatchKeyEvent(event);
    }

    public void hide() {
        handler.removeMessages(2);
        setVisibility(View.GONE);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are reported as not handled.
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        return false;
    }

    public void remove() {
        ViewParent p = getParent();
        if (p instanceof ViewGroup)
            ((ViewGroup) p).removeView(this);
    }

    public void setAutoHidden(boolean auto) {
        autoHidden = auto;
    }

    public void setMediaPlayerControl(PlayerControl player) {
        playerControl = player;
    }

    public void show() {
        show(3000);
    }

    /**
     * With autoHidden set, a timeout of 0 schedules no hide but leaves a hide that is already
     * queued.
     */
    public void show(int timeout) {
        if (!showing) {
            setVisibility(View.VISIBLE);
            updateProgress();
            if (playButton != null)
                playButton.requestFocus();

            showing = true;
        }
        updatePausePlay();

        // Sent on every call, so the refresh restarts after a pause or hide has stopped it.
        handler.sendEmptyMessage(2);

        if (autoHidden) {
            Message msg = handler.obtainMessage(1);
            if (timeout != 0) {
                handler.removeMessages(1);
                handler.sendMessageDelayed(msg, timeout);
            }
        }

    }

    /**
     * 按钮切换状态
     */
    public void updatePausePlay() {
        if (playButton == null || playerControl == null)
            return;

        // Selected means paused, so the button state is the opposite of isPlaying.
        if (playerControl.isPlaying()) {
            playButton.setSelected(false);
        } else {
            playButton.setSelected(true);
        }
    }

    /**
     * Positions and durations are in milliseconds, as formatTime reads them; a negative position
     * is treated as unknown, and the buffer percentage runs from 0 to 100.
     */
    public interface PlayerControl {

        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

    }

    /**
     * Static, holding the view weakly, so messages still in the queue do not keep the view alive.
     */
    private static class ControllerHandler extends Handler {

        private final WeakReference<MediaControllerView> viewRef;

        ControllerHandler(MediaControllerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaControllerView view = viewRef.get();
            // Messages are dropped once the view is collected or has no player.
            if (view == null || view.playerControl == null)
                return;

            int pos;
            switch (msg.what) {
                // 隐藏控制器
                case 1:
                    view.hide();
                    break;
                // 更新进度
                case 2:
                    pos = view.updateProgress();
                    // The loop stops while dragging, hidden or paused; show and a seek release
                    // start it again.
                    if (!view.dragging && view.showing && view.playerControl.isPlaying()) {
                        msg = obtainMessage(2);
                        // Lines the next refresh up with the next whole second of playback; at
                        // 12,340 ms the delay is 660 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

}
