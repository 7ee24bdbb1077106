/*
 * Binds ClipEntry items into square grid cells, each with an async thumbnail, a delete button, an
 * edit mark and a selection button. Each cell's holder is stored as the view's tag and carries the
 * bound position, which its click, long-click and delete listeners report to one
 * OnLocalItemClickListener. An entry with checked set is drawn as a plus tile with no controls.
 * Edit mode swaps the mark for the selection button; setEditMode, refreshItem, refreshItemView and
 * selectAll update only rows on screen, while bindView applies the mode to rows bound later.
 */
package com.fennomex.ui2_0.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.fennomex.common.StorageManager;
import com.fennomex.tools.adapter.ListItemAdapter;
import com.fennomex.tools.tools.AsyncLoaderImageView;
import com.fennomex.tools.tools.ResourceBitmapTask;
import com.fennomex.tools.tools.VideoThumbnailTask;
import com.fennomex.ui2_0.bean.ClipEntry;
import com.fennomex.ui2_0.bean.ClipVideo;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoAdapter extends ListItemAdapter<ClipEntry> {
    /**
     * Read by bindView and the refresh methods: true shows selection buttons and hides edit marks.
     */
    private boolean editMode = false;
    /**
     * Cell edge in pixels. resizeItem recomputes it on every bind, and it also serves as the
     * thumbnail decode size.
     */
    private int itemSize = -1;
    private int defaultSize = -1;
    private int itemSpacing = 0;
    private int columnCount = 2;
    private OnLocalItemClickListener itemListener = null;

    public interface OnLocalItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);

        void onDeleteClick(int position);
    }

    /**
     * One holder per inflated cell. The listeners read position when clicked, not when created, so
     * every bind must set position or a reused cell would report its earlier row.
     */
    private class LocalVideoViewHolder {
        public AsyncLoaderImageView thumb = null;
        public ImageView selectedButton = null;
        public ImageView markImage = null;
        public RelativeLayout deleteButton = null;
        public int position;
        public View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
            }
        };
        public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(position);
                }
                // Returning true consumes the long click, so a plain click does not follow it.
                return true;
            }
        };

        public View.OnClickListener deleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onDeleteClick(position);
                }
            }
        };

    }

    public LocalVideoAdapter(Context context, AbsListView listView) {
        super(context, listView);
        itemSpacing = (int) context.getResources().getDimension(R.dimen.dp_4);
        // Column width minus three spacings. For example, a 1080-pixel-wide screen, 2 columns and
        // a 12-pixel spacing give 540 - 36 = 504 pixels.
        itemSize = context.getResources().getDisplayMetrics().widthPixels / columnCount - itemSpacing * 3;
        defaultSize = itemSize;
    }

    // Square item sized to fit the current column count.
    private void resizeItem(View itemView) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Recomputed on each call, so a change made through setColumnCount takes effect on the
        // next bind or refresh.
        itemSize = context.getResources().getDisplayMetrics().widthPixels / columnCount - itemSpacing * 3;
        params.width = itemSize;
        params.height = params.width;
        itemView.setLayoutParams(params);
    }

    private void loadLocalThumb(AsyncLoaderImageView imageView, String path, int time) {
        // Paths that StorageManager reports through hasAsset get a video frame at the given time.
        // Any other path is loaded as an image, and time is not used.
        if (StorageManager.getInstance().hasAsset(path)) {
            imageView.setAsyncImage(new VideoThumbnailTask(imageView, itemSize, itemSize, time), path);
        } else {
            imageView.setAsyncImage(new AsyncLoaderImageView.LocalImageLoadTask(imageView, itemSize, itemSize), path);
        }
    }

    private void showSlideIn(View view) {
        view.clearAnimation();
        // The view starts one parent width to the left and slides to its own place in 300 ms.
        TranslateAnimation showAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        showAnim.setDuration(300);
        view.startAnimation(showAnim);
        view.setVisibility(View.VISIBLE);
    }

    private void showScaleIn(View view) {
        view.clearAnimation();
        // The cell grows from 80% to full size about its centre over 500 ms.
        Animation showAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        showAnim.setDuration(500);
        view.startAnimation(showAnim);
    }

    @Override
    protected View createView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_local_video_layout, parent, false);
        LocalVideoViewHolder holder = new LocalVideoViewHolder();
        holder.thumb = (AsyncLoaderImageView) itemView.findViewById(R.id.adapter_local_video_thumb_imageview);
        holder.selectedButton = (ImageView) itemView.findViewById(R.id.adapter_local_video_selected_button);
        holder.thumb.setOnClickListener(holder.clickListener);
        holder.thumb.setOnLongClickListener(holder.longClickListener);
        holder.markImage = (ImageView) itemView.findViewById(R.id.adapter_local_video_thumb_mark_imageview);
        holder.markImage.setImageDrawable(context.getResources().getDrawable(R.drawable.edit_mark_bg));
        holder.deleteButton = (RelativeLayout) itemView.findViewById(R.id.adapter_local_video_delete_button);
        View shareButton = itemView.findViewById(R.id.adapter_local_video_share_button);
        // The share button is hidden for every cell in this list.
        shareButton.setVisibility(View.GONE);
        holder.deleteButton.setOnClickListener(holder.deleteClickListener);
        // The holder is kept as the tag so bindView and the refresh methods can reach the child
        // views without new lookups.
        itemView.setTag(holder);
        return itemView;
    }

    public void setColumnCount(int count) {
        columnCount = count;
    }

    @Override
    protected void bindView(View itemView, int position) {
        ClipEntry item = getItem(position);
        if (item != null && itemView != null) {
            LocalVideoViewHolder holder = (LocalVideoViewHolder) itemView.getTag();
            resizeItem(itemView);
            holder.position = position;
            // A black placeholder replaces whatever a reused cell last showed, until the async
            // load completes.
            holder.thumb.setImageDrawable(new ColorDrawable(Color.BLACK));
            // A checked entry is the add tile: a plus drawable on a grey background, with the
            // mark, selection and delete controls hidden.
            if (item.checked) {
                holder.thumb.setBackgroundColor(0xFF3B3B3B);
                holder.thumb.setAsyncImage(new ResourceBitmapTask(holder.thumb, context),
                        String.valueOf(R.drawable.plus_bg));
                holder.markImage.setVisibility(View.GONE);
                holder.selectedButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                showScaleIn(itemView);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
                if (item.entry != null && item.entry.clipVideo != null) {
                    ClipVideo clipVideo = item.entry.clipVideo;

                    if (editMode) {
                        showSlideIn(holder.selectedButton);
                        holder.selectedButton.setSelected(item.selected);
                        holder.markImage.setVisibility(View.GONE);
                    } else {
                        holder.selectedButton.setVisibility(View.GONE);
                        holder.markImage.setVisibility(View.VISIBLE);
                    }

                    // The frame time is begin times duration; for example, begin 0.25 and duration
                    // 8000 give 2000.
                    loadLocalThumb(holder.thumb, clipVideo.filePath, (int) (clipVideo.begin * clipVideo.duration));
                    // There is no scale-in in edit mode, where the selection button slides in
                    // instead.
                    if (!editMode) {
                        showScaleIn(itemView);
                    }
                }
            }
        }
    }

    public void setOnItemClickListener(OnLocalItemClickListener listener) {
        itemListener = listener;
    }

    public void setEditMode(boolean flag) {
        // The loop runs only on a real change, so repeated calls with the same flag do nothing.
        if (editMode != flag) {
            editMode = flag;
            int visibility = editMode == true ? View.VISIBLE : View.GONE;
            int firstVisibleIndex = listView.getFirstVisiblePosition();
            int lastVisibleIndex = listView.getLastVisiblePosition();
            // The child index is the position minus the first visible position. Rows off screen
            // take the mode from bindView when they are bound again.
            for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                View itemView = listView.getChildAt(index - firstVisibleIndex);
                LocalVideoViewHolder holder = (LocalVideoViewHolder) itemView.getTag();
                holder.selectedButton.setVisibility(visibility);
                if (editMode) {
                    holder.markImage.setVisibility(View.GONE);
                } else {
                    holder.markImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Updates selection and mark state for one row without reloading its thumbnail. Positions
     * outside the item range, and rows not on screen (where getChildAt returns null), are left
     * alone.
     */
    public void refreshItem(int position) {
        try {
            if (position < 0 || position >= getCount()) {
                return;
            }
            int headerViewsCount = 0;
            if (listView instanceof ListView) {
                headerViewsCount = ((ListView) listView).getHeaderViewsCount();
            }
            int firstVisibleIndex = listView.getFirstVisiblePosition();
            // Header views come before the items among the children. For example, one header,
            // position 7 and first visible 5 give child 3.
            View itemView = listView.getChildAt(headerViewsCount + position - firstVisibleIndex);
            if (itemView != null) {
                resizeItem(itemView);
                ClipEntry item = getItem(position);
                if (item != null && itemView != null) {
                    LocalVideoViewHolder holder = (LocalVideoViewHolder) itemView.getTag();
                    holder.position = position;
                    if (editMode) {
                        holder.selectedButton.setVisibility(View.VISIBLE);
                        holder.selectedButton.setSelected(item.selected);
                        holder.markImage.setVisibility(View.GONE);
                    } else {
                        holder.selectedButton.setVisibility(View.GONE);
                        holder.markImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception raised while updating the row is printed, and the call returns.
            e.printStackTrace();
        }
    }

    public void selectAll(boolean flag) {
        // Marks every clip item (never the add tile), then updates only the rows on screen.
        for (ClipEntry item : items) {
            item.selected = flag && !item.checked;
        }

        int firstVisibleIndex = listView.getFirstVisiblePosition();
        int lastVisibleIndex = listView.getLastVisiblePosition();
        // Only visible rows get the new selected state here; other rows pick up item.selected on
        // their next bind.
        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
            View itemView = listView.getChildAt(index - firstVisibleIndex);
            LocalVideoViewHolder holder = (LocalVideoViewHolder) itemView.getTag();

            holder.selectedButton.setSelected(flag);
        }
    }

    @Override
    public void refreshItemView(int itemIndex) {
        try {
            if (itemIndex < 0 || itemIndex >= getCount()) {
                return;
            }
            int headerViewsCount = 0;
            if (listView instanceof ListView) {
                headerViewsCount = ((ListView) listView).getHeaderViewsCount();
            }
            int firstVisibleIndex = listView.getFirstVisiblePosition();
            View itemView = listView.getChildAt(headerViewsCount + itemIndex - firstVisibleIndex);
            if (itemView != null) {
                ClipEntry item = getItem(itemIndex);
                if (item != null && itemView != null) {
                    if (item.entry != null && item.entry.clipVideo != null) {
                        ClipVideo clipVideo = item.entry.clipVideo;
                        LocalVideoViewHolder holder = (LocalVideoViewHolder) itemView.getTag();
                        holder.thumb.setImageDrawable(new ColorDrawable(Color.BLACK));
                        holder.position = itemIndex;
                        if (editMode) {
                            holder.selectedButton.setVisibility(View.VISIBLE);
                            holder.selectedButton.setSelected(item.selected);
                            holder.markImage.setVisibility(View.GONE);
                        } else {
                            holder.selectedButton.setVisibility(View.GONE);
                            holder.markImage.setVisibility(View.VISIBLE);
                        }

                        loadLocalThumb(holder.thumb, clipVideo.filePath, (int) (clipVideo.begin * clipVideo.duration));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the entries with selected set into a new list, in item order; the list is empty
     * when none are selected.
     */
    public List<ClipEntry> getSelectedItems() {
        List<ClipEntry> selectedList = new ArrayList<ClipEntry>();

        for (ClipEntry item : items) {
            if (item.selected) {
                selectedList.add(item);
            }
        }
        return selectedList;
    }
}
