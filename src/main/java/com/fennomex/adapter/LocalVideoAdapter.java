/*
 * Shows local videos as square thumbnail tiles and switches them between a browse mode and a
 * select mode. createView builds each tile once and stores a VideoViewHolder in its tag. bindView,
 * updateItemState and refreshItemView all read that tag to size the tile and to set the select
 * button and mark from the shared selectMode flag; bindView and refreshItemView also start a
 * thumbnail load. setSelectMode and selectAll change state and then patch only the rows now on
 * screen, so other rows get the new state when they are next bound.
 */
package com.fennomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.VideoSelection;
import com.fennomex.tools.adapter.ListItemAdapter;
import com.fennomex.tools.tools.AsyncLoaderImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地视频列表
 */
public class LocalVideoAdapter extends ListItemAdapter<VideoSelection> {
    /**
     * Callbacks for taps on a tile; each receives the adapter position last bound to that tile,
     * not a view or an item.
     */
    public interface VideoActionListener {
        void onThumbClick(int position);
        void onThumbLongClick(int position);
        void onDeleteClick(int position);
        void onShareClick(int position);
    }

    /**
     * Shared by every tile: when true, tiles show the select button and hide the thumbnail mark.
     */
    private boolean selectMode = false;
    /**
     * thumbSize is the pixel size requested for thumbnail decoding and is computed once, in the
     * constructor, from the column count at that time.
     */
    private int thumbSize = -1,cachedThumbSize = -1;
    /**
     * Changing this through setColumnCount affects tile size on the next resizeToColumn call, but
     * not thumbSize.
     */
    private int columnCount = 2; // 每行显示个数
    private int screenWidth,spacing;
    private VideoActionListener listener = null;
    public LocalVideoAdapter(Context context, AbsListView list) {
        super(context, list);
        spacing = (int) context.getResources().getDimension(R.dimen.dp_4);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Tile edge is an equal share of the screen width minus three spacings; for example, width
        // 1080, 2 columns and spacing 8 give 540 - 24 = 516 pixels.
        thumbSize = screenWidth / columnCount - spacing * 3;
        cachedThumbSize = thumbSize;
    }

    /**
     * Forces the tile into a square whose edge is recomputed from the current screen width and
     * columnCount on every call, so a later setColumnCount takes effect here.
     */
    private void resizeToColumn(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int s = context.getResources().getDisplayMetrics().widthPixels / columnCount - spacing * 3;
        params.width = s;
        params.height = s;
        view.setLayoutParams(params);
    }

    /**
     * Requests a thumbnail for the video at path, at thumbSize square, through the image view's
     * own asynchronous loader.
     */
    private void loadThumb(AsyncLoaderImageView image, String path) {
            AsyncLoaderImageView.VideoImageLoadTask accessTask = new AsyncLoaderImageView.VideoImageLoadTask(image,thumbSize,thumbSize);
            image.setAsyncImage(accessTask, path);
    }

    /**
     * Slides the view in from one full parent width to the left over 300 ms and makes it visible;
     * clearAnimation first stops any running animation so that repeated binds restart it.
     */
    private void slideInFromLeft(View view) {
        view.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Grows the tile from 80% to full size around its centre over 500 ms; only browse-mode binds
     * use it.
     */
    private void scaleIn(View view) {
        view.clearAnimation();
        Animation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    /**
     * Kept in each tile's tag. The listeners are created once per holder and read position when
     * tapped, so rebinding a tile to another row only needs position updated; while no listener is
     * set, every tap does nothing.
     */
    private class VideoViewHolder {
        public AsyncLoaderImageView thumbImage = null;
        public ImageView selectButton = null;
        public int position;
        private ImageView thumbMark = null;
        private RelativeLayout deleteButton = null;
        private RelativeLayout shareButton = null;
        public View.OnClickListener thumbClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onThumbClick(position);
            }
        };
        public View.OnLongClickListener thumbLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null)
                    listener.onThumbLongClick(position);
                // Returning true consumes the long press, so the click listener does not also
                // fire on release.
                return true;
            }
        };
        public View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onDeleteClick(position);
            }
        };
        public View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onShareClick(position);
            }
        };
    }

    /**
     * Always inflates a new tile, ignoring convertView, and attaches the holder with setTag; every
     * other method casts view.getTag() back to VideoViewHolder, so tiles must come from here.
     */
    @Override
    protected View createView(int pos, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_local_video_layout, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder();
        viewHolder.thumbImage = (AsyncLoaderImageView) itemView.findViewById(R.id.adapter_local_video_thumb_imageview);
        viewHolder.selectButton = (ImageView) itemView.findViewById(R.id.adapter_local_video_selected_button);
        viewHolder.thumbImage.setOnClickListener(viewHolder.thumbClickListener);
        viewHolder.thumbImage.setOnLongClickListener(viewHolder.thumbLongClickListener);
        viewHolder.thumbMark = (ImageView) itemView.findViewById(R.id.adapter_local_video_thumb_mark_imageview);
        viewHolder.thumbMark.setImageDrawable(context.getResources().getDrawable(R.drawable.clip_video_mark_bg));
        viewHolder.deleteButton = (RelativeLayout) itemView.findViewById(R.id.adapter_local_video_delete_button);
        viewHolder.shareButton = (RelativeLayout) itemView.findViewById(R.id.adapter_local_video_share_button);
        viewHolder.deleteButton.setOnClickListener(viewHolder.deleteClickListener);
        viewHolder.shareButton.setOnClickListener(viewHolder.shareClickListener);
        itemView.setTag(viewHolder);
        return itemView;
    }

    /**
     * Only stores the value; tiles pick it up the next time resizeToColumn runs, and thumbSize
     * keeps its constructor value.
     */
    public void setColumnCount(int count) {
       columnCount = count;
    }

    /**
     * Returns early on a missing item or view. In select mode the select button slides in on every
     * bind and shows the item's selected flag. In browse mode the button is hidden, the mark is
     * shown and the whole tile scales in after the thumbnail load starts.
     */
    @Override
    protected void bindView(View view, int pos) {
        VideoSelection selection = getItem(pos);
        if (selection == null || view == null)
            return;
        resizeToColumn(view);
        VideoViewHolder viewHolder = (VideoViewHolder) view.getTag();
        viewHolder.position = pos;
        if (selectMode) {
            slideInFromLeft(viewHolder.selectButton);
            viewHolder.selectButton.setSelected(selection.selected);
            viewHolder.thumbMark.setVisibility(View.GONE);
        } else {
            viewHolder.selectButton.setVisibility(View.GONE);
            viewHolder.thumbMark.setVisibility(View.VISIBLE);
        }
        // The cast requires every VideoSelection here to wrap an AppVideo; any other type throws
        // ClassCastException.
        AppVideo video = (AppVideo) selection.video;
        loadThumb(viewHolder.thumbImage, video.filePath);
        if (!selectMode) {
            scaleIn(view);
        }
    }

    public void setActionListener(VideoActionListener l) {
        listener = l;
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it updates, without animation, only the
     * children from the first to the last visible position, indexing them from zero at the first
     * visible one; rows off screen get the new mode from bindView when shown.
     */
    public void setSelectMode(boolean enabled) {
        if (selectMode == enabled)
            return;
        else
            selectMode = enabled;
        int visibility = enabled ? View.VISIBLE : View.GONE;
        int pos, first = listView.getFirstVisiblePosition(), last = listView.getLastVisiblePosition();
        for (pos = first; pos <= last; pos++) {
            View view = listView.getChildAt(pos - first);
            VideoViewHolder viewHolder = (VideoViewHolder) view.getTag();
            viewHolder.selectButton.setVisibility(visibility);
            if (enabled) {
                viewHolder.thumbMark.setVisibility(View.GONE);
            } else {
                viewHolder.thumbMark.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Returns a new list of the items whose selected flag is set, in adapter order; the list is
     * empty when none are selected.
     */
    public java.util.List<VideoSelection> getSelectedItems() {
        List<VideoSelection> videos = new ArrayList<VideoSelection>();
        for (VideoSelection item : items) {
            if (item.selected) videos.add(item);
        }
        return videos;
    }

    /**
     * Updates the size, position and select state of one on-screen tile without reloading its
     * thumbnail. For a ListView the child index adds the header count: position 5 with 1 header
     * and first visible position 3 gives child 3. Positions that are out of range or off screen
     * return unchanged, and any exception is printed and swallowed.
     */
    public void updateItemState(int position) {
        try {
            if (position >= 0 && position < getCount()) {
                int addIndex = 0;
                if (listView instanceof ListView) {
                    ListView list = (ListView) listView;
                    addIndex = list.getHeaderViewsCount();
                }
                View view = listView.getChildAt(position + addIndex - listView.getFirstVisiblePosition());
                if (view == null)
                    return;
                resizeToColumn(view);
                VideoSelection selection = getItem(position);
                if (selection == null || view == null)
                    return;
                VideoViewHolder viewHolder = (VideoViewHolder) view.getTag();
                viewHolder.position = position;
                if (selectMode) {
                    viewHolder.selectButton.setVisibility(View.VISIBLE);
                    viewHolder.selectButton.setSelected(selection.selected);
                    viewHolder.thumbMark.setVisibility(View.GONE);
                } else {
                    viewHolder.selectButton.setVisibility(View.GONE);
                    viewHolder.thumbMark.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the selected flag on every item first, then copies the same value to the select buttons
     * of the visible children only; hidden rows take it from their item when rebound.
     */
    public void selectAll(boolean checked) {
        Iterator<VideoSelection> iterator = items.iterator();
        while (iterator.hasNext()) {
            iterator.next().selected = checked;
        }
        int first = listView.getFirstVisiblePosition(), last = listView.getLastVisiblePosition(), pos;
        for (pos = first; pos <= last; pos++) {
            View view = listView.getChildAt(pos - first);
            VideoViewHolder viewHolder = (VideoViewHolder) view.getTag();
            viewHolder.selectButton.setSelected(checked);
        }
    }

    /**
     * Same lookup and state update as updateItemState, but without resizing and with a fresh
     * thumbnail load for the item.
     */
    @Override
    public void refreshItemView(int position) {
        try {
            if (position >= 0 && position < getCount()) {
                int addIndex = 0;
                if (listView instanceof ListView) {
                    ListView list = (ListView) listView;
                    addIndex = list.getHeaderViewsCount();
                }
                View view = listView.getChildAt(position + addIndex - listView.getFirstVisiblePosition());
                if (view == null)
                    return;
                VideoSelection selection = getItem(position);
                if (selection == null || view == null)
                    return;
                VideoViewHolder viewHolder = (VideoViewHolder) view.getTag();
                viewHolder.position = position;
                if (selectMode) {
                    viewHolder.selectButton.setVisibility(View.VISIBLE);
                    viewHolder.selectButton.setSelected(selection.selected);
                    viewHolder.thumbMark.setVisibility(View.GONE);
                } else {
                    viewHolder.selectButton.setVisibility(View.GONE);
                    viewHolder.thumbMark.setVisibility(View.VISIBLE);
                }
                AppVideo video = (AppVideo) selection.video;
                loadThumb(viewHolder.thumbImage, video.filePath);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
