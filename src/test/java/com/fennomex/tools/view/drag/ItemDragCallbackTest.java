/*
 * Checks a drag callback bound to the clip strip adapter. It should allow only horizontal moves
 * and leave long-press dragging off. It should move a dragged clip to the target position while
 * the trailing add tile, trackType 2, stays last, and tell its listener when a drag ends. A
 * horizontal RecyclerView is laid out by hand so a view holder exists for every position.
 */
package com.fennomex.tools.view.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.fennomex.ui2_0.adapter.VideoSourceAdapter;
import com.fennomex.ui2_0.adapter.node.ClipNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemDragCallbackTest {

    /**
     * Builds a clip node with the given path and trackType; the other clip fields get fixed values
     * so every node looks like a complete clip.
     */
    private static ClipNode clip(String path, int trackType) {
        ClipNode node = new ClipNode();
        node.clipVideo.filePath = path;
        node.clipVideo.clipType = 1;
        node.clipVideo.duration = 5000;
        node.trackType = trackType;
        return node;
    }

    /**
     * Reads the adapter's current order back as file paths so a move can be compared as a plain
     * list.
     */
    private static List<String> paths(VideoSourceAdapter adapter) {
        List<String> paths = new ArrayList<>();
        for (ClipNode node : adapter.getItems())
            paths.add(node.clipVideo.filePath);
        return paths;
    }

    @Test
    public void draggingAClipMovesItAndTheAddTileStaysLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        VideoSourceAdapter adapter = new VideoSourceAdapter(list);
        adapter.addItem(clip("a.png", 1));
        adapter.addItem(clip("b.png", 1));
        adapter.addItem(clip("c.png", 1));
        adapter.addItem(clip("add", 2));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out by hand makes the list bind its holders. Without this pass,
        // findViewHolderForAdapterPosition would return no holders.
        list.measure(2000, 300);
        list.layout(0, 0, 2000, 300);

        ItemDragCallback callback = new ItemDragCallback(adapter);
        // The direction set here is what getMovementFlags must return for dragging, with 0 for
        // swiping.
        callback.setDragDirection(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        List<String> finished = new ArrayList<>();
        callback.setOnDragListener(() -> finished.add("done"));
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0),
                callback.getMovementFlags(list, first));
        assertFalse(callback.isLongPressDragEnabled());

        // Moving position 0 onto position 2 takes a.png out of the front while b and c shift left,
        // giving b, c, a, then add.
        assertTrue(callback.onMove(list, first, list.findViewHolderForAdapterPosition(2)));
        assertEquals(List.of("b.png", "c.png", "a.png", "add"), paths(adapter));
        // A clip dropped on the add tile stays where it was.
        callback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(3));
        // Unchanged after the attempt to move position 1 onto position 3, the add tile.
        assertEquals(List.of("b.png", "c.png", "a.png", "add"), paths(adapter));

        // clearView is the ItemTouchHelper hook called when a drag ends; here it must fire the
        // drag listener exactly once.
        callback.clearView(list, first);
        assertEquals(List.of("done"), finished);
    }
}
