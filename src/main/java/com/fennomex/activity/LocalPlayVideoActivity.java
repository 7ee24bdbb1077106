/*
 * Plays a list of local video files on a SurfaceView through a VideoPlayer, in a portrait layout
 * or a full-screen landscape layout. onCreate reads the list, the start index and a flag that
 * hides share and delete from the intent, then builds the player, finds the views and wires the
 * listeners, in that order. Creating the surface loads the entry at videoIndex through
 * playCurrent, and onPrepared starts it. Player progress and timed hides are posted to the
 * inherited handler as numeric codes that onMessage handles. Touch gestures seek, change
 * brightness or volume, or toggle controls, while an orientation sensor and a lock button choose
 * between setPortrait and setLandscape.
 */
package com.fennomex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.View.BlockSeekBar;
import com.fennomex.View.preview.VideoFrameTask;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.common.ScreenKeeper;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoPlayer;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;
import com.fennomex.tools.view.LightProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class LocalPlayVideoActivity extends XploreActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

	/**
	 * Created in initPlayer before onLoadData runs, because onLoadData hands it the surface; most
	 * later methods use it without a null check.
	 */
	private VideoPlayer player = null;
	private RelativeLayout surfaceContainer = null;
	private SurfaceView surfaceView = null;
	private RelativeLayout titleLayout = null;
	private TextView titleText = null;

	/**
	 * Filled from the intent and only read afterwards; playCurrent finishes the activity when it
	 * is null or videoIndex falls outside it.
	 */
	private ArrayList<AppVideo> videoList = null;
	private int videoIndex = -1;
	/**
	 * Both start at 1 so that resizeVideo, which divides by them, can run before any frame has
	 * been read.
	 */
	private int videoWidth = 1;
	private int videoHeight = 1;

	private VideoFrameTask frameTask = null;

	private Window window = null;
	private RelativeLayout hintLayout = null;
	private TextView hintLabel = null;
	private ImageView hintIcon = null;
	private BlockSeekBar levelBar = null;
	private TextView hintValue = null;

	private Button playButton = null;
	private AudioManager audioManager = null;
	private RelativeLayout screenChangeLayout = null;
	private RelativeLayout topBar = null;
	private TextView topTitle = null;
	private Button topCaptureButton = null;
	private Button topDeleteButton = null;
	private Button topShareButton = null;
	private Button screenChangeButton = null;
	private Button topBackButton = null;
	private RelativeLayout bottomBar = null;
	private Button stateButton = null;
	private Button nextButton = null;
	private TextView currentTimeText = null;
	private TextView totalTimeText = null;
	private SeekBar seekBar = null;
	private Button lockButton = null;
	private LightProgressDialog loadingDialog = null;
	private ActionSheetDialog confirmDialog = null;
	private TextView seekCurrentTimeText = null;
	private TextView seekEndTimeText = null;
	private Button shareButton = null;
	/**
	 * When true, hideActions removes the share and delete buttons from both bars.
	 */
	private boolean hideActions = false;
	private Button deleteButton = null;

	/**
	 * Where the current gesture started; the adjust methods move it to each handled event, so
	 * every MOVE is measured from the previous step.
	 */
	private Point touchStart = new Point();
	/**
	 * Time of the previous ACTION_UP; a second up within 300 ms of it counts as a double tap.
	 */
	private long lastTapTime = -1;
	/**
	 * Set by a seek, brightness or volume step so that ACTION_UP schedules the hint panel to fade
	 * out.
	 */
	private boolean gestureScrolled = false;
	/**
	 * True only while the user drags the SeekBar, so that progress set from code does not seek the
	 * player.
	 */
	private boolean seeking = false;
	private long touchDownTime = -1;

	/**
	 * pausedByActivity and wasPlayingOnPause are set in onPause and cleared by playCurrent;
	 * together they make onPrepared seek back to resumePosition, in milliseconds.
	 */
	private boolean pausedByActivity = false;
	private boolean wasPlayingOnPause = false;
	private int resumePosition;

	private SensorManager sensorManager = null;
	private Sensor orientationSensor = null;
	private SensorEventListener sensorListener = null;

	/**
	 * 0 means no gesture yet, 1 seek, 2 brightness, 3 volume; the first real MOVE fixes it and
	 * ACTION_UP resets it to 0.
	 */
	private int touchMode;
	/**
	 * The layout this activity last applied, set only by setPortrait and setLandscape and not read
	 * from the system.
	 */
	private int orientation;
	/**
	 * Width in pixels used to split the surface into thirds for brightness and volume; both
	 * orientation setters refresh it.
	 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_play_video_layout);
		if (getIntent() != null) {
			videoList = getIntent().getParcelableArrayListExtra(
					"app_file_play_video_list");
			videoIndex = getIntent()
					.getIntExtra("app_file_play_video_position", 0);
			hideActions = getIntent().getBooleanExtra("BOOLEAN", false);
		}

		// The player must exist before onLoadData, which gives it the surface, and the views must
		// exist before onPreInit attaches listeners to them.
		initPlayer();
		loadingDialog = new LightProgressDialog(this, "");
		onLoadData();
		onPreInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenKeeper.keepScreenOn(this);
	  // A new listener is created on every resume; onPause unregisters the current one.
	  registerSensor();
	}

	/**
	 * Saves the position and records that playback was running so that surfaceCreated and
	 * onPrepared can resume from there. Both flags stay set until another video is loaded.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if(sensorManager != null && sensorListener != null){
			sensorManager.unregisterListener(sensorListener);
		}

		pausedByActivity = true;
		if(player != null && player.isPlaying()){
			wasPlayingOnPause = true;
			resumePosition = player.getCurrentPosition();
			player.pause();
		}

		if(frameTask!=null&&frameTask.isActive()){
			frameTask.cancel();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Code 1 has no case in onMessage here; onStop removes any pending copy.
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onStop() {
		// Pauses on stop and shows the play button, so playback resumes only after the surface
		// comes back or the user starts it.
		if(player != null){
			player.pause();
			playButton.setSelected(false);
			stateButton.setSelected(false);
			fadeIn(playButton);
		}
		
		handler.removeMessages(1);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ScreenKeeper.clearKeepScreenOn(this);
		super.onDestroy();
	}

	@Override
	protected void onPreInit() {
		super.onPreInit();

		// Clicks on these views go to onClick, which has no case for their ids.
		surfaceView.setOnClickListener(this);
		surfaceContainer.setOnClickListener(this);

		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Records where and when the finger went down; ACTION_UP uses both to tell a
					// plain tap from a drag.
					touchStart.set((int) event.getX(), (int) event.getY());
					touchDownTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
					// A locked screen ignores every drag, and moves under 2 pixels on both axes
					// are treated as jitter.
					if (!lockButton.isSelected()) {
						if (!(Math.abs(touchStart.x - event.getX()) < 2 && Math
								.abs(touchStart.y - event.getY()) < 2)) {
							// In landscape any drag shows both bars again if they were hidden.
							if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								if (bottomBar.getVisibility() != View.VISIBLE) {
									bottomBar.setVisibility(View.VISIBLE);
									topBar.setVisibility(View.VISIBLE);
								}
							}
							// A mostly horizontal move seeks. A mostly vertical one changes
							// brightness in the left third or volume in the right third; with a
							// width of 1080 that is x below 360 or above 720, and the middle third
							// does nothing.
							if (Math.abs(event.getX() - touchStart.x) > Math
									.abs(event.getY() - touchStart.y)) {
								// The mode is fixed only on the first qualifying move, so a drag
								// that later turns diagonal keeps its gesture.
								if (touchMode == 0) {
									touchMode = 1;
									hintLabel.setText("");
									if (levelBar.getVisibility() != View.INVISIBLE) {
										levelBar.setVisibility(View.INVISIBLE);
									}

								}
								adjustSeek(event);
							} else {
								if (touchStart.x < screenWidth / 3) {
									if (touchMode == 0) {
										touchMode = 2;
										hintIcon.setImageDrawable(getResources()
												.getDrawable(R.drawable.bg_brightness));
										hintLabel.setText(getString(R.string.brightness));
										hintValue.setText("");
									}
									adjustBrightness(event);
								} else if (touchStart.x > (screenWidth / 3) * 2) {

									if (touchMode == 0) {
										hintIcon.setImageDrawable(getResources()
												.getDrawable(R.drawable.bg_volume_3));
										hintLabel.setText(getString(R.string.volume));
										hintValue.setText("");
										touchMode = 3;
									}
									adjustVolume(event);
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Two ups within 300 ms toggle playback. Otherwise a tap that ends at the
					// exact down point within 300 ms toggles the controls.
					if (System.currentTimeMillis() - lastTapTime < 300) {
						togglePlayback();
					} else {
						if ( (int) event.getX() == touchStart.x
								&& (int) event.getY() == touchStart.y
								&& System.currentTimeMillis() - touchDownTime < 300) {
							toggleControls();
						}

					}

					lastTapTime = System.currentTimeMillis();
					if (gestureScrolled) {
						gestureScrolled = false;
						// Code 66 fades the hint panel out one second after the gesture ends.
						handler.sendEmptyMessageDelayed(66, 1000);
					}

					// adjustSeek pauses on every step, so playback restarts when a seek drag ends.
					if (touchMode == 1) {
						player.start();
						playButton.setSelected(true);
						stateButton.setSelected(true);
						fadeOut(playButton);
					}
					touchMode = 0;
					break;
				}
				return true;
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Dragging pauses at each new position; letting go restarts playback.
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				seeking = false;
				player.start();
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				seeking = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The seeking flag filters out setProgress calls from code 65 and adjustSeek,
				// which also fire this callback.
				if (seeking) {
					player.seekTo(progress);
					player.pause();
					currentTimeText.setText(FormatUtils.formatDuration(progress / 1000));
				}

			}
		});
		player.setProgressListener(new VideoPlayer.ProgressListener() {
			@Override
			public void onProgress(final int progress) {
				// Progress is posted as code 65 so that the seek bar and time labels are updated
				// in onMessage.
				Message.obtain(handler, 65, progress).sendToTarget();
			}
		});
	}

	private void initPlayer() {
		player = new VideoPlayer(this);
		player.setPreparedListener(this);
		// Also passes the player the screen-on request; onResume keeps the screen on through
		// ScreenKeeper as well.
		player.setScreenOn(true);
		player.setCompletionListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		handler.sendEmptyMessage(49);
		player.start();
		
		playButton.setSelected(true);
		stateButton.setSelected(true);
		seekBar.setMax(player.getDuration());
		totalTimeText.setText(FormatUtils.formatDuration(player.getDuration() / 1000));
	  seekEndTimeText.setText(FormatUtils.formatDuration(player.getDuration() / 1000));
		fadeOut(playButton);

	  // Only when both flags survive from onPause, that is, when this is the same video playing
	  // before the pause, does playback jump back to the saved position.
	  if (pausedByActivity && wasPlayingOnPause) {
	    player.seekTo(resumePosition);
	  }
	}

	/**
	 * Loads videoList[videoIndex]: resets the resume flags, sets both titles, sizes the surface
	 * from the first frame, then sets the path on a worker thread while the loading dialog shows.
	 * An index out of range finishes the activity.
	 */
	private void playCurrent() {
		if(videoList != null && videoIndex >= 0 && videoIndex < videoList.size()){
			final AppVideo video = videoList.get(videoIndex);
			pausedByActivity = false;
			wasPlayingOnPause = false;
			titleText.setText(video.fileShowName);
			topTitle.setText(video.fileShowName);
			// The frame only gives the video's size; when it is null the previous size, or 1 by 1,
			// is kept.
			Bitmap videoFrame = VideoUtils.getVideoFrame(video.filePath);
			if (videoFrame != null) {
				videoWidth = videoFrame.getWidth();
				videoHeight = videoFrame.getHeight();
				resizeVideo(videoWidth, videoHeight,
						getResources().getDisplayMetrics().widthPixels,
						getResources().getDisplayMetrics().heightPixels);
			}
			
			new Thread() {
				@Override
				public void run() {
					try {
						// Code 48 shows the loading dialog on the UI thread; code 16 finishes the
						// activity if releasing or setting the path throws.
						handler.sendEmptyMessage(48);
						if (player != null && player.isPlaying()) {
							player.release();
						}
						
						player.setPath(video.filePath);
					} catch (Exception e) {
						handler.sendEmptyMessage(16);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			finish();
		}
	}

	private void captureFrame(final int position) {
		// Frame capture does nothing.
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);

		// Codes: 17 moves to the next index, 16 finishes, 48 and 49 show and hide the loading
		// dialog, 65 carries progress in milliseconds, 66 hides the hint panel, 67 the play
		// button, 68 the landscape controls.
		switch (msg.what) {
		case 17:
			// No bound check here; playCurrent finishes the activity when the new index passes the
			// end.
			videoIndex++;
			playCurrent();
			break;
		case 16:
			finish();
			break;
		case 48:
			loadingDialog.show();
			break;
		case 49:
			loadingDialog.dismiss();
			break;
		case 65:
			seekBar.setProgress((Integer) msg.obj);
			currentTimeText.setText(FormatUtils.formatDuration((Integer) msg.obj / 1000));
			// Any progress report marks both play buttons as playing.
			if (!playButton.isSelected()) {
				playButton.setSelected(true);
			}
			if (!stateButton.isSelected()) {
				stateButton.setSelected(true);
			}
			break;
		case 66:
			fadeOut(hintLayout);
			break;
		case 67:
			if (playButton.getVisibility() == View.VISIBLE)
				fadeOut(playButton);
			break;
		case 68:
			// Only acts while the top bar is still visible, so a delayed 68 after a manual hide
			// changes nothing.
			if (topBar.getVisibility() == View.VISIBLE) {
				fadeOut(topBar);
				fadeOut(bottomBar);
				fadeOut(screenChangeButton);
				fadeOut(lockButton);
			}
			break;
		}
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();

		window = getWindow();
		hintIcon = findImageView(R.id.activity_local_play_video_show_window_imageview);
		hintLayout = findRelativeLayout(R.id.activity_local_play_video_show_window_layout);
		hintLabel = findTextView(R.id.activity_local_play_video_show_window_textview);
		levelBar = (BlockSeekBar)findViewById(R.id.activity_local_play_video_show_window_blockseekbar);
		// 15 blocks, matching the factor of 15 that adjustBrightness and adjustVolume use to scale
		// levels.
		levelBar.setBlockSize(15);
		hintValue = findTextView(R.id.activity_local_play_video_show_window_time_textview);
		
		playButton = bindButton(R.id.activity_local_video_play_playbutton);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		lockButton = bindButton(R.id.activity_local_play_screen_change_lock_button);
		lockButton.setSelected(false);
		lockButton.setVisibility(View.INVISIBLE);
		shareButton = bindButton(R.id.activity_local_play_video_share_button);

		topBar = findRelativeLayout(R.id.activity_local_play_video_play_view_top_title);
		topBar.setVisibility(View.INVISIBLE);
		topBackButton = bindButton(R.id.activity_local_play_video_play_view_top_title_back_button);
		topTitle = findTextView(R.id.activity_local_play_video_play_view_top_title_textview);
		topCaptureButton = bindButton( R.id.activity_local_play_video_play_view_top_title_capture_button);
		topDeleteButton = bindButton(R.id.activity_local_play_video_play_view_top_title_delete_button);
		topShareButton = bindButton( R.id.activity_local_play_video_play_view_top_title_share_button);
		
		bottomBar = findRelativeLayout(R.id.activity_local_play_video_play_view_bottom_title);
		stateButton = bindButton(R.id.activity_local_play_video_play_view_bottom_title_video_state_button);
		nextButton = bindButton(R.id.activity_local_play_video_play_view_bottom_title_next_button);
		currentTimeText = findTextView(R.id.activity_local_play_video_play_view_bottom_title_video_current_time_textview);
		totalTimeText = findTextView(R.id.activity_local_play_video_play_view_bottom_title_video_total_time_textview);
		seekBar = (SeekBar)findViewById(R.id.activity_local_play_video_play_view_bottom_title_seelbar);

		// The button is neither clickable nor focusable, so taps reach the surrounding layout,
		// which onClick maps to toggleOrientation.
		screenChangeButton = findButton(R.id.activity_local_play_video_screen_change_button);
		screenChangeButton.setClickable(false);
		screenChangeButton.setFocusable(false);
		screenChangeButton.setSelected(false);
		screenChangeLayout = bindRelativeLayout(R.id.activity_local_play_video_screen_change_layout);
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		deleteButton = bindButton(R.id.activity_local_play_video_delete_button);
		bindButton(R.id.back_button);

		seekCurrentTimeText = findTextView(R.id.activity_local_video_seekbar_currenttime_textview);
		
		seekEndTimeText = findTextView(R.id.activity_local_video_seekbar_endtime_textview);
		
		surfaceContainer = findRelativeLayout(R.id.activity_local_play_video_surfaceview_layout);
		
		surfaceView = (SurfaceView) findViewById(R.id.activity_local_play_video_surfaceview);
	  // The starting size is 16:9 of the screen width, computed with integer division first: 1080
	  // / 16 = 67, times 9 gives 603. These params are applied when setPortrait calls resizeVideo
	  // below.
	  ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
 	  params.width = screenWidth;
 	  params.height = screenWidth / 16 * 9;
 	  player.setSurface(surfaceView.getHolder().getSurface());

		titleLayout = findRelativeLayout(R.id.activity_local_play_video_title_layout);
		titleText = findTextView(R.id.activity_local_play_video_title_textview);

		// Registering here makes surfaceCreated start the first load.
		surfaceView.getHolder().addCallback(this);
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		setPortrait(displayMetrics.widthPixels, displayMetrics.heightPixels);
		
		if (hideActions) {
			hideActions();
		}
	}
	
	public void hideActions(){
		topShareButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		topDeleteButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
		case R.id.activity_local_play_video_play_view_top_title_back_button:
			onBackPressed();
			break;
		case R.id.activity_local_play_video_screen_change_layout:
			toggleOrientation();
			break;
		case R.id.activity_local_play_video_share_button:
		case R.id.activity_local_play_video_play_view_top_title_share_button:
			shareCurrent();
			break;
		case R.id.activity_local_play_video_delete_button:
		case R.id.activity_local_play_video_play_view_top_title_delete_button:
			confirmDelete();
			break;
		case R.id.activity_local_video_play_playbutton:
			togglePlayPause();
			break;
		case R.id.activity_local_play_video_play_view_bottom_title_video_state_button:
			togglePlayback();
			break;
		case R.id.activity_local_play_screen_change_lock_button:
			toggleLock();
			break;
		case R.id.activity_local_play_video_play_view_top_title_capture_button:
			captureFrame(player.getCurrentPosition());
			break;
		case R.id.activity_local_play_video_play_view_bottom_title_next_button:
			playNext();
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		seekBar.setProgress(seekBar.getMax());
		playButton.setSelected(false);
		stateButton.setSelected(false);
		fadeIn(playButton);
	}
	
	private void toggleOrientation(){
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setPortrait(displayMetrics.widthPixels, displayMetrics.heightPixels);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setLandscape(displayMetrics.widthPixels, displayMetrics.heightPixels);
		}
	}
	
	private void playNext() {
		// On the last entry a toast is shown and the index stays put.
		if (videoIndex < videoList.size() - 1) {
			videoIndex++;
			playCurrent();
		}else{
			LogUtils.showToast(this, getString(R.string.it_was_the_last_one));
		}
	}

	private void togglePlayback() {
		// Locked screens ignore this toggle, unlike togglePlayPause, which the centre play button
		// uses.
		if (!lockButton.isSelected()) {
			if (player != null && player.isPlaying()) {
				player.pause();
				playButton.setSelected(false);
				stateButton.setSelected(false);
				fadeIn(playButton);
			} else if (player != null) {
				player.start();
				playButton.setSelected(true);
				stateButton.setSelected(true);
				fadeOut(playButton);
			}
		}
	}

	private void togglePlayPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			playButton.setSelected(false);
			stateButton.setSelected(false);
			fadeIn(playButton);
		} else {
			player.start();
			playButton.setSelected(true);
			stateButton.setSelected(true);
			fadeOut(playButton);
		}
	}

	/**
	 * Locking hides the landscape bars; unlocking shows them again and restarts the 5-second
	 * auto-hide (code 68).
	 */
	private void toggleLock() {
		if (lockButton.isSelected()) {
			lockButton.setSelected(false);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				fadeIn(topBar);
				fadeIn(bottomBar);
				fadeIn(screenChangeButton);
				handler.removeMessages(68);
				handler.sendEmptyMessageDelayed(68, 5000);
			}
		} else {
			lockButton.setSelected(true);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				fadeOut(topBar);
				fadeOut(bottomBar);
				fadeOut(screenChangeButton);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  // While locked the layout stays as it is.
	  if (lockButton.isSelected()) {
	    return;
	  }
	  
	  DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	  if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	    setPortrait(displayMetrics.widthPixels, displayMetrics.heightPixels);
    } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      setLandscape(displayMetrics.widthPixels, displayMetrics.heightPixels);
    } else if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
      setLandscape(displayMetrics.widthPixels, displayMetrics.heightPixels);
    } else {
      setPortrait(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
	}
	
	private void shareCurrent() {
		if (player != null && player.isPlaying()) {
			player.pause();
			stateButton.setSelected(false);
			playButton.setSelected(false);
			fadeIn(playButton);
		}
		// Shares the file at the current index; the activity stays open.
		shareVideo(videoList.get(videoIndex).filePath);
	}

	private void shareVideo(String path) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("video/*");
		// The URI comes from FileProvider with this fixed authority, and the read grant lets the
		// receiving app open it.
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.cyvetec.xpro.fileprovider", new File(path)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
	}

	private void confirmDelete() {	  
	    confirmDialog = new ActionSheetDialog(getString(R.string.confirm_deletion), null, null,
	        null, new String[]{getString(R.string.cancel), getString(R.string.ok)}, this,
	        ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {

	            @Override
	            public void onItemClick(Object o, int pos) {
	              // Index 1 is the second button, the OK label; the player is released before the
	              // file is deleted and the activity then closes.
	              if (pos == 1) {
	                File file = new File(videoList.get(videoIndex).filePath);
	                player.release();
	                file.delete();
	                finish();
	              }
	            }
	        });
	    confirmDialog.show();
	}

	private void fadeOut(final View view) {
		view.clearAnimation();
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(500);
		alpha.setFillAfter(false);
		view.startAnimation(alpha);
		// Visibility changes at once, so getVisibility checks elsewhere see the final state while
		// the 500 ms animation still runs.
		view.setVisibility(View.INVISIBLE);
	}

	private void fadeIn(final View view) {
		view.clearAnimation();
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(500);
		alpha.setFillAfter(false);
		view.startAnimation(alpha);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Returning with the same video playing only restarts the player; otherwise the video at
		// videoIndex is loaded from scratch.
		if(wasPlayingOnPause){
			player.start();
		}else{
			playCurrent();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	private void adjustBrightness(MotionEvent event) {
		if (touchMode == 2) {
			gestureScrolled = true;
			WindowManager.LayoutParams lp = window.getAttributes();
			// The default -1 follows the system: steps start from the system's brightness.
			if (lp.screenBrightness < 0)
				lp.screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
			if (levelBar.getVisibility() != View.VISIBLE) {
				levelBar.setVisibility(View.VISIBLE);
			}

			// A downward move dims and an upward move brightens by 0.02, clamped to 0..1. From a
			// system value of 128, 128 / 255 is about 0.50, and the bar shows (int)(15 * 0.50) = 7
			// blocks.
			if (event.getY() - touchStart.y > 0) {
				lp.screenBrightness -= 0.02;
				if (lp.screenBrightness < 0) {
					lp.screenBrightness = 0f;
				}
			} else {
				lp.screenBrightness += 0.02;
				if (lp.screenBrightness > 1) {
					lp.screenBrightness = 1f;
				}
			}

			levelBar.updateProgress((int) (15 * lp.screenBrightness));
			window.setAttributes(lp);
			hintLayout.setVisibility(View.VISIBLE);
			touchStart.x = (int) event.getX();
			touchStart.y = (int) event.getY();
		}
	}

	/**
	 * Each horizontal step moves 300 ms forward or back and pauses; ACTION_UP restarts playback.
	 * The hint shows current over total time, both from seconds.
	 */
	private void adjustSeek(MotionEvent event) {
		if (touchMode == 1) {
			gestureScrolled = true;
			if (event.getX() - touchStart.x > 0) {
				hintIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_skip_forward));
				player.seekTo((player.getCurrentPosition() +300));
			} else {
				hintIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_skip_back));
				player.seekTo((player.getCurrentPosition() - 300));
			}
			player.pause();
			int time = player.getCurrentPosition();
			hintValue.setText(FormatUtils.formatDuration(time / 1000) + "/"
					+ FormatUtils.formatDuration(player.getDuration() / 1000));
			currentTimeText.setText(FormatUtils.formatDuration(time / 1000));
			seekBar.setProgress(time);
			hintLayout.setVisibility(View.VISIBLE);
			touchStart.x = (int) event.getX();
			touchStart.y = (int) event.getY();
		}
	}

	private void adjustVolume(MotionEvent event) {
		if (touchMode == 3) {
			// Steps under 5 pixels are ignored and touchStart is not moved, so small moves add up
			// until one reaches 5.
			if (Math.abs(event.getY() - touchStart.y) < 5) {
				return;
			}
			gestureScrolled = true;
			if (event.getY() - touchStart.y < 0) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_PLAY_SOUND);
			} else {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_PLAY_SOUND);
			}

			// Blocks are volume over maximum times 15: at 7 of 15 that is 7 blocks, at 0 none and
			// the muted icon.
			levelBar.updateProgress((int) ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
			    / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 15f));

			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
				hintIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.voice_sound_close_black));
			} else {
				hintIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.voice_sound_open_black));
			}

			if (levelBar.getVisibility() != View.VISIBLE) {
				levelBar.setVisibility(View.VISIBLE);
			}

			hintLayout.setVisibility(View.VISIBLE);
			touchStart.x = (int) event.getX();
			touchStart.y = (int) event.getY();
		}
	}

	/**
	 * Leaves full screen and no-limits layout, shows the title, hides the top bar and lock, and
	 * resizes the surface to fit the width.
	 */
	private void setPortrait(int screenWidth, int screenHeight) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		orientation = Configuration.ORIENTATION_PORTRAIT;
		// Read again from the display rather than the argument, since the requested orientation
		// may already have changed the metrics.
		this.screenWidth = getResources().getDisplayMetrics().widthPixels;
		titleLayout.setVisibility(View.VISIBLE);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		resizeVideo(videoWidth, videoHeight, screenWidth, screenHeight);
		topBar.setVisibility(View.INVISIBLE);
		lockButton.setVisibility(View.INVISIBLE);
		fadeIn(screenChangeButton);
		screenChangeButton.setSelected(false);
	}

	/**
	 * Goes full screen without layout limits, shows both bars, the lock and the switch button, and
	 * hides them again after 5 seconds through code 68.
	 */
	private void setLandscape(int screenWidth, int screenHeight) {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		orientation = Configuration.ORIENTATION_LANDSCAPE;

		this.screenWidth = getResources().getDisplayMetrics().widthPixels;
		titleLayout.setVisibility(View.GONE);

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		resizeVideo(videoWidth, videoHeight, screenWidth, screenHeight);
		fadeIn(topBar);
		fadeIn(bottomBar);
		fadeIn(lockButton);
		fadeIn(screenChangeButton);
		handler.removeMessages(68);
		handler.sendEmptyMessageDelayed(68, 5000);
		screenChangeButton.setSelected(true);
	}

	/**
	 * In landscape each tap first toggles the lock button, even when locked; unlocked, it hides or
	 * shows both bars. In portrait it toggles the bottom bar and play button and hides the play
	 * button after 3 seconds (code 67).
	 */
	private void toggleControls(){
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(lockButton.getVisibility() == View.VISIBLE){
				lockButton.setVisibility(View.INVISIBLE);
			}else{
				lockButton.setVisibility(View.VISIBLE);
			}
		}
		if(!lockButton.isSelected()){
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				if(topBar.getVisibility() == View.VISIBLE){
					fadeOut(topBar);
					fadeOut(bottomBar);
					fadeOut(lockButton);
					fadeOut(screenChangeButton);
				}else{
					fadeIn(bottomBar);
					fadeIn(topBar);
					fadeIn(lockButton);
					fadeIn(screenChangeButton);
					handler.removeMessages(68);
					handler.sendEmptyMessageDelayed(68, 5000);
				}
			}else{
				if(bottomBar.getVisibility() == View.VISIBLE){
					fadeOut(bottomBar);
					if(screenChangeButton.getVisibility() == View.VISIBLE){
						fadeOut(screenChangeButton);
					}
					if(playButton.getVisibility() == View.VISIBLE){
						fadeOut(playButton);
					}
				}else{
					fadeIn(bottomBar);
					fadeIn(playButton);
					fadeIn(screenChangeButton);
					handler.removeMessages(67);
					handler.sendEmptyMessageDelayed(67, 3000);
				}
			}
		}
	}
	
	/**
	 * Width is the display width and height keeps the video's ratio. For a 1080 wide screen and a
	 * 1920x1080 video: 1080 * 1080 / 1920 = 607. A 1080x1920 video would be 1920 high, taller than
	 * wide, so it becomes 603 high and 603 * 1080 / 1920 = 339 wide.
	 */
	private void resizeVideo(int videoWidth, int videoHeight,
			int screenWidth, int screenHeight) {
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.width = getResources().getDisplayMetrics().widthPixels;
		params.height = screenWidth * videoHeight / videoWidth;
		if(params.height > params.width){
			params.height = screenWidth / 16 * 9;
			params.width = params.height * videoWidth / videoHeight;
		}
		
		// In landscape the height fills the parent whatever the ratio.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		surfaceView.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		// Releases the player and returns to portrait before leaving, so the screen is not left in
		// the landscape request.
		if(player != null){
			player.release();
		}
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			setPortrait(displayMetrics.widthPixels, displayMetrics.heightPixels);
		}
		super.onBackPressed();
	}

	private void registerSensor(){
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorListener = new SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent event) {
				if (!lockButton.isSelected()) {
					DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
					// Uses the orientation sensor's angles in degrees: a pitch of 75 to 105 in
					// either sign means held upright, so portrait; a roll in that range means on
					// its side, so landscape. Other angles keep the current layout.
					if (Math.abs(event.values[1]) > 75
							&& Math.abs(event.values[1]) < 105) {
						if (orientation != Configuration.ORIENTATION_PORTRAIT) {
							setPortrait(displayMetrics.widthPixels,
									displayMetrics.heightPixels);
						}
					} else if (Math.abs(event.values[2]) > 75
							&& Math.abs(event.values[2]) < 105) {
						if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
							setLandscape(displayMetrics.widthPixels,
									displayMetrics.heightPixels);
						}

					}

				}
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensorManager.registerListener(sensorListener,
            orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
}
