/*
 * Feeds a RecyclerView with scene theme thumbnails held as BeautifyThemeNode entries, and
 * setSelectedPosition leaves only the chosen index marked selected. Callers fill the list through
 * setItems. Each bind center-crops the theme image to 300 by 300 and rounds its corners before
 * showing it, and uses a placeholder drawable when the theme has no image. Taps go from the view
 * holder to the registered SceneItemClickListener, carrying the index stored at the last bind.
 */
package com.fennomex.ui2_0.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.ui2_0.adapter.node.BeautifyThemeNode;

import java.util.ArrayList;
import java.util.List;

public class SceneListAdapter extends RecyclerView.Adapter {

    private Context context = null;
    /**
     * Owned list that setItems copies into. getItems returns this same list, so a caller that
     * changes it changes what the adapter shows.
     */
    private List<BeautifyThemeNode> nodes = null;
    private boolean isEditing = false;
    private SceneItemClickListener listener = null;

    public SceneListAdapter(Context context) {
        this.context = context;
        this.nodes = new ArrayList<>();
    }

    public BeautifyThemeNode getItem(int position) {
        return nodes.get(position);
    }

    public List<BeautifyThemeNode> getItems() {
        return nodes;
    }

    public void setOnItemClickListener(SceneItemClickListener l) {
        this.listener = l;
    }

    /**
     * A null argument leaves the current items untouched. Otherwise the list is replaced by a copy
     * of the argument, and no notify call is made here.
     */
    public void setItems(List<BeautifyThemeNode> items) {
        if (items != null) {
            this.nodes.clear();
            this.nodes.addAll(items);
        }
    }

    public void clear() {
        if (nodes != null) {
            nodes.clear();
        }
    }

    /**
     * Single selection: each selected node other than position is cleared, and the node at
     * position is set, each change redrawn with its own notifyItemChanged. For example, with node
     * 1 selected, setSelectedPosition(3) clears and redraws 1, then sets and redraws 3. An index
     * outside the list, such as -1, only clears.
     */
    public void setSelectedPosition(int position) {
        for (int i=0; i<nodes.size(); i++) {
            if (nodes.get(i).isSelected && i != position) {
                nodes.get(i).isSelected = false;
                notifyItemChanged(i);
            }
            if (i == position) {
                nodes.get(i).isSelected = true;
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Returns the first selected index, or -1 when nothing is selected or the list is empty.
     */
    public int getSelectedPosition() {
        for (int i=0; i<nodes.size(); i++) {
            if (nodes.get(i).isSelected)
                return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SceneViewHolder) {
            BeautifyThemeNode node = nodes.get(i);
            SceneViewHolder holder = (SceneViewHolder) viewHolder;

            // Stored so the click listener can report which item this holder last showed.
            holder.position = i;
            if (node.theme.getImage() != null) {
                Bitmap transBitmap = ImageUtils.centerCrop(node.theme.getImage(), 300, 300);
                transBitmap = ImageUtils.toRoundedCorners(transBitmap,
                        context.getResources().getDimension(R.dimen.dp_10));
                holder.imageView.setImageBitmap(transBitmap);
            } else {
                // Theme without an image: the placeholder drawable goes through the same crop and
                // corner rounding, so both cases render at the same size and shape.
                Bitmap transBitmap = ImageUtils.decodeResource(context.getResources(), R.drawable.no_use_theme);
                transBitmap = ImageUtils.centerCrop(transBitmap, 300, 300);
                transBitmap = ImageUtils.toRoundedCorners(transBitmap,
                        context.getResources().getDimension(R.dimen.dp_10));
                holder.imageView.setImageBitmap(transBitmap);
            }
            holder.titleView.setText(node.theme.getName());
            holder.imageView.setSelected(node.isSelected);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_scene_list_item_layout, viewGroup, false);
        SceneViewHolder holder = new SceneViewHolder(view);
        // The tag lets code that holds only the item view get back its holder.
        view.setTag(holder);
        return holder;
    }

    public class SceneViewHolder extends RecyclerView.ViewHolder {

        public int position;
        public ImageView imageView;
        public TextView titleView;

        public SceneViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.adapter_scene_list_item_image_view);
            titleView = (TextView) itemView.findViewById(R.id.adapter_scene_item_text_view);

            // The title is hidden here, so the name set in onBindViewHolder is not shown.
            titleView.setVisibility(View.GONE);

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

    public interface SceneItemClickListener {
        void onItemClick(int position);
    }
}
