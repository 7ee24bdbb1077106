/*
 * Shows ClipNode items in a drag-and-swipe RecyclerView. Each clip gets a rounded thumbnail, a
 * duration label, a type mark and a transition button, and a node with trackType 2 is drawn as an
 * add tile. Taps, long clicks, transition taps and deletions reach one OnItemClickListener, using
 * the position stored in each holder at bind time. A drag runs through onItemMove, which refuses
 * the last slot and records the first and latest slots, then through finishDrag, which leaves edit
 * mode and redraws the shifted rows. setItemFlag keeps at most one node selected or locked.
 */
package com.fennomex.ui2_0.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.tools.tools.AsyncLoaderImageView;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.view.recycler.DragSwipeAdapter;
import com.fennomex.ui2_0.adapter.image.ImageLoadTask;
import com.fennomex.ui2_0.adapter.node.ClipNode;
import com.fennomex.ui2_0.bean.ClipVideo;

public class VideoSourceAdapter extends DragSwipeAdapter<ClipNode> {

    /**
     * Set by setEditMode; while it is true, transition buttons are hidden, and finishDrag turns it
     * off.
     */
    private boolean editMode = false;
    /**
     * When true, the add tile and every transition button are gone from bound rows.
     */
    private boolean hideAddButton = false;
    private OnItemClickListener onItemListener;
    /**
     * Allows a single delete per swipe: onSwipeDraw clears it after reporting, and a long click on
     * a thumbnail sets it again.
     */
    private boolean notifyEnabled = true;
    private OnItemMoveListener moveListener = null;
    /**
     * Slots of the current drag, or -1 when no drag is in progress; onItemMove fills them, and
     * finishDrag reads and resets them.
     */
    private int fromPosition = -1;
    private int toPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onDeleteClick(int position);

        void onItemLongClick(int position, VideoSourceViewHolder itemView);

        void onTransClick(int position);
    }

    public interface OnItemMoveListener {
        void onItemMove(int position1, int position2);
    }

    public class VideoSourceViewHolder extends RecyclerView.ViewHolder {
        public Button transButton;
        public AsyncLoaderImageView thumb;
        public ImageView sourceMark = null;
        private TextView durationText = null;
        private RelativeLayout deleteBg = null;
        /**
         * Adapter position, written by onBindItemViewHolder and read by every listener of this
         * holder.
         */
        public int position;

        public VideoSourceViewHolder(View view) {
            super(view);
            transButton = (Button) view.findViewById(R.id.adapter_video_source_item_trans_button);
            thumb = (AsyncLoaderImageView) view.findViewById(R.id.adapter_video_source_item_image_view);
            sourceMark = (ImageView) view.findViewById(R.id.adapter_video_source_item_source_mark_image_view);
            durationText = (TextView) view.findViewById(R.id.adapter_video_source_item_dur_text_view);
            deleteBg = (RelativeLayout) view.findViewById(R.id.adapter_video_souce_item_delete_bg_layout);
            deleteBg.setSelected(false);
            thumb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (onItemListener != null) {
                        onItemListener.onItemClick(position);
                    }
                }
            });
            thumb.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    if (onItemListener != null) {
                        onItemListener.onItemLongClick(position, VideoSourceViewHolder.this);
                        notifyEnabled = true;
                    }
                    // Returning false leaves the long click unconsumed, so other handlers of the
                    // gesture still receive it.
                    return false;
                }
            });
            transButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (onItemListener != null) {
                        onItemListener.onTransClick(position);
                    }
                }
            });
        }
    }

    public VideoSourceAdapter(RecyclerView listView) {
        super(listView);
    }

    /**
     * Grows the view from nothing to full size about its centre in 300 ms.
     */
    private void showWithScaleAnim(final View view) {
        view.setVisibility(View.VISIBLE);
        ScaleAnimation showScaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        showScaleAnim.setDuration(300);
        view.clearAnimation();
        view.startAnimation(showScaleAnim);
    }

    private void loadThumb(AsyncLoaderImageView imageView, String path, int time) {
        // Thumbnails are requested at 300 by 300 pixels, with the frame time and the dp_5
        // dimension passed to ImageLoadTask.
        imageView.setAsyncImage(
                new ImageLoadTask(imageView, 300, 300, time, context.getResources().getDimension(R.dimen.dp_5)), path);
    }

    private void hideWithScaleAnim(final View view) {
        // Shrinks the view to nothing about its centre in 300 ms and ends INVISIBLE, so the row
        // keeps its layout space.
        ScaleAnimation hideScaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        hideScaleAnim.setDuration(300);
        hideScaleAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.clearAnimation();
        view.startAnimation(hideScaleAnim);
        // The view is forced visible after the animation starts, so the shrink is drawn even on a
        // view that was hidden.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_video_source_item_layout, viewGroup,
                false);
        VideoSourceViewHolder holder = new VideoSourceViewHolder(itemView);
        // Tagging the view with its holder lets setEditMode find holders from the RecyclerView's
        // child views.
        itemView.setTag(holder);
        return holder;
    }

    // Dragging an item beyond half its height marks it for deletion; releasing it there deletes it once.
    @Override
    public void onSwipeDraw(float dx, float dy, RecyclerView.ViewHolder viewHolder, boolean isCurrentlyActive) {
        if (viewHolder instanceof VideoSourceViewHolder) {
            VideoSourceViewHolder holder = (VideoSourceViewHolder) viewHolder;
            // For example, a 200-pixel row turns red once the vertical offset passes 100 pixels in
            // either direction.
            if (Math.abs(dy) > (holder.itemView.getHeight() / 2)) {
                holder.deleteBg.setBackgroundResource(R.drawable.rect_alpha_red);
                if (!isCurrentlyActive && onItemListener != null && notifyEnabled == true) {
                    onItemListener.onDeleteClick(holder.position);
                    notifyEnabled = false;
                }
            } else {
                holder.deleteBg.setBackground(null);
            }
        }
    }

    public void setItemFlag(int index, int flag) {
        // Flag 0 makes the node at index the only selected one; any other flag makes it the only
        // locked one. In both cases every flag that was set is cleared, and only rows that lose a
        // flag are passed to refreshItem inside the loop. An index at or past the end changes
        // nothing.
        if (index < items.size()) {
            if (flag == 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected) {
                        items.get(i).isSelected = false;
                        refreshItem(i);
                    }
                    if (items.get(i).isLocked) {
                        items.get(i).isLocked = false;
                        refreshItem(i);
                    }
                    items.get(i).isSelected = false;
                    if (index == i) {
                        items.get(i).isSelected = true;
                    }
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isLocked) {
                        items.get(i).isLocked = false;
                        refreshItem(i);
                    }
                    if (items.get(i).isSelected) {
                        items.get(i).isSelected = false;
                        refreshItem(i);
                    }
                    items.get(i).isLocked = false;
                    if (index == i) {
                        items.get(i).isLocked = true;
                    }
                }
            }
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder viewHolder) {
        // The last slot belongs to the add tile, so a move into it is ignored and the tile stays
        // at the end.
        if (toPosition != items.size() - 1) {
            // The drag's first slot and its latest are remembered so finishDrag can redraw the
            // slots between them, which the steps of the drag have shifted.
            if (this.fromPosition == -1)
                this.fromPosition = fromPosition;
            this.toPosition = toPosition;
            super.onItemMove(fromPosition, toPosition, viewHolder);
            // The listener is told of the same pair after the base class has applied the move.
            if (moveListener != null) {
                moveListener.onItemMove(fromPosition, toPosition);
            }
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        if (viewHolder != null && viewHolder instanceof VideoSourceViewHolder) {
            ClipNode node = getItem(index);
            if (node != null) {
                VideoSourceViewHolder holder = (VideoSourceViewHolder) viewHolder;
                holder.position = index;
                // Visibilities are reset first because a reused holder may still carry those of an
                // add tile or a hidden row.
                holder.itemView.setVisibility(View.VISIBLE);
                holder.sourceMark.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.transButton.setVisibility(View.VISIBLE);

                // trackType 2 marks the add tile: it shows the add icon with no bitmap, duration,
                // mark or transition button, and is gone entirely when hideAddButton is set.
                if (node.trackType == 2) {
                    holder.thumb.setBackgroundResource(R.drawable.xpro_add_icon_selector);
                    holder.thumb.setImageBitmap(null);
                    holder.durationText.setVisibility(View.GONE);
                    holder.sourceMark.setVisibility(View.GONE);
                    holder.transButton.setVisibility(View.INVISIBLE);

                    if (hideAddButton) {
                        holder.itemView.setVisibility(View.GONE);
                    }
                } else {
                    holder.thumb.setBackgroundResource(R.drawable.album_rect_border_selector);
                    if (node.clipVideo.clipType == ClipVideo.CLIP_TYPE_IMAGE) {
                        holder.sourceMark.setBackgroundResource(R.drawable.image_mark);
                    } else if (node.clipVideo.clipType == ClipVideo.CLIP_TYPE_VIDEO) {
                        holder.sourceMark.setBackgroundResource(R.drawable.dv_video_bg_white);
                    }

                    // Duration times the trimmed fraction, divided by 1000. For example, duration
                    // 8000, begin 0.25 and end 0.75 give 4 before formatting.
                    holder.durationText.setText(FormatUtils.formatDuration((int) (node.clipVideo.duration * (node.clipVideo.end - node.clipVideo.begin) / 1000.0f)));
                    if (node.isLocked) {
                        holder.transButton.setBackgroundResource(R.mipmap.xpro_trans_click);
                    } else {
                        holder.transButton.setBackgroundResource(R.mipmap.xpro_trans_normal);
                    }
                    holder.thumb.setSelected(node.isSelected);
                    // A transferID other than -1 draws the transition button as selected.
                    if (node.clipVideo.transferID != -1) {
                        holder.transButton.setSelected(true);
                    } else {
                        holder.transButton.setSelected(false);
                    }
                    // The thumbnail frame time is begin times duration, the same rule the local
                    // video grid uses.
                    loadThumb(holder.thumb, node.clipVideo.filePath, (int) (node.clipVideo.begin * node.clipVideo.duration));

                    if (editMode) {
                        holder.transButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.transButton.setVisibility(View.VISIBLE);
                    }

                    // This check runs after the edit-mode check, so its visibility is the one that
                    // stays.
                    if (hideAddButton) {
                        holder.transButton.setVisibility(View.GONE);
                    } else {
                        holder.transButton.setVisibility(View.VISIBLE);
                        holder.itemView.setVisibility(View.VISIBLE);
                    }
                }

                // The first row never shows a transition button, whatever the checks above set.
                if (index == 0) {
                    holder.transButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setOnItemListener(OnItemClickListener listener) {
        onItemListener = listener;
    }

    public void setHideAddButton(boolean flag) {
        hideAddButton = flag;
    }

    @Override
    protected void onItemCleared(int position, int size, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof VideoSourceViewHolder) {
            VideoSourceViewHolder holder = (VideoSourceViewHolder) viewHolder;
            if (holder.transButton.getVisibility() == View.VISIBLE) {
                holder.transButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Animates the transition buttons of rows on screen, hiding them for edit mode and showing
     * them when it ends. The first row and the last row, where the add tile sits, are skipped, and
     * the first row's button is kept GONE.
     */
    public void setEditMode(boolean flag) {
        editMode = flag;
        int visibleCount = listView.getChildCount();
        for (int index = 0; index < visibleCount; index++) {
            Object tag = listView.getChildAt(index).getTag();
            if (tag != null && tag instanceof VideoSourceViewHolder) {
                VideoSourceViewHolder holder = (VideoSourceViewHolder) tag;
                if (holder.position != 0 && holder.position != items.size() - 1) {
                    if (flag) {
                        hideWithScaleAnim(holder.transButton);
                    } else {
                        showWithScaleAnim(holder.transButton);
                    }
                }
                if (holder.position == 0) {
                    holder.transButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Removes the first trackType 2 node and appends it; nothing happens when there is none. No
     * adapter notification is sent here.
     */
    public void moveAddItemToEnd() {
        ClipNode node = null;
        for (int index = 0; index < items.size(); index++) {
            if (items.get(index).trackType == 2) {
                node = items.remove(index);
                break;
            }
        }
        if (node != null) {
            items.add(node);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isAddButtonHidden() {
        return hideAddButton;
    }

    /**
     * Returns the index of the first selected node, or -1 when none is selected.
     */
    public int findSelectedPosition() {
        int position = -1;
        for (int index = 0; index < items.size(); index++) {
            if (items.get(index).isSelected) {
                position = index;
                break;
            }
        }
        return position;
    }

    public void finishDrag() {
        setEditMode(false);
        // Equal slots need no redraw; this includes -1 and -1 when no move happened.
        if (fromPosition != toPosition) {
            // The first row is drawn without a transition button, so a drag to or from slot 0
            // falls back to refreshAll.
            if (fromPosition == 0 || toPosition == 0) {
                refreshAll();
            } else {
                // Otherwise the span between the two slots is redrawn; for example, a move from 2
                // to 5 changes 4 rows starting at 2.
                notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1);
            }
        }
        fromPosition = -1;
        toPosition = -1;
    }
}
