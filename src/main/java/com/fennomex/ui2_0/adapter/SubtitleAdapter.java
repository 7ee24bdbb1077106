/*
 * Lists subtitle entries in a drag-and-swipe list. The add-button node is drawn as an icon, and
 * each subtitle is drawn in its own text, color and font from FontCache, with the selected one
 * bordered. Taps on index 0 go to onAddClick and taps elsewhere go to onItemClick. Long presses on
 * other indices go to onItemLongClick and re-arm canShowDeleteHint. While a row is swiped,
 * onSwipeDraw paints it red past half its height and reports onSwipeDelete once after release.
 */
package com.fennomex.ui2_0.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.common.FontCache;
import com.fennomex.tools.view.recycler.DragSwipeAdapter;
import com.fennomex.ui2_0.adapter.node.SubtitleNode;

public class SubtitleAdapter extends DragSwipeAdapter<SubtitleNode> {

    /**
     * Gate that limits onSwipeDelete to one report per swipe. It is cleared after reporting and
     * set again by a long press on a non-add item.
     */
    private boolean canShowDeleteHint = true;
    private SubtitleActionListener listener = null;

    public SubtitleAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_subtitle_item_layout, viewGroup, false);
        return new SubtitleViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SubtitleViewHolder) {
            SubtitleViewHolder holder = (SubtitleViewHolder) viewHolder;
            holder.position = i;
            SubtitleNode node = getItem(i);
            if (node != null) {
                holder.deleteBgLayout.setBackground(null);;
                // The delete background and font are reset first, so a recycled holder does not
                // keep the previous row's red tint or typeface when this node has no font name or
                // its font fails to load.
                holder.textView.setTypeface(Typeface.DEFAULT);
                if (node.nodeType == SubtitleNode.NODE_TYPE_ADD_BUTTON) {
                    holder.borderView.setBackgroundResource(R.drawable.xpro_add_icon_selector);
                    holder.textView.setText("");
                } else {
                    holder.borderView.setBackgroundResource(R.drawable.album_rect_border_selector2);
                    if (node.subtitle.typefaceName != null) {
                        // Fonts are looked up by name through the shared FontCache on the app's
                        // assets. A null result keeps the default typeface set above.
                        Typeface typeface = FontCache.getInstance(context.getAssets()).getTypeface(node.subtitle.typefaceName);
                        if (typeface != null)
                            holder.textView.setTypeface(typeface);
                    }

                    holder.textView.setText(node.subtitle.subtitle);
                    holder.textView.setTextColor(node.subtitle.color);
                    holder.borderView.setSelected(node.isSelected);
                }
            }
        }
    }

    @Override
    public void onSwipeDraw(float dX, float dY, RecyclerView.ViewHolder viewHolder, boolean isCurrentlyActive) {
        if (viewHolder instanceof SubtitleViewHolder) {
            SubtitleViewHolder holder = (SubtitleViewHolder)viewHolder;
            // dragged past half the item height: mark for deletion
            if (Math.abs(dY) > holder.itemView.getHeight() / 2) {
                holder.deleteBgLayout.setBackgroundResource(R.drawable.rect_alpha_red);
                // Reported once per release. Clearing the gate stops later frames of the same
                // swipe from reporting again until a long press sets it back.
                if (!isCurrentlyActive && listener != null && canShowDeleteHint) {
                    listener.onSwipeDelete(holder.position);
                    canShowDeleteHint = false;
                }
            } else {
                holder.deleteBgLayout.setBackground(null);
            }
        }
    }

    @Override
    protected void onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder holder) {

    }

    public void setListener(SubtitleActionListener listener) {
        this.listener = listener;
    }

    /**
     * There is no negative branch here: -1 matches no index, so it only clears the current
     * selection. Each changed node is redrawn through notifyItemChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).isSelected && i != selectedPosition) {
                items.get(i).isSelected = false;
                notifyItemChanged(i);
            }
            if (i == selectedPosition) {
                items.get(i).isSelected = true;
                notifyItemChanged(selectedPosition);
            }
        }
    }

    public class SubtitleViewHolder extends RecyclerView.ViewHolder {

        public int position;
        public ImageView borderView = null;
        public TextView textView = null;
        public RelativeLayout deleteBgLayout = null;

        public SubtitleViewHolder(View itemView) {
            super(itemView);
            borderView = (ImageView) itemView.findViewById(R.id.adapter_subtitle_border_imageview);
            textView = (TextView) itemView.findViewById(R.id.adapter_subtitle_textview);
            deleteBgLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_subtitle_item_delete_bg_layout);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // For clicks, index 0 is the add slot regardless of its node type.
                        if (position == 0) {
                            listener.onAddClick();
                        } else {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (position != 0 && listener != null) {
                        listener.onItemLongClick(position, SubtitleViewHolder.this);
                        // Re-arms the swipe-delete gate so the next released swipe past half
                        // height can report once.
                        canShowDeleteHint = true;
                    }
                    return false;
                }
            });

            // The tag maps the item view back to this holder for code that holds only the view.
            itemView.setTag(this);
        }
    }

    public interface SubtitleActionListener {
        void onAddClick();
        void onItemClick(int position);
        void onItemLongClick(int position, SubtitleViewHolder holder);
        void onSwipeDelete(int position);
    }
}
