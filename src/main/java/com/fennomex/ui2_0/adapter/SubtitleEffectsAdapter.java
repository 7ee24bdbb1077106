/*
 * Shows subtitle animation samples in a list. Each TextNode is previewed in an HTextView that
 * animates the node's text with the AnimType its nodeType selects. A tap reports the item's bound
 * index to the EffectClickListener. setSelectedPosition keeps one node's image marked selected and
 * redraws the changed rows through the inherited refreshItem.
 */
package com.fennomex.ui2_0.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvetec.xpro.R;
import com.fennomex.tools.htextview.AnimType;
import com.fennomex.tools.htextview.HTextView;
import com.fennomex.tools.view.recycler.DragSwipeAdapter;
import com.fennomex.ui2_0.adapter.node.TextNode;

public class SubtitleEffectsAdapter extends DragSwipeAdapter<TextNode> {

    private EffectClickListener listener = null;

    public SubtitleEffectsAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_subtitle_effects_item_layout, viewGroup, false);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder != null && viewHolder instanceof EffectViewHolder) {
            EffectViewHolder holder = (EffectViewHolder) viewHolder;
            TextNode node = getItem(i);
            // Index kept for the click listener.
            holder.position = i;
            // nodeType is used as an ordinal into AnimType.values(), so 0 picks the first constant
            // and 2 the third. A negative value keeps the holder's current type, and a value at or
            // past the constant count would throw.
            if (node.nodeType >= 0) {
                AnimType[] values = AnimType.values();
                AnimType animType = values[node.nodeType];
                holder.textView.setAnimateType(animType);
            }
            // Setting the text and then calling animateText makes the preview play its animation
            // on every bind.
            holder.textView.setText(node.text);
            holder.textView.animateText(node.text);
            holder.imageView.setSelected(node.isSelected);
        }
    }

    @Override
    protected void onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder holder) {

    }

    public void setListener(EffectClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears every other selected node and sets the chosen one, refreshing each changed row. An
     * out-of-range index, such as -1, only clears.
     */
    public void setSelectedPosition(int selectedPosition) {
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).isSelected && i != selectedPosition) {
                items.get(i).isSelected = false;
                refreshItem(i);
            }
            if (i == selectedPosition) {
                items.get(i).isSelected = true;
                refreshItem(selectedPosition);
            }
        }
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        public int position;
        public ImageView imageView;
        public HTextView textView;

        public EffectViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.adapter_subtitle_effects_image_view);
            textView = (HTextView) itemView.findViewById(R.id.adapter_subtitle_effects_h_text_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    public interface EffectClickListener {
        void onItemClick(int position);
    }
}
