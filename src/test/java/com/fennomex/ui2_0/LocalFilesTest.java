/*
 * Drives the local files screen through its two tabs, and drives the templates screen. The checks
 * cover the intents each tap starts and the files each delete removes. Each test picks a tab by
 * writing the LOCAL_FILE_LOAD_MODEL preference before the activity is built, then seeds files in
 * the storage folders and waits until the grid's adapter reaches a count. It then taps child views
 * of grid items and answers confirmation sheets with helpers shared from EditorJobsTest. The main
 * looper is idled around each tap so click handlers and posted work finish before asserting.
 */
package com.fennomex.ui2_0;

import static com.fennomex.ui2_0.EditorJobsTest.chooseInSheet;
import static com.fennomex.ui2_0.EditorJobsTest.idleUntil;
import static com.fennomex.ui2_0.EditorJobsTest.photo;
import static com.fennomex.ui2_0.EditorJobsTest.savedProject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import com.cyvetec.xpro.R;
import com.fennomex.activity.LocalFileActivity;
import com.fennomex.activity.LocalPlayVideoActivity;
import com.fennomex.activity.LocalSelectFileParentActivity;
import com.fennomex.activity.TemplateActivity;
import com.fennomex.activity.VideoClipActivity;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.common.PrefsManager;
import com.fennomex.common.StorageManager;
import com.fennomex.ui2_0.activity.VideoClipFragmentActivity;
import com.fennomex.ui2_0.util.ProjectStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local files screen with its Video and Drafts tabs, and the templates screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    /**
     * The tab is chosen through this preference, so it is written before the activity is built
     * rather than after.
     */
    private static LocalFileActivity open(int tab) {
        PrefsManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).putInt("LOCAL_FILE_LOAD_MODEL", tab);
        return Robolectric.buildActivity(LocalFileActivity.class).setup().get();
    }

    /**
     * Grid children exist only for visible rows, so the adapter position becomes a child index by
     * subtracting the first visible position; for example, position 2 with first visible 0 is
     * child 2. Idling first lets a pending layout create the children, and idling afterwards lets
     * work posted by the click run.
     */
    private static void clickItem(GridView grid, int position, int viewId, boolean longPress) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View item = grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(viewId);
        if (longPress) item.performLongClick(); else item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draftsTabOpensAndDeletesDrafts() throws Exception {
        // Each project is written as a config under its own subfolder of the download folder,
        // which is where the drafts tab looks.
        for (String name : new String[]{"clips-20260101100000", "clips-20260101100001"}) {
            ProjectStorage.writeConfig(new File(StorageManager.getInstance().getDownloadFolder(), name).getPath(), savedProject(name));
        }
        LocalFileActivity activity = open(LocalFileActivity.MODEL_DRAFTS);
        GridView grid = (GridView) activity.findViewById(R.id.fragment_drafts_fragment_gridview);
        // The grid is expected to hold one entry more than the drafts on disk: 3 for the two
        // drafts here, then 2 and 1 as they are deleted, while the folder ends empty.
        idleUntil(() -> grid.getAdapter().getCount() == 3);

        // Only the part common to both draft names is checked, so either draft may sit at position
        // 1. A draft opens the editor with clips_model 1.
        clickItem(grid, 1, R.id.adapter_local_video_thumb_imageview, false);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoClipFragmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("clips_model", 0));
        assertTrue(open.getStringExtra("STRING").contains("clips-2026010110000"));
        clickItem(grid, 0, R.id.adapter_local_video_thumb_imageview, false);
        // Item 0 is not a draft; tapping it starts the editor with clips_model 2 instead.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("clips_model", 0));

        // The item's own delete button asks for confirmation in a sheet, and choosing OK removes
        // one draft.
        clickItem(grid, 2, R.id.adapter_local_video_delete_button, false);
        chooseInSheet(activity.getString(R.string.ok));
        idleUntil(() -> grid.getAdapter().getCount() == 2);

        // A long press followed by a tap picks item 1, which the bar's delete button then removes
        // once confirmed.
        clickItem(grid, 1, R.id.adapter_local_video_thumb_imageview, true);
        clickItem(grid, 1, R.id.adapter_local_video_thumb_imageview, false);
        activity.findViewById(R.id.fragment_drafts_edite_delete_button).performClick();
        chooseInSheet(activity.getString(R.string.ok));
        idleUntil(() -> grid.getAdapter().getCount() == 1);
        // With both drafts deleted, the download folder must have no entries left.
        assertEquals(0, StorageManager.getInstance().getDownloadFolder().list().length);

        // Switching to the video tab is expected to store MODEL_VIDEO in the same preference that
        // open writes.
        activity.findViewById(R.id.activity_local_file_video_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalFileActivity.MODEL_VIDEO, PrefsManager.getInstance(activity).getInt("LOCAL_FILE_LOAD_MODEL", -1));
    }

    @Test
    public void videoTabPlaysSharesAndDeletesExports() throws Exception {
        List<File> exports = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // createNewFile returns false if a file is left over from an earlier run, which fails
            // the test before the screen is built.
            exports.add(new File(StorageManager.getInstance().getAudioPath(), "XPro-2026010110000" + i + ".mp4"));
            assertTrue(exports.get(i).createNewFile());
        }
        LocalFileActivity activity = open(LocalFileActivity.MODEL_VIDEO);
        GridView grid = (GridView) activity.findViewById(R.id.activity_local_file_gridview);
        idleUntil(() -> grid.getAdapter().getCount() == 3);

        clickItem(grid, 0, R.id.adapter_local_video_thumb_imageview, false);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalPlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The position extra carries the tapped index, 0 here.
        assertEquals(0, play.getIntExtra("app_file_play_video_position", -1));

        // One deleted by its own button; then the bar's Delete takes the two picked ones.
        clickItem(grid, 2, R.id.adapter_local_video_delete_button, false);
        chooseInSheet(activity.getString(R.string.ok));
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        // The long press and tap pick item 0, and share then starts a chooser for the picked item.
        clickItem(grid, 0, R.id.adapter_local_video_thumb_imageview, true);
        clickItem(grid, 0, R.id.adapter_local_video_thumb_imageview, false);
        activity.findViewById(R.id.activity_local_file_share_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Tapping item 1 adds it to the pick, so the bar's delete removes both remaining exports;
        // every one of the three files is then checked as gone.
        clickItem(grid, 1, R.id.adapter_local_video_thumb_imageview, false);
        activity.findViewById(R.id.activity_local_file_delete_button).performClick();
        chooseInSheet(activity.getString(R.string.ok));
        for (File export : exports)
            assertFalse(export.getName(), export.exists());

        activity.findViewById(R.id.activity_local_file_drafts_button).performClick();
        // On this screen the drafts button starts the templates screen rather than switching tabs.
        assertEquals(TemplateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void templatesNewProjectOpensTheFirstEditorWithThePickedFiles() throws Exception {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        activity.findViewById(R.id.activity_template_new_project_button).performClick();
        // New project is expected to open the file picker for a result, with
        // local_file_select_model 1.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocalSelectFileParentActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("local_file_select_model", 0));

        AppVideo picked = new AppVideo();
        picked.filePath = photo("template.jpg").getAbsolutePath();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("app_file_play_video_list", new ArrayList<>(List.of(picked)));
        // Feeds back a result shaped as the picker returns it, with one picked file in a bundle
        // under intent_bundle. The activity should then start the editor with clips_model 1 and
        // exactly that one file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("intent_bundle", bundle));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoClipActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("clips_model", 0));
        assertEquals(1, editor.getParcelableArrayListExtra("VIDEO_CLIP_FILES").size());
    }
}
