/*
 * Lists the available subtitle fonts. Each FontNode is shown in its own typeface, loaded through
 * FontCache, and labelled by its file name. The node's isDefault flag serves as the selection
 * mark: setSelectedPosition sets it on one node and clears the rest, and each bind shows it on the
 * image view. Taps report the bound index to the TypefaceClickListener.
 */
package com.fennomex.ui2_0.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.common.FontCache;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.view.recycler.DragSwipeAdapter;
import com.fennomex.ui2_0.adapter.node.FontNode;

public class SubtitleTypefaceAdapter extends DragSwipeAdapter<FontNode> {

    private TypefaceClickListener listener = null;

    public SubtitleTypefaceAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.adapter_subtitle_typeface_item_layout, viewGroup, false);
        return new TypefaceViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder != null && viewHolder instanceof TypefaceViewHolder) {
            TypefaceViewHolder holder = (TypefaceViewHolder) viewHolder;
            FontNode node = getItem(i);
            holder.position = i;
            // Binding stores the resolved typeface on the node, so node.typeface holds the font
            // only after the row has been bound. It is null when FontCache returns none.
            Typeface typeface = FontCache.getInstance(context.getAssets()).getTypeface(node.fontName);
            node.typeface = typeface;
            if (typeface != null)
                holder.textView.setTypeface(typeface);
            holder.textView.setText(FormatUtils.fileName(node.fontName));
            // The Default entry replaces the file-name label with the plain word. node.fontName is
            // dereferenced here, so it must not be null.
            if (node.fontName.equals("Default"))
                holder.textView.setText("Default");
            holder.imageView.setSelected(node.isDefault);
        }
    }

    @Override
    protected void onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder holder) {

    }

    public void setListener(TypefaceClickListener listener) {
        this.listener = listener;
    }

    /**
     * isDefault is used as the selection flag. Every other node that has it is cleared and
     * refreshed, and the chosen node is set. An index outside the list only clears.
     */
    public void setSelectedPosition(int selectedPosition) {
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).isDefault && i != selectedPosition) {
                items.get(i).isDefault = false;
                refreshItem(i);
            }
            if (i == selectedPosition) {
                items.get(i).isDefault = true;
                refreshItem(selectedPosition);
            }
        }
    }

    class TypefaceViewHolder extends RecyclerView.ViewHolder {

        public int position;
        public ImageView imageView;
        public TextView textView;

        public TypefaceViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.adapter_subtitle_typeface_image_view);
            textView = (TextView) itemView.findViewById(R.id.adapter_subtitle_typeface_text_view);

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

    public interface TypefaceClickListener {
        void onItemClick(int position);
    }
}
