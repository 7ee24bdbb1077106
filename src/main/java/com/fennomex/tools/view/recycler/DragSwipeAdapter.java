package com.fennomex.tools.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter over a list of items whose rows an ItemDragCallback drags: the callback
 * hands moves to onItemMove, drawing while dragged to onSwipeDraw and the release to
 * onItemCleared.
 */
public abstract class DragSwipeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context = null;
    /**
     * The list starts empty and is never replaced. The add, insert, remove and clear methods do
     * not notify the view; call refreshAll or refreshItem after them.
     */
    protected List<T> items = new ArrayList<T>();
    protected RecyclerView listView = null;

    public DragSwipeAdapter(RecyclerView listView) {
        this.listView = listView;
        this.context = listView.getContext();
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * Called on every frame while a row is dragged, with its offset.
     */
    public void onSwipeDraw(float dX, float dY, RecyclerView.ViewHolder viewHolder, boolean isCurrentlyActive) {
    }

    /**
     * Moves the dragged item from one place to the other.
     */
    protected void onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder viewHolder) {
        // Adjacent swaps shift the items in between by one place. Moving 0 to 3 in [A,B,C,D] gives
        // [B,C,D,A], which is what notifyItemMoved tells the view.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++)
                Collections.swap(items, i, i + 1);
        } else {
            for (int i = fromPosition; i > toPosition; i--)
                Collections.swap(items, i, i - 1);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Called when a dragged row is let go.
     */
    protected void onItemCleared(int position, int size, RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * Lets the ItemDragCallback, in another package, reach the protected hooks.
     */
    public void dispatchItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder viewHolder) {
        onItemMove(fromPosition, toPosition, viewHolder);
    }

    public void dispatchItemCleared(RecyclerView.ViewHolder viewHolder) {
        // The position is read at release, after all moves, so it is where the row ended up.
        onItemCleared(viewHolder.getAdapterPosition(), getItemCount(), viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateItemViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        onBindItemViewHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * null when the position is out of range
     */
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= items.size())
            return null;
        return items.get(position);
    }

    public List<T> getItems() {
        // This is the live list: changes made through it reach the adapter without any
        // notification.
        return items;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void addItems(List<T> list) {
        items.addAll(list);
    }

    public void insert(int position, T item) {
        // Unlike removeItem, an out-of-range position here throws from List.add.
        items.add(position, item);
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored.
        if (position >= 0 && position < items.size())
            items.remove(position);
    }

    public void clearItems() {
        items.clear();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }
}
