/*
 * Tests the lists that VideoBeautifyUtil.parse reads. After ProjectUtils.init, the filter,
 * transition and theme folders give lists of fixed sizes, with string ids, names, pictures, and
 * the filter and transition ids of each theme. A hand-written list shows how parse reads a folder:
 * it looks for a file named after the type, takes "id,name" lines with spaces trimmed, skips blank
 * and malformed lines, and loads a PNG named after an id when one exists.
 */
package com.cyvetec.mediasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cyvetec.mediasdk.model.VideoBeautifyTheme;
import com.cyvetec.mediasdk.util.ProjectUtils;
import com.cyvetec.mediasdk.util.VideoBeautifyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RenderListTest {

    @Test
    public void initPreparesTheListsThePickersRead() {
        // init needs an application context, and the three folder paths read below come from
        // ProjectUtils after this call.
        ProjectUtils.init(RuntimeEnvironment.getApplication());
        List<VideoBeautifyTheme> filters = VideoBeautifyUtil.getInstance().parse("filter", ProjectUtils.getFilterPath());
        List<VideoBeautifyTheme> transitions = VideoBeautifyUtil.getInstance().parse("transition", ProjectUtils.getTransitionPath());
        List<VideoBeautifyTheme> themes = VideoBeautifyUtil.getInstance().parse("theme", ProjectUtils.getThemePath());
        assertEquals(7, filters.size());
        assertEquals(4, transitions.size());
        assertEquals(5, themes.size());
        // The pickers turn ids into numbers and show the names.
        assertEquals(2, Integer.valueOf(transitions.get(2).getId()).intValue());
        assertEquals("Fade to black", transitions.get(0).getName());
        assertNull(filters.get(0).getImage());
        // A theme names the filter and transition it gives every clip.
        assertEquals(-1, themes.get(0).getFilterID());
        assertEquals(5, themes.get(3).getFilterID());
        assertEquals(2, themes.get(3).getTransferID());
    }

    @Test
    public void parseReadsPicturesAndSkipsBadLines() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "filters");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "filter.txt"));
        // " 4 , Warm " is trimmed to id "4" and name "Warm". The empty line and "broken", which
        // has no comma, are skipped, which leaves "9,Cold" as the second entry.
        out.write(" 4 , Warm \n\nbroken\n9,Cold\n".getBytes());
        out.close();
        out = new FileOutputStream(new File(dir, "9.png"));
        // A 4x4 PNG named after id 9 becomes the picture of the second entry. Entry 4 has no such
        // file.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        List<VideoBeautifyTheme> list = VideoBeautifyUtil.getInstance().parse("filter", dir.getPath());
        assertEquals(2, list.size());
        assertEquals("4", list.get(0).getId());
        assertEquals("Warm", list.get(0).getName());
        assertTrue(list.get(1).getImage() != null);
        // A folder without its list gives an empty list.
        assertTrue(VideoBeautifyUtil.getInstance().parse("theme", dir.getPath()).isEmpty());
    }
}
