/*
 * Drives the preview-and-select screen through Robolectric with three local files, two of them
 * marked selected, and checks it only through its views and the intents its shadow records. The
 * node helper builds each LocalFileNode the launch intent carries. The activity is set up,
 * recreated once, and the main looper is idled so the pager builds its pages. The order of steps
 * matters: the select toggle on the first page happens before finish, so the flags returned on
 * finish reflect it, and the video page is found before its play mark is clicked.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.node.AppPhoto;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.BaseFile;
import com.fennomex.adapter.node.LocalFileNode;
import com.fennomex.tools.view.ImageViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewSelectActivityTest {

    /**
     * Wraps a photo or video entry in a LocalFileNode whose path is the absolute path that
     * LocalMedia.file gives for the relative name, with the given selected flag, in the list form
     * that the screen's list extra carries.
     */
    private static LocalFileNode node(BaseFile file, String path, boolean selected) {
        file.filePath = LocalMedia.file(path).getAbsolutePath();
        LocalFileNode node = new LocalFileNode();
        node.file = file;
        node.select = selected;
        return node;
    }

    // The pager shows the files zoomable, the select button toggles the shown file, done returns the flags.
    @Test
    public void toggleAndFinishReturnTheFlags() {
        // Two of the three entries start selected, which is where the expected "(2/3)" counter
        // comes from; the third entry, y.jpg, stays unselected throughout.
        ArrayList<LocalFileNode> files = new ArrayList<>(List.of(
                node(new AppPhoto(), "Pictures/x.jpg", true),
                node(new AppVideo(), "Movies/v.mp4", true),
                node(new AppPhoto(), "Pictures/y.jpg", false)));
        // The list travels under "app_file_show_photo_list" and the start index under "integer";
        // index 0 makes x.jpg the first page, so the position counter reads "1/3".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewSelectActivity.class)
                .putParcelableArrayListExtra("app_file_show_photo_list", files).putExtra("integer", 0);
        // turned once: the system rebuilds the activity and its pages
        PhotoPreviewSelectActivity activity =
                Robolectric.buildActivity(PhotoPreviewSelectActivity.class, intent).setup().recreate().get();
        // Idling runs the work posted during setup and recreate, so the counters and pages are
        // filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = activity.findViewById(R.id.activity_preview_select_textview);
        assertEquals("(2/3)", count.getText().toString());
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.activity_preview_file_num_textview)).getText().toString());

        ImageViewPager pager = activity.findViewById(R.id.fragment_show_image_viewpager);
        // With the start index 0, the pager's first child is the page for x.jpg, a photo, so its
        // video mark is gone.
        View photoPage = pager.getChildAt(0);
        assertTrue(photoPage.findViewById(R.id.scale_image_layout_image) instanceof PhotoView);
        assertEquals(View.GONE, photoPage.findViewById(R.id.photo_view_video_mark).getVisibility());
        assertEquals("x.jpg", ((TextView) photoPage.findViewById(R.id.photo_title)).getText().toString());

        View select = activity.findViewById(R.id.activity_preview_select_button);
        // The click removes the shown x.jpg from the selection: two selected files become one,
        // giving "(1/3)", and the button drops its selected state.
        select.performClick();
        assertEquals("(1/3)", count.getText().toString());
        assertTrue(!select.isSelected());

        // The video's page carries the play mark; it opens the player for that one file, without share/delete.
        pager.setCurrentItem(1, false);
        // After a jump without animation the pager's child order need not follow item order, so
        // the loop below finds the video page by its title text rather than by index.
        shadowOf(Looper.getMainLooper()).idle();
        View videoPage = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if ("v.mp4".equals(((TextView) pager.getChildAt(i).findViewById(R.id.photo_title)).getText().toString()))
                videoPage = pager.getChildAt(i);
        View mark = videoPage.findViewById(R.id.photo_view_video_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        // The shadow records the player intent instead of starting it; its list holds the video
        // entry, the same path that went in as the second node.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalPlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("BOOLEAN", false));
        List<AppVideo> videos = play.getParcelableArrayListExtra("app_file_play_video_list");
        assertEquals(files.get(1).file.filePath, videos.get(0).filePath);

        activity.findViewById(R.id.activity_preview_finish_button).performClick();
        assertTrue(activity.isFinishing());
        // After the toggle only the video is still selected, so the flags come back as {false,
        // true, false}, in the order of the list that went in.
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("BOOLEAN", false));
        assertArrayEquals(new boolean[]{false, true, false}, result.getBooleanArrayExtra("booleanArray"));
    }
}
