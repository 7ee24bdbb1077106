/*
 * Drives the folder screen under Robolectric with three photos and checks tick numbering, the
 * result sent back to the folder picker, the preview round trip and cancel all. The @Before method
 * builds the intent the folder picker would send. It then waits until the grid has laid out all
 * three cells, because tick and mark find cells by child position.
 * FileSelectActivity.selectedFiles is a static list shared across tests, so it is cleared before
 * each one.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.node.AppPhoto;
import com.fennomex.adapter.node.LocalFileNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalSelectFilectivityTest {
    /**
     * Kept so a test can pause and resume the activity around a delivered result.
     */
    private ActivityController<LocalSelectFilectivity> controller;
    private LocalSelectFilectivity activity;
    private RecyclerView grid;

    /** Opens the folder screen as the folder picker does: the folder's files and its name. */
    @Before
    public void openFolder() {
        // Static and shared by every test in the run; without clearing, picks left by an earlier
        // test would change the counts asserted here.
        FileSelectActivity.selectedFiles.clear();
        ArrayList<LocalFileNode> files = new ArrayList<>();
        for (String name : new String[]{"x.jpg", "y.jpg", "z.jpg"}) {
            AppPhoto photo = new AppPhoto();
            photo.filePath = LocalMedia.file("Pictures/" + name).getAbsolutePath();
            photo.fileSize = 2048;
            LocalFileNode node = new LocalFileNode();
            node.file = photo;
            node.fileType = LocalFileNode.FILE_TYPE_IMAGE;
            // Each node's index equals its list position, 0 to 2, which is also the grid cell it
            // appears in.
            node.index = files.size();
            files.add(node);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalSelectFilectivity.class)
                .putParcelableArrayListExtra("LOCAL_SELECTED_FILES", files).putExtra("STRING", "Pictures");
        controller = Robolectric.buildActivity(LocalSelectFilectivity.class, intent).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.activity_local_file_select_recycleview);
        // getChildAt(cell) works only once all three cells exist as laid-out children.
        LocalMedia.await(() -> grid.getChildCount() == 3);
    }

    /**
     * Clicks the check area of the cell at this grid position, which toggles its pick.
     */
    private void tick(int cell) {
        grid.getChildAt(cell).findViewById(R.id.adapter_recycler_grid_item_check_text_view_layout).performClick();
    }

    /**
     * Gives the pick number shown on a ticked cell, or "-" when the check view is not selected.
     */
    private String mark(int cell) {
        TextView check = grid.getChildAt(cell).findViewById(R.id.adapter_recycler_grid_item_check_text_view);
        return check.isSelected() ? check.getText().toString() : "-";
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Cells are numbered in the order they are ticked; the folder's flags go back to the folder picker.
    @Test
    public void ticksAreNumberedAndReturned() {
        assertEquals("Pictures", text(activity, R.id.activity_local_file_select_title_textview));
        tick(2);
        tick(0);
        // Cell 2 was ticked first, so it shows 1 and cell 0 shows 2; the button counts the two
        // picks.
        assertEquals(List.of("2", "-", "1"), List.of(mark(0), mark(1), mark(2)));
        assertEquals("OK(2)", text(activity, R.id.activity_local_file_select_next_button));
        // Unticking the first pick renumbers the rest.
        tick(2);
        // With cell 2 dropped, cell 0 moves from 2 to 1.
        assertEquals(List.of("1", "-", "-"), List.of(mark(0), mark(1), mark(2)));

        activity.findViewById(R.id.activity_local_file_select_next_button).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("BOOLEAN", false));
        List<LocalFileNode> files = result.getParcelableArrayListExtra("LOCAL_SELECTED_FILES");
        // All three files come back, not just the ticked one, each with its select flag; only cell
        // 0 is still ticked.
        assertEquals(3, files.size());
        assertArrayEquals(new boolean[]{true, false, false},
                new boolean[]{files.get(0).select, files.get(1).select, files.get(2).select});
    }

    // The preview of the ticked files hands back one flag per previewed file; an untick there lands on that file.
    @Test
    public void previewFlagsLandOnThePreviewedFiles() {
        tick(0);
        tick(1);
        tick(2);
        activity.findViewById(R.id.activity_local_file_view_button).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, preview.intent.getParcelableArrayListExtra("app_file_show_photo_list").size());
        // Pausing before the result and resuming after it follows the lifecycle of returning from
        // the preview screen.
        controller.pause();
        shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_OK,
                new Intent().putExtra("booleanArray", new boolean[]{false, true, true}));
        controller.resume();
        // Flag false unticks cell 0; cells 1 and 2 stay ticked and are renumbered 1 and 2 in grid
        // order.
        assertEquals(List.of("-", "1", "2"), List.of(mark(0), mark(1), mark(2)));
        assertEquals("OK(2)", text(activity, R.id.activity_local_file_select_next_button));
    }

    // Cancel all unticks the folder and drops its files from the pick the folder picker returns.
    @Test
    public void cancelAllDropsTheFolderPick() {
        tick(1);
        activity.findViewById(R.id.activity_local_file_select_cancel_all).performClick();
        assertEquals("OK(0)", text(activity, R.id.activity_local_file_select_next_button));
        // Cancel all also empties the shared pick list and closes the screen without the OK button
        // being pressed.
        assertEquals(0, FileSelectActivity.selectedFiles.size());
        assertTrue(activity.isFinishing());
    }
}
