/*
 * Shows sub-audio clips in a drag-and-swipe list, with an add slot and one tile per audio node.
 * Taps, long presses and swipe deletions are reported to a SubAudioActionListener. Binding draws
 * either the add icon or a bordered tile labelled with the file name or a Record label. Swipe
 * drawing turns the row red once it passes half its height. After the finger lifts, the deletion
 * is reported a single time, and the next long press re-arms canShowDeleteHint. The inflater
 * context and the items list come from DragSwipeAdapter.
 */
package com.fennomex.ui2_0.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.view.recycler.DragSwipeAdapter;
import com.fennomex.ui2_0.adapter.node.SubAudioNode;
import com.fennomex.ui2_0.bean.SubAudio;

public class SubAudioAdapter extends DragSwipeAdapter<SubAudioNode> {

    /**
     * Gate that lets onSwipeDelete fire once per swipe. onSwipeDraw clears it after reporting, and
     * a long press on a non-add item sets it again.
     */
    private boolean canShowDeleteHint = true;
    private SubAudioActionListener listener = null;

    public SubAudioAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_subaudio_layout, viewGroup, false);
        return new SubAudioViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SubAudioNode node = getItem(i);
        if (viewHolder != null && node != null && viewHolder instanceof SubAudioViewHolder) {
            SubAudioViewHolder holder = (SubAudioViewHolder) viewHolder;

            holder.position = i;
            // Clears any red delete background that onSwipeDraw left on a recycled holder.
            holder.deleteBgLayout.setBackground(null);;

            if (node.nodeType == SubAudioNode.NODE_TYPE_ADD_NODE) {
                holder.borderView.setBackgroundResource(R.drawable.xpro_add_icon_selector);
                holder.textView.setText("");
            } else {
                holder.borderView.setBackgroundResource(R.drawable.album_rect_border_selector2);
                holder.borderView.setSelected(node.selected);

                // Plain files show their file name. A node flagged isRecord or typed
                // AUDIO_TYPE_RECORD gets a label built from its index, so index 3 shows Record3.
                if (!node.subAudio.isRecord && node.subAudio.audioType != SubAudio.AUDIO_TYPE_RECORD) {
                    holder.textView.setText(FormatUtils.fileName(node.subAudio.filePath));
                } else {
                    holder.textView.setText("Record" + i);
                }
            }
        }
    }

    @Override
    public void onSwipeDraw(float dX, float dY, RecyclerView.ViewHolder viewHolder, boolean isCurrentlyActive) {
        if (viewHolder instanceof SubAudioViewHolder) {
            SubAudioViewHolder holder = (SubAudioViewHolder)viewHolder;
            // dragged past half the item height: mark for deletion
            if (Math.abs(dY) > holder.itemView.getHeight() / 2) {
                holder.deleteBgLayout.setBackgroundResource(R.drawable.rect_alpha_red);
                // Deletion is reported only after release (isCurrentlyActive false), only to a set
                // listener, and only while the gate is open. Closing the gate stops later draw
                // frames of the same swipe from reporting again.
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

    public void setListener(SubAudioActionListener listener) {
        this.listener = listener;
    }

    /**
     * A negative index clears every selected node. Otherwise each node other than selectedPosition
     * is cleared and that one is set, each change redrawn through notifyItemChanged. An index past
     * the end only clears the others.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition < 0) {
            for (int i=0; i<items.size(); i++) {
                if (items.get(i).selected) {
                    items.get(i).selected = false;
                    notifyItemChanged(i);
                }
            }
        } else {
            for (int i=0; i<items.size(); i++) {
                if (items.get(i).selected && i != selectedPosition) {
                    items.get(i).selected = false;
                    notifyItemChanged(i);
                }
                if (i == selectedPosition) {
                    items.get(i).selected = true;
                    notifyItemChanged(i);
                }
            }
        }
    }

    public class SubAudioViewHolder extends RecyclerView.ViewHolder {

        public int position;
        public ImageView borderView = null;
        public TextView textView = null;
        public RelativeLayout deleteBgLayout = null;

        public SubAudioViewHolder(View itemView) {
            super(itemView);
            borderView = (ImageView) itemView.findViewById(R.id.adapter_subaudio_border_imageview);
            textView = (TextView) itemView.findViewById(R.id.adapter_subaudio_textview);
            deleteBgLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_subaudio_item_delete_bg_layout);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Index 0 counts as the add slot whatever its node type, so a tap there
                        // calls onAddClick instead of onItemClick.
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
                    // Long presses on the add slot are ignored. Re-arming the gate here lets the
                    // swipe that follows a long press report one deletion. Returning false leaves
                    // the event unconsumed.
                    if (position != 0 && listener != null) {
                        listener.onItemLongClick(position, SubAudioViewHolder.this);
                        canShowDeleteHint = true;
                    }
                    return false;
                }
            });
        }
    }

    public interface SubAudioActionListener {
        void onAddClick();
        void onItemClick(int position);
        void onItemLongClick(int position, SubAudioViewHolder holder);
        void onSwipeDelete(int position);
    }
}
