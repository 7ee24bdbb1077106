/*
 * Binds a list of clip nodes, each an image or a video, to editor rows that hold a thumbnail seek
 * bar, a sliding menu and several action buttons. createView inflates a row, builds a
 * ClipViewHolder, wires that holder's listeners and stores it as the row tag; bindView reads the
 * node back into the holder, picks the image or video branch and may start an async thumbnail
 * task. Every holder callback forwards its event, tagged with the position recorded at the last
 * bind, to the adapter's single VideoClipListener. Two flags shared across binds change what a
 * refresh does: setPendingPosition makes the next bind only update progress, and
 * enableThumbLoading stays off until refresh() turns it back on.
 */
package com.fennomex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvetec.xpro.R;
import com.fennomex.View.DashBoardView;
import com.fennomex.View.DoubleSeekBar;
import com.fennomex.View.ImageListSeekBar;
import com.fennomex.View.SlidingView;
import com.fennomex.adapter.loader.DrawableTask;
import com.fennomex.View.preview.ImageThumbnailTask;
import com.fennomex.View.preview.VideoFrameTask;
import com.fennomex.adapter.node.VideoClipItemNode;
import com.fennomex.tools.adapter.ListItemAdapter;
import com.fennomex.tools.tools.VideoUtils;

import java.util.List;

public class VideoClipAdapter  extends ListItemAdapter<VideoClipItemNode>  {
	
	/**
	 * -1 means no fixed width; the constructor always overwrites it with menuMaxWidth, which then
	 * sizes the row, the seek bar and the sliding menu.
	 */
	private int itemWidth = -1;
	
	/**
	 * Set by setPendingPosition and cleared by the very next bindView call, whichever position
	 * that call binds.
	 */
	private boolean pendingScroll = false;
	private int scrollPosition;
	/**
	 * Cleared by disableThumbLoading and setPendingPosition, set again only by refresh(); while
	 * false, binding reuses cached thumbnails and starts no new load tasks.
	 */
	private boolean enableThumbLoading = true;
	/**
	 * May stay null; every holder callback checks it before forwarding.
	 */
	private VideoClipListener listener = null;

	public VideoClipAdapter(Context context, AbsListView listView, int menuMaxWidth) {
		super(context, listView);
		this.itemWidth = menuMaxWidth;
	}

	@Override
	protected View createView(int position, View contentView, ViewGroup parent) {

		// Passing the parent with attachToRoot false gives the root view layout params from that
		// parent, which the width override below reads and edits.
		View rootView = LayoutInflater.from(this.context).inflate(
				R.layout.adapter_video_edit_list_item, parent, false);

		ClipViewHolder clipHolder = new ClipViewHolder();
		// Rows keep their inflated width when no width was supplied.
		if(itemWidth != -1)
		{
			ViewGroup.LayoutParams itemLayout = rootView.getLayoutParams();
			itemLayout.width = this.itemWidth;
			rootView.setLayoutParams(itemLayout);
		}
		
		clipHolder.deleteButton = (Button) rootView.findViewById(R.id.adapter_video_edit_list_item_menu_delete_button);
		// The listeners are fields of this holder, so each callback reports the position that
		// bindView last stored in the same holder, even after the row is recycled.
		clipHolder.deleteButton.setOnClickListener(clipHolder.deleteClickListener);
		
		clipHolder.textButton = (Button) rootView.findViewById(R.id.adapter_video_deit_list_item_menu_text_button);
		clipHolder.textButton.setOnClickListener(clipHolder.textClickListener);
		
		clipHolder.dashBoardView = (DashBoardView) rootView.findViewById(R.id.adapter_video_edit_list_item_dashboardview);
		clipHolder.dashBoardView.setOnClickListener(clipHolder.dashBoardClickListener);
		
		clipHolder.filterButton = (Button) rootView.findViewById(R.id.adapter_video_deit_list_item_filter_button);
		clipHolder.filterButton.setOnClickListener(clipHolder.filterClickListener);
		
		clipHolder.volumeButton = (Button) rootView.findViewById(R.id.adapter_video_edit_list_item_voice_button);
		clipHolder.volumeButton.setOnClickListener(clipHolder.voiceClickListener);
		
		clipHolder.leftDragImage = (ImageView) rootView.findViewById(R.id.adapter_video_edit_list_item_left_drag_image);
		clipHolder.menuLayout = (LinearLayout) rootView.findViewById(R.id.adapter_video_edit_list_item_menu_layout);
		
		clipHolder.titleButton = (Button) rootView.findViewById(R.id.adapter_video_edit_list_item_tiem_textview);
		
		clipHolder.seekBar = (ImageListSeekBar) rootView.findViewById(R.id.adapter_video_edit_list_item_imagelist_seekbar);
		clipHolder.seekBar.setOnSeekBarChangeListener(clipHolder.seekChangeListener);
		
		// The seek bar takes the row width minus 3.2 left-drag-image widths, e.g. an itemWidth of
		// 1000 with a 50 px drag image leaves 1000 - 160 = 840.
		int seekBarWidth = this.itemWidth - (int) (clipHolder.leftDragImage.getLayoutParams().width * 3.2);
		clipHolder.seekBar.getLayoutParams().width = seekBarWidth;
		clipHolder.seekBar.setOnTouchDragButtonListener(clipHolder.dragListener);
		clipHolder.seekBar.setOnLongTouchListener(clipHolder.seekListener);
		// Integer division runs before the multiply, so a measured height of 95 gives 95 / 9 = 10,
		// times 16 = 160.
		clipHolder.seekBar.setImageWidth(clipHolder.seekBar.getMeasuredHeight() / 9 * 16);
		clipHolder.seekBar.enableSeekBar(true);
		
		clipHolder.slidingView = (SlidingView) rootView.findViewById(R.id.adapter_video_edit_list_item_menu);
		// Starting menu width only; bindView replaces it with the measured distance between the
		// delete button and the drag image.
		clipHolder.slidingView.setMenuWidth(this.itemWidth);
		clipHolder.slidingView.setOnClickDragButtonListener(clipHolder.menuCallback);
		clipHolder.slidingView.setOnSlidingViewStateChangeListener(clipHolder.slidingStateListener);
		
		clipHolder.dragButton = (Button) rootView.findViewById(R.id.adapter_video_edit_list_drag_button);
		
		clipHolder.transitionsButton = (Button) rootView.findViewById(R.id.adapter_video_deit_list_item_transitions_button);
		clipHolder.transitionsButton.setOnClickListener(clipHolder.transitionsClickListener);
		
		clipHolder.titleButton.setOnClickListener(clipHolder.titleClickListener);
		

		
		rootView.setTag(clipHolder);
		return rootView;
	}
	
	/**
	 * Calls super.refresh rather than this.refresh, because the override would set
	 * enableThumbLoading back to true before the redraw.
	 */
	public void disableThumbLoading()
	{
		this.enableThumbLoading = false;
		super.refresh();
	}
	
	/**
	 * Both flags are set before the refresh so the redraw it triggers already sees them.
	 */
	public void setPendingPosition(int position)
	{
		this.pendingScroll = true;
		this.scrollPosition = position;
		this.disableThumbLoading();
	}
	
	@Override
	public void addItem(int position, VideoClipItemNode item)
	{
		super.addItem(position, item);
		notifyDataSetChanged();
	}

	/**
	 * Fills a recycled row from the node at position; nothing is bound when either the tag or the
	 * node is missing.
	 */
	@Override
	protected void bindView(View contentView, int position) {
		final VideoClipItemNode node = getItem(position);
		ClipViewHolder clipHolder = (ClipViewHolder) contentView.getTag();
		
		if(clipHolder == null || node == null)
		{
			return;
		}
		
		// a pending refresh only updates the progress of the pending item
		if(this.pendingScroll)
		{
			// The flag is cleared before the position test, so only the first bind after
			// setPendingPosition takes this path; later binds in the same pass do a full bind,
			// with thumbnail loading still off.
			this.pendingScroll = false;
			if(position == this.scrollPosition)
			{
				// Rows whose menu is open keep their old progress.
				if(!this.getItems().get(position).isMenuOpen)
				{
					clipHolder.seekBar.updateProgress(node.currentProgress);
				}
			}
			return;
		}
		// Recorded for the holder's callbacks and frame tasks, which read these fields when they
		// fire.
		clipHolder.position = position;
		clipHolder.filePath = node.filePath;
		// Stops the task this recycled row started for the clip it showed before, so it does not
		// keep working for the old clip.
		if(clipHolder.thumbTask != null)
		{
			clipHolder.thumbTask.cancel();
		}
		
		// Nodes of any other type skip both branches and keep whatever visibility and seek
		// settings the row had.
		if (node.nodeType == VideoClipItemNode.NODE_TYPE_IMAGE) {
			this.bindImageItem(clipHolder, node);
		} else if (node.nodeType == VideoClipItemNode.NODE_TYPE_VIDEO) {
			this.bindVideoItem(clipHolder, node);
		}
		
		clipHolder.seekBar.setStartPercent((float) node.beginTime);
		clipHolder.seekBar.setEndPercent((float) node.endTime);
		clipHolder.seekBar.updateProgress(node.currentProgress);
		
		// Exact comparisons map the speed to dial slots 0 to 6, e.g. 1.0 selects slot 3; 0.125,
		// 0.25 and 0.5 are exact in binary, so they match. Any other speed leaves the slot from
		// the previous bind.
		if(node.speed == 0.125)
		{
			clipHolder.dashBoardView.setCurrentNode(0);
		}
		else if(node.speed == 0.25)
		{
			clipHolder.dashBoardView.setCurrentNode(1);
		}
		else if(node.speed == 0.5)
		{
			clipHolder.dashBoardView.setCurrentNode(2);
		}
		else if(node.speed == 1.0f)
		{
			clipHolder.dashBoardView.setCurrentNode(3);
		}
		else if(node.speed == 2.0f)
		{
			clipHolder.dashBoardView.setCurrentNode(4);
		}
		else if(node.speed == 4.0f)
		{
			clipHolder.dashBoardView.setCurrentNode(5);
		}
		else if(node.speed == 8.0f)
		{
			clipHolder.dashBoardView.setCurrentNode(6);
		}

		// Volume picks one of four icons: 0, up to 0.3, up to 0.7, and above 0.7; for example 0.5
		// gets volume_2. A negative volume keeps the previous icon.
		if(node.volume == 0)
		{
			Resources resources =  this.context.getResources();
			Drawable omv = resources.getDrawable(R.drawable.volume_0);
			clipHolder.volumeButton.setBackgroundDrawable(omv);
		}
		else if(node.volume > 0 && node.volume <= 0.3)
		{
			Resources resources =  this.context.getResources();
			Drawable omv = resources.getDrawable(R.drawable.volume_1);
			clipHolder.volumeButton.setBackgroundDrawable(omv);
		}
		else if(node.volume > 0.3 && node.volume <= 0.7)
		{
			Resources resources =  this.context.getResources();
			Drawable omv = resources.getDrawable(R.drawable.volume_2);
			clipHolder.volumeButton.setBackgroundDrawable(omv);
		}
		else if(node.volume > 0.7)
		{
			Resources resources =  this.context.getResources();
			Drawable omv = resources.getDrawable(R.drawable.bg_volume_3);
			clipHolder.volumeButton.setBackgroundDrawable(omv);
		}
		
		// Runs after both type branches, so the dial ends up hidden whichever branch made it
		// visible.
		clipHolder.dashBoardView.setVisibility(View.GONE);
		
		// The text button shows as selected whenever the node carries a psdText.
		if(node.psdText != null)
		{
			clipHolder.textButton.setSelected(true);
		}
		else
			clipHolder.textButton.setSelected(false);
		
		// menu width spans from the delete button to the left drag image
		int[] deleteLocation = new int[2];
		// Both points are window coordinates, so the difference is the horizontal gap between
		// them, e.g. 700 - 100 = 600 px.
		clipHolder.deleteButton.getLocationInWindow(deleteLocation);
		int[] leftDragLocation = new int[2];
		clipHolder.leftDragImage.getLocationInWindow(leftDragLocation);
		int distance = leftDragLocation[0] - deleteLocation[0];
		clipHolder.slidingView.setMenuWidth(distance);
		
		// The menu state comes from the node, so an open menu stays open when the row is recycled
		// and bound again.
		if(node.isMenuOpen)
			clipHolder.slidingView.openMenu();
		else
			clipHolder.slidingView.closeMenu();
		
		
	}
	
	/**
	 * Holders read the adapter field at event time, so a new listener also takes effect for rows
	 * that already exist.
	 */
	public void setListener(VideoClipListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Inner, not static, so every callback can reach the adapter's listener; one holder lives per
	 * inflated row and is reused across binds.
	 */
	public class ClipViewHolder
	{
		public int position;
		public ImageListSeekBar seekBar;
		public Button dragButton;
		public boolean bound = false;
		public DashBoardView dashBoardView;
		private Button volumeButton;
		public SlidingView slidingView;
		private LinearLayout menuLayout;
		public ImageView leftDragImage;
		public String filePath;
		
		public Button titleButton;
		private Button transitionsButton;
		private Button filterButton;
		/**
		 * At most one task per holder: each starter cancels the previous one before replacing it.
		 */
		private DrawableTask thumbTask;
		public Button textButton;
		public Button deleteButton;
		
		/**
		 * The close flag chooses the callback: true reports onMenuLeftOpened, false
		 * onMenuRightOpened.
		 */
		public SlidingView.OnClickDragButtonListener menuCallback = new SlidingView.OnClickDragButtonListener()
		{
			@Override
			public void onDragButtonTouched(boolean close)
			{
				if(listener == null)
				{
					return;
				}
				if(close)
				{
					listener.onMenuLeftOpened(position);
				}
				else
					listener.onMenuRightOpened(position);
			}
			
			@Override
			public void onClick()
			{
				if(listener != null)
				{
					listener.onSlidingMenuOpened(position);
				}
			}
		};
		
		
		/**
		 * A long touch reloads frames no matter what enableThumbLoading says; the frame count is
		 * mMaxViewWidth / image width, e.g. 840 / 160 = 5 frames.
		 */
		public DoubleSeekBar.OnLongTouchListener seekListener= new DoubleSeekBar.OnLongTouchListener()
		{
			
			@Override
			public void onLongTouch(int progress)
			{
				if(thumbTask != null)
				{
					thumbTask.cancel();
				}
				
				thumbTask = new VideoFrameTask(ClipViewHolder.this, 200);
				thumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  filePath, String.valueOf(seekBar.mMaxViewWidth /seekBar.getImageWidth()));	
		
				if(listener != null)
				{
					listener.onSeekProgressChanged(position, progress);
				}
			}
		};
		
		public View.OnClickListener voiceClickListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if(listener != null)
				{
					listener.onVoiceClicked(position);
				}
			}
		};
		
		/**
		 * Releasing a handle reloads frames sized by mMinViewWidth instead of mMaxViewWidth, then
		 * reports onRangeReleased.
		 */
		public DoubleSeekBar.OnTouchDragListener dragListener = new DoubleSeekBar.OnTouchDragListener()
		{
			
			@Override
			public void onDragReleased()
			{
				if(thumbTask != null)
				{
					thumbTask.cancel();
				}
				
				thumbTask = new VideoFrameTask(ClipViewHolder.this, 200);
				thumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  filePath, String.valueOf(seekBar.mMinViewWidth /seekBar.getImageWidth()));	
				if(listener != null)
				{			
					listener.onRangeReleased();
				}
			}
			
			@Override
			public void onDragStarted(int position)
			{	
				if(listener != null)
				{			
					// The parameter named position shadows the holder field, so the row index has
					// to be read through ClipViewHolder.this.
					listener.onLeftHandleMoved(ClipViewHolder.this.position, position);
				}
			}
		};
		
		public DoubleSeekBar.OnSeekBarChangeListener seekChangeListener = new DoubleSeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onSeekBarChanged(int status, float startPercent, float endPercent)
			{
				if(listener != null)
				{
					// The status code and both percents from the seek bar are passed through
					// unchanged.
					listener.onSeekRangeChanged(ClipViewHolder.this.position, status, startPercent, endPercent);
				}
			}
		};
		
		public View.OnClickListener transitionsClickListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(listener != null)
				{
					listener.onTransitionClicked(ClipViewHolder.this.position);
				}
			}
		};
		
		public View.OnClickListener deleteClickListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The menu closes before the delete event is reported.
				if(slidingView != null)
				{
					slidingView.closeMenu();
				}
				if(listener != null)
				{
					listener.onDeleteClicked(ClipViewHolder.this.position);
				}
			}
		};
		
		public View.OnClickListener textClickListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(listener != null)
				{
					listener.onTextClicked(ClipViewHolder.this.position);
				}
			}
		};
		
		public View.OnClickListener clipClickListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(listener != null)
				{
					listener.onClipClicked(ClipViewHolder.this.position);
				}
			}
		};

		public View.OnClickListener filterClickListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(listener != null)
				{
					listener.onFilterClicked(ClipViewHolder.this.position);
				}
			}
		};
		public View.OnClickListener dashBoardClickListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(listener != null)
				{
					listener.onDashBoardClicked(ClipViewHolder.this.position);
				}
			}
		};

		/**
		 * Reports each open or close of the sliding menu together with the row's position.
		 */
		public SlidingView.OnSlidingViewStateChangeListener slidingStateListener = new SlidingView.OnSlidingViewStateChangeListener()
		{
			@Override
			public void onMenuStateChanged(boolean bOpen) 
			{
				if(listener != null)
				{
					listener.onSlidingStateChanged(ClipViewHolder.this.position,bOpen);
				}						
			}
		};
		
		public View.OnClickListener titleClickListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(listener != null)
				{
					listener.onTitleClicked(ClipViewHolder.this.position);
				}
			}
		};
	}
	
	
	/**
	 * Image rows hide the speed dial and volume button, show the title and use a read-only seek
	 * bar with no seek model.
	 */
	private void bindImageItem(ClipViewHolder clipHolder, VideoClipItemNode node)
	{

		clipHolder.dashBoardView.setVisibility(View.GONE);
		clipHolder.volumeButton.setVisibility(View.GONE);
		
		clipHolder.titleButton.setVisibility(View.VISIBLE);
		
		clipHolder.seekBar.setEditAbled(false);

		clipHolder.seekBar.setSeekModel(DoubleSeekBar.SEEK_MODEL_NONE);
		clipHolder.seekBar.setImageList(node.thumbList);

        // A negative width or height marks the size as unknown; it is then taken from the first
        // cached thumbnail's minimum size.
        if(node.thumbList != null && (node.width < 0 || node.height < 0)) {

            Drawable drawable = node.thumbList.get(0);
            int width = drawable.getMinimumWidth();
            int height = drawable.getMinimumHeight();
            node.width = width;
            node.height = height;
        }
        // Thumbnail width keeps the node's aspect ratio at the bar's height, e.g. height 90 with a
        // 400x300 image gives 90 * 1.333 = 120.
        clipHolder.seekBar.setImageWidth((int) (clipHolder.seekBar.mViewHeight * ((float) node.width / node.height)));
		
		// Loads only when nothing is cached and loading is enabled, so a pending-position redraw
		// never starts this task.
		if(node.thumbList == null && this.enableThumbLoading)
		{
        	clipHolder.thumbTask = new ImageThumbnailTask(clipHolder, node.filePath);
        	clipHolder.thumbTask.setListener(new DrawableTask.Listener(){
        		@Override
				public void onDrawablesLoaded(List<Drawable> thumbnails) {
					// The list is cached on the node, so later binds reuse it and skip the load.
					node.thumbList = thumbnails;
					Drawable drawable = node.thumbList.get(0);
                    int width = drawable.getMinimumWidth();
                    int height = drawable.getMinimumHeight();

					node.width = width;
					node.height = height;
					clipHolder.seekBar.setImageWidth((int) (clipHolder.seekBar.mViewHeight * ((float) node.width / node.height)));
					clipHolder.seekBar.setImageList(thumbnails);
				}

				@Override
				public void onResult(Object result) 
				{
				}
        	});
        	clipHolder.thumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Video rows show the dial, volume and transitions buttons and use an editable seek bar in
	 * expand mode.
	 */
	private void bindVideoItem(ClipViewHolder clipHolder, final VideoClipItemNode node) {
		
		clipHolder.dashBoardView.setVisibility(View.VISIBLE);
		clipHolder.volumeButton.setVisibility(View.VISIBLE);
		clipHolder.transitionsButton.setVisibility(View.VISIBLE);
		clipHolder.seekBar.setSeekModel(DoubleSeekBar.SEEK_MODEL_EDIT_EXPEND);
		clipHolder.seekBar.setEditAbled(true);
		clipHolder.seekBar.setImageList(node.thumbList);
		clipHolder.titleButton.setVisibility(View.GONE);
		
		// Unknown dimensions are read once from the file through VideoUtils and then cached on the
		// node.
		if(node.width < 0 || node.height < 0) {
			int[] width_height = VideoUtils.getVideoRotationSize(node.filePath);
			node.width = width_height[0];
			node.height = width_height[1];
		}

		clipHolder.seekBar.setImageWidth((int) (clipHolder.seekBar.mViewHeight * ((float) node.width / node.height)));
		
		// Number of thumbnails that fit into the seek bar's width
		int thumbnailCount = clipHolder.seekBar.getWidth() / clipHolder.seekBar.getImageWidth();
		// With a 840 px bar and 160 px thumbnails the count is 5, and a cached list of 5 or more
		// is reused. If the bar is not laid out yet, its width is 0, the count is 0, and any
		// non-null list counts as enough.
		if(node.thumbList != null && node.thumbList.size() >= thumbnailCount)
		{
			clipHolder.seekBar.setImageList(node.thumbList);
		}
		else if(this.enableThumbLoading)
		{

        	clipHolder.thumbTask = new VideoFrameTask(clipHolder, 200);
        	clipHolder.thumbTask.setListener(new DrawableTask.Listener(){
        		@Override
				public void onDrawablesLoaded(List<Drawable> thumbnails) {
					// Only caches the frames on the node, where the next bind picks them up.
					node.thumbList = thumbnails;
				}

				@Override
				public void onResult(Object result) 
				{
				}
        	});
        	// The file path and the frame count both travel to the task as string parameters.
        	clipHolder.thumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, node.filePath,String.valueOf(thumbnailCount));
		}
		
	}

	@Override
	public void appendItem(VideoClipItemNode item)
	{
		super.appendItem(item);
		// Redraws at once so the appended clip shows without a separate refresh.
		this.notifyDataSetChanged();
	}

	@Override
	public void refresh()
	{
		// The only place that turns thumbnail loading back on.
		this.enableThumbLoading = true;
		super.refresh();
	}


	public void openItemMenu(int position) {
		// The flag is read by bindView, so the menu opens on the redraw; an index outside the list
		// makes List.get throw.
		getItems().get(position).isMenuOpen =true;
		refresh();
	}


	/**
	 * Every position passed here is the one the holder stored at its last bind, not a fresh
	 * lookup.
	 */
	public interface VideoClipListener
	{
		void onClipClicked(int position);
		void onFilterClicked(int position);
		void onTextClicked(int position);
		void onDeleteClicked(int position);
		void onVoiceClicked(int position);
		void onTransitionClicked(int position);
		void onDashBoardClicked(int position);
		void onLeftHandleMoved(int position, int percent);
		void onRangeReleased();
		void onSeekProgressChanged(int position, int percent);
		void onSeekRangeChanged(int position, int status, float startPercent, float endPercent);
		void onMenuLeftOpened(int position);
		void onMenuRightOpened(int position);
		void onSlidingMenuOpened(int position);
		void onSlidingStateChanged(int position, boolean bOpen);
		void onTitleClicked(int position);
	}
	


}
