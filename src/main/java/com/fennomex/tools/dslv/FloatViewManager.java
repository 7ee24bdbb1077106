package com.fennomex.tools.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Settings of a DragSortListView's drag (which row view is the handle, which removes the row on a
 * click, what is enabled, how fast the list scrolls at its edges) and the picture of the dragged
 * row that floats under the finger.
 */
public class FloatViewManager {
    /**
     * drag starts on the touch down on a handle
     */
    public static final int ON_DOWN = 0;
    /**
     * a click on the remove view of a row removes it
     */
    public static final int CLICK_REMOVE = 1;

    private final DragSortListView listView;
    int dragHandleId = 0;
    int clickRemoveId = 0;
    boolean removeEnabled = false;
    boolean sortEnabled = true;
    int dragInitMode = ON_DOWN;
    int removeMode = CLICK_REMOVE;
    float scrollSpeed = 1.0f;

    public FloatViewManager(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    public void setScrollSpeed(float speed) {
        scrollSpeed = speed;
    }

    /**
     * A picture of the row at the given list position, or null when it is not on screen.
     */
    Bitmap createFloatBitmap(int position) {
        // getChildAt counts only the rows now on screen, so the list position is shifted by the
        // first visible position. A position that is off screen gives null.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        // A row that has not been laid out yet has zero size, and Bitmap.createBitmap throws on a
        // zero width or height.
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0)
            return null;
        // ARGB_8888 keeps the transparent parts of the row, so they stay see-through in the
        // floating picture.
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        return bitmap;
    }
}
