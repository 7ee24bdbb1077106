/*
 * Connects ItemTouchHelper to a DragSwipeAdapter. getMovementFlags allows drags in dragDirection
 * and no swipes. onMove passes each step to the adapter, and onChildDraw reports the row's offset
 * before the default drawing. clearView tells the adapter, then the optional listener, that the
 * row was released.
 */
package com.fennomex.tools.view.drag;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.fennomex.tools.view.recycler.DragSwipeAdapter;

/**
 * ItemTouchHelper callback for a DragSwipeAdapter: rows are dragged in the given directions once
 * the screen calls ItemTouchHelper.startDrag; no swipe.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    public interface Listener {
        void onDragFinished();
    }

    private final DragSwipeAdapter adapter;
    /**
     * All four directions by default, which suits grids; setDragDirection can narrow it, e.g. to
     * UP | DOWN for a vertical list.
     */
    private int dragDirection = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    private Listener listener = null;

    public ItemDragCallback(DragSwipeAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDragDirection(int direction) {
        this.dragDirection = direction;
    }

    public void setOnDragListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(dragDirection, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.dispatchItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition(), viewHolder);
        // Returning true tells ItemTouchHelper the move happened, so it keeps tracking the row
        // from the target's position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        adapter.onSwipeDraw(dX, dY, viewHolder, isCurrentlyActive);
        // The adapter sees the offset first; super then translates the row by dX and dY.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // super runs first, so the row's drag translation is reset before the adapter and the
        // listener react.
        adapter.dispatchItemCleared(viewHolder);
        if (listener != null)
            listener.onDragFinished();
    }
}
