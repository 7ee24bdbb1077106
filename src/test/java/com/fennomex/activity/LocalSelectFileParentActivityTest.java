/*
 * Tests the two-level media picker under Robolectric: the parent screen groups the fake MediaStore
 * rows into folders, a tap on a folder row starts the folder screen for a result, and a confirmed
 * pick there returns through the parent, which finishes with it packed in "intent_bundle". The
 * "local_file_select_model" extra sets what is listed and the key the pick returns under: 1
 * videos, 2 photos, 3 both. pickInFolder runs both screens in one test by building the folder
 * screen from the parent's started intent and delivering its result back with receiveResult.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.node.AppPhoto;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.BaseFile;
import com.fennomex.adapter.node.LocalFileNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalSelectFileParentActivityTest {

    /**
     * The model extra chooses the media kind; the wait needs both adapter items and laid-out rows,
     * since the folder scan finishes off the main thread and the tests tap rows through
     * getChildAt; with no matching media it times out after 30 s.
     */
    private static LocalSelectFileParentActivity open(int model) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalSelectFileParentActivity.class)
                .putExtra("local_file_select_model", model);
        final LocalSelectFileParentActivity activity =
                Robolectric.buildActivity(LocalSelectFileParentActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.activity_local_file_select_recycleview);
        LocalMedia.await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return activity;
    }

    /**
     * Looks inside one list row; the overload below searches the whole screen.
     */
    private static TextView text(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /** Taps folder row, ticks the given cells in the folder screen and confirms there. */
    private static void pickInFolder(LocalSelectFileParentActivity parent, int row, int... cells) {
        RecyclerView list = parent.findViewById(R.id.activity_local_file_select_recycleview);
        list.getChildAt(row).performClick();
        // Pops the intent the row tap started for a result.
        ShadowActivity.IntentForResult opened = shadowOf(parent).getNextStartedActivityForResult();
        // Robolectric does not launch started activities, so the folder screen is built here from
        // that same intent and gets the parent's extras.
        LocalSelectFilectivity folder = Robolectric.buildActivity(LocalSelectFilectivity.class, opened.intent).setup().get();
        RecyclerView grid = folder.findViewById(R.id.activity_local_file_select_recycleview);
        LocalMedia.await(() -> grid.getChildCount() > 0);
        // cells index the grid's laid-out children and are ticked in the order given.
        for (int cell : cells)
            grid.getChildAt(cell).findViewById(R.id.adapter_recycler_grid_item_check_text_view_layout).performClick();
        folder.findViewById(R.id.activity_local_file_select_next_button).performClick();
        // receiveResult hands the folder's result code and intent to the parent as the answer to
        // that intent's request, as the system would.
        shadowOf(parent).receiveResult(opened.intent, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
    }

    private static List<String> paths(List<? extends BaseFile> files) {
        List<String> paths = new ArrayList<>();
        // Compares by bare file name, so ".../DCIM/Camera/b.mp4" becomes "b.mp4".
        for (BaseFile file : files) paths.add(new File(file.filePath).getName());
        return paths;
    }

    // Videos grouped by folder; the pick made in a folder comes back in intent_bundle, in the order ticked.
    @Test
    public void videosPickedInAFolderReturnInIntentBundle() {
        LocalMedia.Provider media = LocalMedia.provider();
        // Camera holds two videos and a photo, Movies one video; model 1 counts only videos, hence
        // "2 Files", and names each folder by its last path segment.
        LocalMedia.video(media, "Movies/c.mp4", 3000, 300);
        LocalMedia.video(media, "DCIM/Camera/a.mp4", 1000, 100);
        LocalMedia.video(media, "DCIM/Camera/b.mp4", 2000, 200);
        LocalMedia.photo(media, "DCIM/Camera/p.jpg", 400);

        LocalSelectFileParentActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.activity_local_file_select_recycleview);
        assertEquals(2, list.getAdapter().getItemCount());
        View camera = list.getChildAt(0);
        assertEquals("Camera", text(camera, R.id.adapter_recucler_list_item_name_textview).getText().toString());
        assertEquals("2 Files", text(camera, R.id.adapter_recycler_list_item_date_textview).getText().toString());
        assertEquals("Movies", text(list.getChildAt(1), R.id.adapter_recucler_list_item_name_textview).getText().toString());

        // Row 0 is Camera; cells 1 then 0 are ticked there.
        pickInFolder(activity, 0, 1, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle bundle = shadowOf(activity).getResultIntent().getBundleExtra("intent_bundle");
        List<AppVideo> videos = bundle.getParcelableArrayList("app_file_play_video_list");
        assertEquals(List.of("b.mp4", "a.mp4"), paths(videos));
        // fileDur carries the row's DURATION, 2000 ms for b.mp4.
        assertEquals(2000, videos.get(0).fileDur);
    }

    // Model 2 lists photos only and returns AppPhotos under app_file_show_photo_list.
    @Test
    public void photoModelReturnsPhotos() {
        LocalMedia.Provider media = LocalMedia.provider();
        // Model 2 leaves out Movies, whose only file is a video, so one folder remains.
        LocalMedia.photo(media, "Pictures/x.jpg", 100);
        LocalMedia.photo(media, "Pictures/y.jpg", 200);
        LocalMedia.video(media, "Movies/c.mp4", 3000, 300);

        LocalSelectFileParentActivity activity = open(2);
        RecyclerView list = activity.findViewById(R.id.activity_local_file_select_recycleview);
        assertEquals(1, list.getAdapter().getItemCount());
        // Only cell 1 is ticked, which comes back as y.jpg alone.
        pickInFolder(activity, 0, 1);
        Bundle bundle = shadowOf(activity).getResultIntent().getBundleExtra("intent_bundle");
        List<AppPhoto> photos = bundle.getParcelableArrayList("app_file_show_photo_list");
        assertEquals(List.of("y.jpg"), paths(photos));
    }

    // Model 3 (the editor's album) mixes photos and videos, returned as BaseFile under LOCAL_SELECTED_FILES.
    @Test
    public void mixedModelReturnsBaseFiles() {
        LocalMedia.Provider media = LocalMedia.provider();
        // One folder with a video and a photo; each returned item keeps its subclass after the
        // trip through the bundle.
        LocalMedia.video(media, "DCIM/Camera/a.mp4", 1000, 100);
        LocalMedia.photo(media, "DCIM/Camera/p.jpg", 200);

        LocalSelectFileParentActivity activity = open(3);
        pickInFolder(activity, 0, 1, 0);
        Bundle bundle = shadowOf(activity).getResultIntent().getBundleExtra("intent_bundle");
        List<BaseFile> files = bundle.getParcelableArrayList("LOCAL_SELECTED_FILES");
        assertEquals(List.of("p.jpg", "a.mp4"), paths(files));
        assertTrue(files.get(0) instanceof AppPhoto);
        assertTrue(files.get(1) instanceof AppVideo);
    }

    // A folder of over 500 files goes to the folder screen by its path; that screen lists the folder itself.
    @Test
    public void bigFolderIsSentByPath() {
        LocalMedia.Provider media = LocalMedia.provider();
        LocalMedia.video(media, "Movies/c.mp4", 3000, 300);
        // 501 photos, one over 500, dated 0 to 500 seconds; with Movies holding one video that
        // makes two rows.
        for (int i = 0; i < 501; i++)
            LocalMedia.photo(media, "DCIM/Burst/" + i + ".jpg", i);

        LocalSelectFileParentActivity activity = open(3);
        ((RecyclerView) activity.findViewById(R.id.activity_local_file_select_recycleview)).getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        // No file list travels in the intent; the folder screen reads the folder itself, so its
        // grid still ends up with all 501.
        assertEquals(null, opened.getParcelableArrayListExtra("LOCAL_SELECTED_FILES"));
        LocalSelectFilectivity folder = Robolectric.buildActivity(LocalSelectFilectivity.class, opened).setup().get();
        RecyclerView grid = folder.findViewById(R.id.activity_local_file_select_recycleview);
        // That listing also completes off the main thread, hence the wait before counting.
        LocalMedia.await(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(501, grid.getAdapter().getItemCount());
        assertEquals("Burst", text(folder, R.id.activity_local_file_select_title_textview).getText().toString());
    }

    // The folder screen's back button hands its flags back unconfirmed: the row counts them; cancel all
    // then clears every folder's pick and leaves without a result.
    @Test
    public void cancelAllClearsTheSelectionAndLeaves() {
        LocalMedia.Provider media = LocalMedia.provider();
        LocalMedia.video(media, "DCIM/Camera/a.mp4", 1000, 100);
        LocalSelectFileParentActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.activity_local_file_select_recycleview);
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // The folder screen is not run here; the list the parent sent is edited and returned
        // directly, with its first node marked as picked.
        ArrayList<LocalFileNode> files = opened.intent.getParcelableArrayListExtra("LOCAL_SELECTED_FILES");
        files.get(0).select = true;
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("LOCAL_SELECTED_FILES", files));
        // Idling lets any work the parent posted on receiving the result run before the labels are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OK(1)", text(activity, R.id.activity_local_file_select_next_button).getText().toString());
        assertEquals("Selected:1", text(list.getChildAt(0), R.id.adapter_recycler_list_item_size_textview).getText().toString());

        activity.findViewById(R.id.activity_local_file_select_cancel_all).performClick();
        assertEquals("OK(0)", text(activity, R.id.activity_local_file_select_next_button).getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
