/*
 * Manages the ordered clip list of a video project, holding up to 10 video and image clips, in a
 * drag-sortable list backed by VideoClipAdapter. New clips come from camera recording, photo
 * capture or a file selector. Their results return through onActivityResult, which either adds
 * clips directly or posts numbered messages that handleMessage turns into adapter updates.
 * Per-clip popups for duration, volume, speed, filter, transition and overlay text write into the
 * VideoClipItemNode fields held by the adapter and report changes through five optional listener
 * interfaces. Playback drives the list through scrollToProgress unless scrollLocked is set.
 */
package com.fennomex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvetec.mediasdk.model.VideoBeautifyTheme;
import com.cyvetec.mediasdk.psd.PsdText;
import com.cyvetec.mediasdk.util.ProjectUtils;
import com.cyvetec.mediasdk.util.VideoBeautifyUtil;
import com.cyvetec.xpro.R;
import com.fennomex.View.DashboardPopup;
import com.fennomex.View.ImageListWindow;
import com.fennomex.View.RippleBackground;
import com.fennomex.View.SpeedSelectBar;
import com.fennomex.View.TextEditWindow;
import com.fennomex.View.TimeSeekWindow;
import com.fennomex.View.VolumePopup;
import com.fennomex.activity.LocalSelectFileParentActivity;
import com.fennomex.adapter.VideoClipAdapter;
import com.fennomex.adapter.loader.DrawableTask;
import com.fennomex.View.preview.VideoFrameTask;
import com.fennomex.adapter.node.AppPhoto;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.BaseFile;
import com.fennomex.adapter.node.VideoClipItemNode;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.dslv.DragSortListView;
import com.fennomex.tools.dslv.FloatViewManager;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.PathUtil;
import com.fennomex.tools.tools.VideoUtils;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Needs the Bundle constructor to receive the screen width and the starting clips; the no-argument
 * form leaves screenWidth at -1 and initialClips null.
 */
@SuppressLint("ValidFragment") 
public class VideoFragment extends TNormalFragment {
	private DragSortListView dragListView = null;
	private FloatViewManager floatViewManager = null;
	/**
	 * Read by the reusable delete dialog's listener, so that dialog acts on the latest position
	 * passed to confirmDelete rather than the one it was built with.
	 */
	private int deletePosition;
	private VideoClipAdapter clipAdapter = null;

	private TextEditWindow psdTextPopup = null;
	private DashboardPopup speedPopup = null;
	private ImageListWindow filterPopup = null;
	private ImageListWindow transitionPopup = null;
	private VolumePopup volumePopup = null;

	private TransparentWaitDialog progressDialog = null;
	private ActionSheetDialog deleteDialog = null;

	private int displayWidth;
	/**
	 * Index of the clip that scrollToProgress last scrolled to; resetProgress sets it back to 0.
	 */
	private int currentPosition;
	private TextView timeTextView = null;
	private SimpleDateFormat timeFormat = null;
	private int screenWidth = -1;

	/**
	 * Both rects stay null until updateLayoutBounds is called; until then each popup falls back to
	 * plain bottom or topOffset placement.
	 */
	private Rect previewRect = null;
	private Rect anchorRect = null;
	private int topOffset;
	/**
	 * While true, scrollToProgress ignores playback progress; it is set while a clip's sliding
	 * menu is open or by setScrollLocked.
	 */
	private boolean scrollLocked = false;
	/**
	 * Clips passed in the arguments; they are appended in initViews once the adapter exists.
	 */
	private ArrayList<VideoClipItemNode> initialClips = null;
	private RippleBackground rippleBackground = null;

	private TimeSeekWindow durationPopup = null;
	private Button addVideoButton;
	private ActionSheetDialog sourceSheet = null;

	@SuppressLint("ValidFragment")
	public VideoFragment(Bundle args) {
		setArguments(args);
		// Passed to the VideoClipAdapter constructor in initViews.
		this.screenWidth = args.getInt("screen_width");
		this.initialClips = args.getParcelableArrayList("VIDEO_CLIP_FILES");
	}

	public VideoFragment() {
		super();
	}

	/**
	 * Adds a clip from an app-side video, using its stored duration and measuring the file only
	 * when that value is zero or negative.
	 */
	private void addAppVideo(AppVideo appVideo) {
		if (appVideo != null) {
			if (clipAdapter.getCount() >= 10) {
				LogUtils.showToast(getContext(), getString(R.string.max_support_count));
				return;
			}
			VideoClipItemNode itemNode = new VideoClipItemNode(appVideo.filePath);
			itemNode.duration = appVideo.fileDur;
			if (itemNode.duration <= 0) {
				itemNode.duration = VideoUtils.getDuration(appVideo.filePath, getContext());
			}
			itemNode.nodeType = VideoClipItemNode.NODE_TYPE_VIDEO;
			itemNode.thumbList = new ArrayList<>();
			// A single opaque black drawable stands in as the clip's thumbnail list until real
			// frames are loaded.
			itemNode.thumbList.add(new ColorDrawable(0xFF000000));
			clipAdapter.appendItem(itemNode);
			clipAdapter.refresh();
			if (addListener != null) {
				addListener.onVideoAdded();
			}
		}
	}

	/**
	 * Temporary target of the camera video capture; in onActivityResult it is renamed into the
	 * video folder.
	 */
	File recordFile = null;
	private File photoFile = null;
	private Uri photoUri = null;

	/**
	 * Image clips get a fixed duration of 5000 ms and a full range: beginTime 0.0 and endTime 1.0
	 * are fractions of the duration, so 5000 * (1.0 - 0.0) gives 5 s of playback.
	 */
	private void addImagePath(String file) {
		if (file != null) {
			if (clipAdapter.getCount() >= 10) {
				LogUtils.showToast(getContext(), getString(R.string.max_support_count));
				return;
			}
			VideoClipItemNode itemNode = new VideoClipItemNode(file);
			itemNode.duration = 5000;
			itemNode.beginTime = 0.0;
			itemNode.endTime = 1.0;
			itemNode.nodeType = VideoClipItemNode.NODE_TYPE_IMAGE;
			clipAdapter.appendItem(itemNode);
			// Refreshes through message 1 rather than directly, so the refresh runs inside
			// handleMessage with scrollLocked raised.
			handler.sendEmptyMessage(1);
			if (addListener != null) {
				addListener.onImageAdded();
			}
		}
	}

	/**
	 * Adds a video clip by path, measuring its duration from the file; handleMessage calls this
	 * for message 4.
	 */
	private void addVideoPath(String file) {
		if (file != null) {
			if (clipAdapter.getCount() >= 10) {
				LogUtils.showToast(getContext(), getString(R.string.max_support_count));
				return;
			}

			VideoClipItemNode itemNode = new VideoClipItemNode(file);
			itemNode.duration = VideoUtils.getDuration(file, getContext());
			itemNode.nodeType = VideoClipItemNode.NODE_TYPE_VIDEO;
			itemNode.thumbList = new ArrayList<>();
			itemNode.thumbList.add(new ColorDrawable(0xFF000000));
			clipAdapter.appendItem(itemNode);
			clipAdapter.refresh();
			if (addListener != null) {
				addListener.onVideoAdded();
			}
		}
	}

	/**
	 * Refuses when 10 clips already exist, and closes every clip's sliding menu before offering a
	 * choice of record, photo or album.
	 */
	private void showSourceChooser() {
		if (clipAdapter.getCount() >= 10) {
			LogUtils.showToast(getContext(), getString(R.string.max_support_count));
			return;
		}
		for (int i = 0; i < clipAdapter.getCount(); i++) {
			VideoClipItemNode itemNode = clipAdapter.getItem(i);
			itemNode.isMenuOpen = false;
		}

		String[] menu = { getString(R.string.record_video), getString(R.string.take_photo), getString(R.string.album) };

		sourceSheet = new ActionSheetDialog(getString(R.string.choose_video_source), null, getString(R.string.cancel),
				null, menu, getActivity(), ActionSheetDialog.DialogStyle.ActionSheet, new ActionSheetListener() {
					@Override
					public void onItemClick(Object obj, int which) {
						if (which == 0) {
							captureVideo();
						} else if (which == 1) {
							capturePhoto();
						} else if (which == 2) {
							openFileSelector();
						}
					}
				});
		sourceSheet.show();
	}

	/**
	 * The slider works in seconds and the clip in milliseconds: a 5000 ms clip opens at 5.0, and
	 * choosing 7 stores 7000.
	 */
	private void showDurationPopup(final int position) {
		// Any open duration popup is closed first, so at most one is shown.
		if (durationPopup != null && durationPopup.isShowing()) {
			durationPopup.dismiss();
		}
		durationPopup = new TimeSeekWindow(getActivity());
		durationPopup.setProgress(clipAdapter.getItem(position).duration / 1000.0f);
		durationPopup.setListener(new TimeSeekWindow.TimeListener() {
			@Override
			public void onTimeChanged(int second, int max) {
				clipAdapter.getItems().get(position).duration = second * 1000;
				if (timelineListener != null) {
					timelineListener.onClipsChanged();
				}
			}
		});
		// With anchorRect known, the popup matches its width and sits bottom-right; otherwise it
		// sits at the bottom of the fragment view.
		if (anchorRect != null) {
			durationPopup.setWidth(anchorRect.width());
			durationPopup.show(getView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		} else {
			durationPopup.show(getView(), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Starts the local file picker in mode 3 with request code 8; the chosen files are handled in
	 * case 8 of onActivityResult.
	 */
	private void openFileSelector() {
		Intent intent = new Intent(getContext(), LocalSelectFileParentActivity.class);
		intent.putExtra("local_file_select_model", 3);
		getActivity().startActivityForResult(intent, 8);
	}

	private void confirmDelete(final int position) {
		deletePosition = position;
		// The dialog is built only once and reused; its listener reads deletePosition at click
		// time, not the position captured when it was built.
		if (deleteDialog == null) {
			deleteDialog = new ActionSheetDialog(getString(R.string.confirm_deletion), null, getString(R.string.cancel),
					null, new String[] { getString(R.string.ok) }, getActivity(),
					ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
						@Override
						public void onItemClick(Object obj, int which) {
							if (which == 0) {
								// The clip's thumbnails are dropped before it leaves the adapter,
								// and an open text editor is closed because it may belong to that
								// clip.
								clipAdapter.getItem(deletePosition).thumbList = null;
								clipAdapter.removeItemAt(deletePosition);
								if (psdTextPopup != null && psdTextPopup.isShowing()) {
									psdTextPopup.dismiss();
								}
								clipAdapter.refresh();

								// onClipsChanged fires before onClipRemoved, and the latter
								// receives the index the clip had before it was removed.
								if (timelineListener != null) {
									timelineListener.onClipsChanged();
									timelineListener.onClipRemoved(deletePosition);
								}
							}
						}
					});
		}
		deleteDialog.show();
	}

	/**
	 * Writes the recording to a timestamped temp file in the video folder, using request code 4;
	 * the capture app fills the file given as EXTRA_OUTPUT.
	 */
	private void captureVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		recordFile = new File(StorageManager.getInstance().getVideoPath(),
				"temp-recordVideo" + FormatUtils.currentDate("yyyyMMddHHmmss") + ".mp4");
		Uri fileUri = Uri.fromFile(recordFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		getActivity().startActivityForResult(intent, 4);
	}

	private void showVolumePopup(final int position) {
		if (volumePopup != null && volumePopup.isShowing()) {
			volumePopup.dismiss();
		}

		volumePopup = new VolumePopup(getActivity());

		// The slider reports 0–100 and the clip stores a ratio, so a progress of 50 is saved as a
		// volume of 0.5.
		volumePopup.setVolumeRatio(clipAdapter.getItem(position).volume);
		volumePopup.setOnVolumeChangeListener(new VolumePopup.OnVolumeChangeListener() {
			@Override
			public void onVolumeChanged(int progress, int max) {
				clipAdapter.getItems().get(position).volume = 1.0f * progress / 100.0f;
				clipAdapter.refresh();
				if (timelineListener != null) {
					timelineListener.onClipsChanged();
				}
			}
		});
		if (anchorRect != null) {
			volumePopup.setPopupWidth(anchorRect.width());
			volumePopup.show(getView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		} else {
			volumePopup.show(getView(), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Saves the capture to a timestamped temp file under request code 3; onActivityResult moves it
	 * into the video folder before adding it.
	 */
	private void capturePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photoFile = new File(StorageManager.getInstance().getTempFolder(),
				"takePhoto" + FormatUtils.currentDate("yyyyMMddHHmmss") + ".jpg");
		Uri fileUri = Uri.fromFile(photoFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		getActivity().startActivityForResult(intent, 3);
	}

	private void showTransitionPopup(final int pos) {
		// The first clip cannot take a transition, so position 0 only shows a toast.
		if (pos == 0) {
			LogUtils.showToast(getContext(), getString(R.string.the_transition_can_not_be_used_for_video_start));
		} else {
			List<VideoBeautifyTheme> themes = VideoBeautifyUtil.getInstance().parse("transition",
					ProjectUtils.getTransitionPath());
			transitionPopup = new ImageListWindow(getActivity());
			transitionPopup.setThemes(themes,
					ImageUtils.decodeResource(getResources(), R.drawable.trans_black));

			transitionPopup.setListener(new ImageListWindow.ThemeListener() {
				@Override
				public void onThemeSelected(int position, String id) {
					// The theme id must be a decimal string; Integer.valueOf throws
					// NumberFormatException otherwise.
					clipAdapter.getItem(pos).transferID = Integer.valueOf(id);
					if (clipChangeListener != null) {
						clipChangeListener.onClipChanged(pos);
					}
				}
			});
			// The previous highlight is cleared, then the clip's current transition is
			// preselected.
			transitionPopup.clearSelection();
			transitionPopup.selectTheme(clipAdapter.getItem(pos).transferID);
			if (anchorRect != null) {
				transitionPopup.setWidth(anchorRect.width() - 20);
				transitionPopup.showAt(getView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			} else {
				transitionPopup.showAt(dragListView, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	private void showFilterPopup(final int position) {
		List<VideoBeautifyTheme> themes = VideoBeautifyUtil.getInstance().parse("filter",
				ProjectUtils.getFilterPath());
		filterPopup = new ImageListWindow(getActivity());

		filterPopup.setThemes(themes, ImageUtils.decodeResource(getResources(), R.drawable.trans_black));
		filterPopup.setListener(new ImageListWindow.ThemeListener() {
			@Override
			public void onThemeSelected(int pos2, String id) {
				// The change listener is notified only when the chosen filter differs from the
				// clip's current one.
				if (clipAdapter.getItem(position).filterId != Integer.valueOf(id).intValue()) {
					clipAdapter.getItem(position).filterId = Integer.valueOf(id);
					if (clipChangeListener != null) {
						clipChangeListener.onClipChanged(position);
					}
				}
			}
		});
		filterPopup.clearSelection();
		// Highlights the filter already set on the clip so the popup opens on the current value.
		filterPopup.selectTheme(clipAdapter.getItem(position).filterId);
		if (anchorRect != null) {
			filterPopup.setWidth(anchorRect.width() - 20);
			filterPopup.showAt(dragListView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		} else {
			filterPopup.showAt(dragListView, Gravity.BOTTOM, 0, 0);
		}
	}

	private void showSpeedPopup(final int position) {
		// A new popup is built only when none is showing, so a tap while one is open does nothing
		// and the listener stays bound to the earlier position.
		if (speedPopup == null || !speedPopup.isShowing()) {
			speedPopup = new DashboardPopup(getActivity());
			// The node maps to a speed factor of 2^(node - 3): for example, node 5 gives 4.0 and
			// node 1 gives 0.25.
			speedPopup.setOnSpeedChangeListener(new SpeedSelectBar.OnNodeChangeListener() {
				@Override
				public void onNodeChanged(int index, int node) {
					// node 3 is normal speed; each step doubles or halves it
					clipAdapter.getItems().get(position).speed = (float) Math.pow(2,
							(node - 3));
					clipAdapter.disableThumbLoading();
				}
			});
			if (anchorRect != null) {
				speedPopup.setPopupWidth(anchorRect.width());
				speedPopup.showAt(getView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			} else {
				speedPopup.showAt(getView(), Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * Acts as a toggle: if the editor is open it is dismissed; otherwise a new one opens for this
	 * clip, prefilled with any text it already has.
	 */
	private void showPsdTextEditor(final int position) {
		if (psdListener != null) {
			psdListener.onEditorOpen();
		}
		if (psdTextPopup != null && psdTextPopup.isShowing()) {
			psdTextPopup.dismiss();
		} else {
			psdTextPopup = new TextEditWindow(getActivity());
			psdTextPopup.setListener(new TextEditWindow.TextEditListener() {
				@Override
				public void onCancel() {
					clipAdapter.getItem(position).psdText = null;
					clipAdapter.getItem(position).psdTextText = null;
					clipAdapter.getItem(position).psdTextBitPath = null;
					clipAdapter.refresh();

					if (timelineListener != null) {
						timelineListener.onClipsChanged();
					}
				}

				@Override
				public void onConfirm(Bitmap bitmap, int locationX, int locationY, String text, int size,
						int color) {
					// Any saved bitmap path is dropped because the new bitmap replaces it, so
					// addClips will not rebuild the old overlay.
					clipAdapter.getItem(position).psdTextBitPath = null;

					PsdText psd = new PsdText();
					psd.setText(bitmap);
					psd.setOffset(0);

					// psdListener sees the new PsdText before it is stored on the clip and before
					// clipChangeListener is told of the change.
					if (psdListener != null) {
						psdListener.onTextCreated(psd);
					}

					clipAdapter.getItem(position).psdText = psd;
					clipAdapter.getItem(position).psdTextLocationX = locationX;
					clipAdapter.getItem(position).psdTextLocationY = locationY;
					clipAdapter.getItem(position).psdTextText = text;
					clipAdapter.getItem(position).psdTextSize = size;
					clipAdapter.getItem(position).psdTextColor = color;
					clipAdapter.refresh();
					if (clipChangeListener != null) {
						clipChangeListener.onClipChanged(position);
					}
				}
			});
			// With previewRect known, the editor covers exactly that rectangle; otherwise it opens
			// at the left edge, topOffset pixels down.
			if (previewRect != null) {
				psdTextPopup.setSize(previewRect.right - previewRect.left,
						previewRect.bottom - previewRect.top);
				psdTextPopup.show(getView(), Gravity.NO_GRAVITY, previewRect.left, previewRect.top);
			} else {
				psdTextPopup.show(getView(), Gravity.NO_GRAVITY, 0, topOffset);
			}
			// Restoring the saved position, text, size and colour after show lets the user edit
			// the existing overlay instead of starting empty.
			if (clipAdapter.getItem(position).psdText != null) {
				psdTextPopup.setText(clipAdapter.getItem(position).psdTextLocationX,
						clipAdapter.getItem(position).psdTextLocationY,
						clipAdapter.getItem(position).psdTextText,
						clipAdapter.getItem(position).psdTextSize,
						clipAdapter.getItem(position).psdTextColor);
			}
		}
	}

	@Override
	protected void initListeners() {
		// Touch down and up on the list are passed on to psdListener.
		dragListView.setOnTouchViewListener(new DragSortListView.OnTouchViewListener() {
			@Override
			public void onTouchDown() {
				if (psdListener != null) {
					psdListener.onListTouchDown();
				}
			}

			@Override
			public void onTouchUp() {
				if (psdListener != null) {
					psdListener.onListTouchUp();
				}
			}
		});
		dragListView.setDragSortListener(new DragSortListView.DragSortListener() {
			@Override
			public void drop(int from, int to) {
				LogUtils.log("", "drop from = " + from + ", to = " + to);
				// A move is made as a removal followed by an insert at the target index; every
				// sliding menu is then closed so no open menu follows a clip to a new row.
				if (from != to) {
					VideoClipItemNode itemNode = clipAdapter.getItem(from);
					clipAdapter.removeItemAt(from);
					clipAdapter.addItem(to, itemNode);
					for (int i = 0; i < clipAdapter.getCount(); i++) {
						VideoClipItemNode vitem = clipAdapter.getItem(i);
						vitem.isMenuOpen = false;
					}
					clipAdapter.refresh();
					if (timelineListener != null) {
						timelineListener.onClipsChanged();
					}
				}
			}

			@Override
			public void remove(int index) {
				clipAdapter.removeItemAt(index);
				clipAdapter.refresh();
			}

			@Override
			public void drag(int from, int to) {
			}
		});

		clipAdapter.setListener(new VideoClipAdapter.VideoClipListener() {
			@Override
			public void onDeleteClicked(int pos) {
				confirmDelete(pos);
			}

			@Override
			public void onTextClicked(int pos) {
				showPsdTextEditor(pos);
			}

			@Override
			public void onClipClicked(int pos) {
			}

			@Override
			public void onDashBoardClicked(int pos) {
				showSpeedPopup(pos);
			}

			@Override
			public void onFilterClicked(int pos) {
				showFilterPopup(pos);
			}

			// Ends a handle drag: the list may intercept touches again, and message 3 hides the
			// time label 1 s later.
			@Override
			public void onRangeReleased() {
				dragListView.setIntercept(false);
				handler.sendEmptyMessageDelayed(3, 1000);
				if (dragStateListener != null) {
					dragStateListener.onDragEnd();
				}
			}

			// While a trim handle moves, the list stops intercepting touches so the gesture stays
			// with the handle.
			@Override
			public void onLeftHandleMoved(int pos, int thumb) {
				dragListView.setIntercept(true);
				if (dragStateListener != null) {
					dragStateListener.onDragStart();
				}
			}

			@Override
			public void onSeekProgressChanged(int pos, int ratio) {
			}

			@Override
			public void onTransitionClicked(int pos) {
				showTransitionPopup(pos);
			}

			@Override
			public void onSlidingStateChanged(int pos, boolean open) {
				clipAdapter.getItems().get(pos).isMenuOpen = open;
				scrollLocked = false;
				if (open) {
					for (int i = 0; i < clipAdapter.getCount(); i++) {
						if (i != pos) {
							clipAdapter.getItem(i).isMenuOpen = false;
						}
					}
					clipAdapter.refresh();
				}
				for (int i = 0; i < clipAdapter.getItems().size(); i++) {
					if (clipAdapter.getItem(i).isMenuOpen) {
						scrollLocked = true;
						break;
					}
				}
			}

			@Override
			public void onVoiceClicked(int pos) {
				showVolumePopup(pos);
			}

			@Override
			public void onSlidingMenuOpened(int pos) {
				if (psdListener != null) {
					psdListener.onClipSelected(pos);
				}
			}

			// beginTime and endTime are fractions of the clip's duration; the label shows the kept
			// length, which is duration * (endTime - beginTime).
			@Override
			public void onSeekRangeChanged(int pos, int thumb, float beginTime, float endTime) {
				clipAdapter.getItems().get(pos).beginTime = beginTime;
				clipAdapter.getItems().get(pos).endTime = endTime;
				if (timeTextView.getVisibility() != View.VISIBLE) {
					timeTextView.setVisibility(View.VISIBLE);
				}
				// For 10000 ms with a range of 0.2–0.73, the kept length is 5300 ms:
				// formatDuration gets 5 whole seconds, and the ".S" pattern adds the millisecond
				// field, ".300".
				StringBuilder sb = new StringBuilder();
				sb.append(FormatUtils.formatDuration((int) (clipAdapter.getItem(pos).duration
						* (endTime - beginTime) / 1000.0f)));
				sb.append(timeFormat.format(
						clipAdapter.getItem(pos).duration * (endTime - beginTime)));
				timeTextView.setText(sb.toString());

				// Thumb 0 is the left handle, so the preview seeks to beginTime; any other thumb
				// seeks to endTime.
				if (timelineListener != null) {
					if (thumb == 0) {
						timelineListener.onSeek(pos, beginTime);
					} else {
						timelineListener.onSeek(pos, endTime);
					}
				}
			}

			@Override
			public void onMenuLeftOpened(int pos) {
				scrollLocked = true;
			}

			@Override
			public void onMenuRightOpened(int pos) {
			}

			@Override
			public void onTitleClicked(int pos) {
				showDurationPopup(pos);
			}
		});
	}

	/**
	 * The integer part of progress is the clip index and the fraction is the position inside it:
	 * for example, 2.4 with currentPosition 2 sets clip 2's progress to 0.4.
	 */
	public void scrollToProgress(float progress) {
		if (!scrollLocked) {
			int p = (int) progress;
			// On entering a new clip, the list scrolls to it, the previous clip's progress is
			// reset to 0 and currentPosition moves on; the new clip's fraction is set on a later
			// call.
			if (p != currentPosition) {
				if (currentPosition <= clipAdapter.getCount() - 1) {
					dragListView.smoothScrollToPosition(p);
					clipAdapter.getItems().get(currentPosition).currentProgress = 0.0f;
					clipAdapter.setPendingPosition(currentPosition);
					currentPosition = p;
				}
			} else {
				if (p <= clipAdapter.getCount() - 1) {
					clipAdapter.getItems().get(p).currentProgress = progress - p;
					clipAdapter.setPendingPosition(p);
				}
			}
		}
	}

	/**
	 * Asks the adapter to open the item menu at selectedPosition; nothing is removed from the list
	 * here.
	 */
	public void removeClip(int selectedPosition) {
		clipAdapter.openItemMenu(selectedPosition);
	}

	/**
	 * Stores the new bounds, and any popup currently showing is dismissed and shown again at the
	 * new size and position.
	 */
	public void updateLayoutBounds(Rect previewRect, Rect anchorRect) {
		this.previewRect = previewRect;
		this.anchorRect = anchorRect;
		if (psdTextPopup != null && psdTextPopup.isShowing()) {
			psdTextPopup.dismiss();
			psdTextPopup.setSize(previewRect.right - previewRect.left, previewRect.bottom - previewRect.top);
			psdTextPopup.show(getView(), Gravity.NO_GRAVITY, previewRect.left, previewRect.top);
		}
		if (filterPopup != null && filterPopup.isShowing()) {
			filterPopup.dismiss();
			filterPopup.setWidth(this.anchorRect.width());
			filterPopup.showAt(getView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}
		if (transitionPopup != null && transitionPopup.isShowing()) {
			transitionPopup.dismiss();
			transitionPopup.setWidth(anchorRect.width());
			transitionPopup.showAt(getView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}
		if (volumePopup != null && volumePopup.isShowing()) {
			volumePopup.dismiss();
			volumePopup.setPopupWidth(anchorRect.width());
			volumePopup.show(getView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}
		if (speedPopup != null && speedPopup.isShowing()) {
			speedPopup.dismiss();
			speedPopup.setPopupWidth(anchorRect.width());
			speedPopup.showAt(getView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		// The message codes are 1 for a refresh, 2 to load video frames, 3 to hide the time label,
		// 4 to add a video by path, and 5 to add an app video. Senders post 4 or 5 before 2, so
		// the clip is in the adapter before its frames are loaded.
		switch (msg.what) {
		case 1:
			// scrollLocked is raised only around the refresh and then cleared, so it ends false
			// whatever its earlier value.
			scrollLocked = true;
			clipAdapter.refresh();
			scrollLocked = false;
			break;
		case 2:
			clipAdapter.refresh();
			VideoFrameTask task = new VideoFrameTask();
			// The second argument is 4% of the display width in pixels, for example 43 on a
			// 1080-pixel-wide screen.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { (String) msg.obj, String.valueOf(displayWidth * 4 / 100) });
			task.setListener(new DrawableTask.Listener() {
				@Override
				public void onResult(Object obj) {
				}

				@Override
				public void onDrawablesLoaded(List<Drawable> drawables) {
					// Once the frames are loaded, another refresh is posted through message 1.
					handler.sendEmptyMessage(1);
				}
			});

			break;
		case 3:
			timeTextView.setVisibility(View.GONE);
			break;
		case 4:
			addVideoPath((String) msg.obj);
			break;
		case 5:
			addAppVideo((AppVideo) msg.obj);
			break;
		}
	}

	/**
	 * While the text editor is open it receives the key events, so typed text reaches it.
	 */
	public void onKeyEvent(KeyEvent event) {
		if (psdTextPopup != null && psdTextPopup.isShowing()) {
			psdTextPopup.dispatchKeyEvent(event);
		}
	}

	/**
	 * Every listener is optional; each call site checks for null before notifying.
	 */
	private ClipAddListener addListener = null;
	private ClipChangeListener clipChangeListener = null;
	private DragStateListener dragStateListener = null;
	private TimelineListener timelineListener = null;
	private PsdTextListener psdListener = null;

	public void setAddListener(ClipAddListener addListener) {
		this.addListener = addListener;
	}

	public void setClipChangeListener(ClipChangeListener clipChangeListener) {
		this.clipChangeListener = clipChangeListener;
	}

	public void setDragStateListener(DragStateListener dragStateListener) {
		this.dragStateListener = dragStateListener;
	}

	public void setTimelineListener(TimelineListener timelineListener) {
		this.timelineListener = timelineListener;
	}

	public void setPsdTextListener(PsdTextListener psdListener) {
		this.psdListener = psdListener;
	}

	public interface ClipAddListener {
		void onVideoAdded();

		void onImageAdded();
	}

	public interface ClipChangeListener {
		void onClipChanged(int position);
	}

	public interface DragStateListener {
		void onDragStart();

		void onDragEnd();
	}

	/**
	 * offset is a fraction of the clip's duration, taken from a trim handle's position.
	 */
	public interface TimelineListener {
		void onSeek(int position, float offset);

		void onClipsChanged();

		void onClipRemoved(int position);
	}

	public interface PsdTextListener {
		void onTextCreated(PsdText psdText);

		void onClipSelected(int position);

		void onListTouchDown();

		void onListTouchUp();

		void onEditorOpen();
	}

	/**
	 * Appends clips that have a file path and skips the others; a clip with a saved overlay bitmap
	 * but no PsdText gets one rebuilt from that file.
	 */
	public void addClips(List<VideoClipItemNode> itemNodeList) {
		if (itemNodeList != null && itemNodeList.size() >= 1) {
			for (int i = 0; i < itemNodeList.size(); i++) {
				VideoClipItemNode itemNode = itemNodeList.get(i);
				if (itemNode.filePath != null) {
					if (itemNode.psdTextBitPath != null && itemNode.psdText == null) {
						Bitmap tb = ImageUtils.decodeFileFull(itemNode.psdTextBitPath);
						if (tb != null) {
							PsdText psdText = new PsdText();
							psdText.text = tb;
							// The overlay lasts as long as the kept range: 10000 ms with a range
							// of 0.2–0.8 gives 6000 ms.
							long duration = (long) (itemNode.duration * (itemNode.endTime - itemNode.beginTime));
							psdText.setOffset(0);
							psdText.setDuration(duration);
							itemNode.psdText = psdText;
							// The path is cleared only after a successful decode, so a file that
							// fails to decode keeps its path and the clip is added without an
							// overlay.
							itemNode.psdTextBitPath = null;
						}
					}
					clipAdapter.appendItem(itemNode);
				}
			}
			// One refresh and one timeline notification cover the whole batch.
			clipAdapter.refresh();
			if (timelineListener != null) {
				timelineListener.onClipsChanged();
			}
		}
	}

	public void setScrollLocked(boolean scrollLocked) {
		this.scrollLocked = scrollLocked;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The ".S" pattern formats only the millisecond field; it is used for the fractional part
		// of the time label.
		timeFormat = new SimpleDateFormat(".S");
		progressDialog = new TransparentWaitDialog(getActivity());
		dragListView = (DragSortListView) findView(R.id.fragment_video_edit_dragsort_listview);
		addVideoButton = findClickableButton(R.id.fragment_video_fragment_add_video);

		floatViewManager = new FloatViewManager(dragListView);
		floatViewManager.setDragHandleId(R.id.drag_handle);
		floatViewManager.setClickRemoveId(R.id.click_remove);
		// Drag sorting is on, and drag-to-remove is off.
		floatViewManager.setRemoveEnabled(false);
		floatViewManager.setSortEnabled(true);
		floatViewManager.setDragInitMode(0);
		floatViewManager.setRemoveMode(1);
		floatViewManager.setScrollSpeed(100.0f);

		displayWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		int displayHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
		dragListView.setDragEnabled(false);
		// The drag area spans the last 35 dp of the shorter screen side: on a 1080×1920 display it
		// runs from 1080 minus that dimension up to 1080.
		int height = Math.min(displayWidth, displayHeight);
		dragListView.setDragErea(true, height - (int) getResources().getDimension(R.dimen.dp_35), height);
		timeTextView = findTextView(R.id.fragment_video_fragment_time_textview);
		rippleBackground = (RippleBackground) findView(R.id.fragment_video_fragment_add_video_rippleBackground);

		dragListView.setFloatViewManager(floatViewManager);

		// The adapter must exist before initialClips are added, because addClips appends to it.
		clipAdapter = new VideoClipAdapter(getActivity(), dragListView, screenWidth);
		dragListView.setAdapter(clipAdapter);

		if (initialClips != null) {
			addClips(initialClips);
		}
	}

	/**
	 * Adds each app video through addVideoPath, then posts message 1 after 500 ms for a final
	 * refresh.
	 */
	public void addAppVideos(List<AppVideo> list) {
		for (int i = 0; i < list.size(); i++) {
			addVideoPath(list.get(i).filePath);
			clipAdapter.refresh();
		}
		handler.sendEmptyMessageDelayed(1, 500);
	}

	public void startRipple() {
		rippleBackground.start();
	}

	public void refreshList() {
		clipAdapter.refresh();
	}

	/**
	 * Resets currentPosition and every clip's progress to 0, and marks each clip as pending in the
	 * adapter.
	 */
	public void resetProgress() {
		currentPosition = 0;
		for (int i = 0; i < clipAdapter.getCount(); i++) {
			clipAdapter.getItems().get(i).currentProgress = 0.0f;
			clipAdapter.setPendingPosition(i);
		}
	}

	/**
	 * Gives callers the adapter's own item list.
	 */
	public List<VideoClipItemNode> getClips() {
		return clipAdapter.getItems();
	}

	/**
	 * Vertical offset used to place the text editor when previewRect is unknown.
	 */
	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored unless the result code is RESULT_OK. Codes 3 and 4 match
		// capturePhoto and captureVideo, and 8 matches openFileSelector.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3:
				if (photoFile != null && photoFile.isFile()) {
					// The photo moves into the video folder under a timestamp plus a random suffix
					// from 0 to 999; photoUri is kept for reuse by request code 5.
					int it = (int) (Math.random() * 1000.0);
					String videoName = FormatUtils.currentDate("yyyyMMddHHmmss") + "-" + it + ".jpg";
					File videoFile = new File(StorageManager.getInstance().getVideoPath(), videoName);
					photoFile.renameTo(videoFile);
					photoUri = Uri.fromFile(videoFile);
					if (photoUri != null) {
						addImagePath(photoUri.getPath());
					}
				}
				break;
			case 4:
				if (recordFile != null && recordFile.isFile()) {
					// The rename runs inside runWithProgress, and the clip is added through
					// message 4 so the adapter changes in handleMessage.
					progressDialog.runWithProgress(new Runnable() {
						@Override
						public void run() {
							String videoName = "recordVideo-" + FormatUtils.currentDate("yyyyMMddHHmmss") + ".mp4";
							File videoFile = new File(StorageManager.getInstance().getVideoPath(), videoName);
							recordFile.renameTo(videoFile);
							Message.obtain(handler, 4, videoFile.getAbsolutePath()).sendToTarget();
						}
					});
					break;
				}
				break;
			case 5:
				if (photoUri != null) {
					addImagePath(photoUri.getPath());
				}
				break;
			case 8: {
				Bundle bundle = data.getBundleExtra("intent_bundle");
				final List<BaseFile> baseFileList = bundle.getParcelableArrayList("LOCAL_SELECTED_FILES");
				// A selected file that hasAsset accepts is added as a video (messages 5 then 2);
				// otherwise it is added as an image if checkExists finds it.
				for (int i = 0; i < baseFileList.size(); i++) {
					if (StorageManager.getInstance().hasAsset(baseFileList.get(i).filePath)) {
						Message.obtain(handler, 5, baseFileList.get(i)).sendToTarget();
						Message.obtain(handler, 2, baseFileList.get(i).filePath).sendToTarget();
					} else {
						if (StorageManager.getInstance().checkExists(baseFileList.get(i).filePath)) {
							addImagePath(baseFileList.get(i).filePath);
						}
					}
				}
			}
				break;
			case 6:
				Bundle bundle2 = data.getBundleExtra("intent_bundle");
				final List<AppVideo> videoList = bundle2.getParcelableArrayList("app_file_play_video_list");
				if (videoList != null) {
					// Messages 4 and 2 are posted in pairs per video, so each clip is added before
					// its frame loading starts.
					progressDialog.runWithProgress(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < videoList.size(); i++) {
								String fp = videoList.get(i).filePath;
								Message.obtain(handler, 4, fp).sendToTarget();
								Message.obtain(handler, 2, fp).sendToTarget();
							}
						}
					});
				}
				break;
			case 7:
				Bundle bundle4 = data.getBundleExtra("intent_bundle");
				List<AppPhoto> photoList = bundle4.getParcelableArrayList("app_file_show_photo_list");
				if (photoList != null) {
					for (int i = 0; i < photoList.size(); i++) {
						String t = photoList.get(i).filePath;
						addImagePath(t);
					}
				}
				break;
			case 1:
				// The picked content URI is turned into a file path; a path hasAsset accepts
				// becomes a video, otherwise an existing file is added as an image.
				final String video = PathUtil.getPath(getActivity(), data.getData());
				if (!StorageManager.getInstance().hasAsset(video)) {
					if (StorageManager.getInstance().checkExists(video)) {
						addImagePath(video);
					}
				} else {
					progressDialog.runWithProgress(new Runnable() {
						@Override
						public void run() {
							Message.obtain(handler, 4, video).sendToTarget();
							Message.obtain(handler, 2, video).sendToTarget();
						}
					});
				}
				break;
			case 2:
				// Unlike case 1, a path hasAsset rejects is added as an image without the
				// checkExists test.
				final String vfile = PathUtil.getPath(getActivity(), data.getData());
				if (StorageManager.getInstance().hasAsset(vfile)) {
					progressDialog.runWithProgress(new Runnable() {
						@Override
						public void run() {
							Message.obtain(handler, 4, vfile).sendToTarget();
							Message.obtain(handler, 2, vfile).sendToTarget();
						}
					});
				} else {
					addImagePath(vfile);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The add-video button is the only view handled; it opens the source chooser.
		switch (v.getId()) {
		case R.id.fragment_video_fragment_add_video:
			showSourceChooser();
			break;
		}
	}

	// The tabs replace this fragment, so its view is re-created: keep the first one and its clips.
	@Override
	protected boolean keepsState() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_video_layout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
