/*
 * Builds one project: a video clip carrying a voice and a caption, plus a music track and a title
 * list. It checks that the same field values come back after a Parcel round trip, and after a JSON
 * save read back through the draft listing. It also checks that rotating a normalized crop box by
 * each quarter turn and back returns the box. The TemporaryFolder rule gives each test an empty
 * directory that is removed afterwards.
 */
package com.fennomex.ui2_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Parcel;

import com.fennomex.ui2_0.bean.ClipAudio;
import com.fennomex.ui2_0.bean.ClipFileEntry;
import com.fennomex.ui2_0.bean.ClipSourceCollection;
import com.fennomex.ui2_0.bean.ClipVideo;
import com.fennomex.ui2_0.bean.SubAudio;
import com.fennomex.ui2_0.bean.Subtitle;
import com.fennomex.ui2_0.util.ProjectStorage;
import com.fennomex.ui2_0.util.RectRotator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the editor's jobs rest on: a project survives its JSON file and a Parcel, the draft
 * list reads what a save writes, and a crop box stored for a rotated clip comes back as drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fields get non-default values so a field dropped on the way through fails assertSameClips.
     * The same Subtitle object is put both in the clip's subtitles and in clipTitles.
     */
    private ClipSourceCollection project() {
        ClipVideo video = new ClipVideo();
        video.filePath = "/sdcard/a.mp4";
        video.duration = 8000;
        video.begin = 0.25f;
        video.cropRight = 0.5f;
        video.cropRotation = 90;
        video.brightness = 0.4f;
        SubAudio voice = new SubAudio();
        voice.filePath = "/sdcard/voice.wav";
        voice.inVideoStart = 0.1f;
        voice.audioType = 2;
        video.subAudios.add(voice);
        Subtitle caption = new Subtitle();
        caption.subtitle = "hello";
        caption.duration = 1500;
        video.subtitles.add(caption);
        ClipAudio music = new ClipAudio();
        music.filePath = "/sdcard/m.mp3";
        music.volume = 0.5f;
        ClipSourceCollection project = new ClipSourceCollection();
        project.projectName = "clips-20260101120000";
        project.themeId = 3;
        project.clipVideos = new ArrayList<>(List.of(video));
        project.clipAudios = new ArrayList<>(List.of(music));
        project.clipTitles = new ArrayList<>(List.of(caption));
        return project;
    }

    /**
     * Checks a spread of fields from each nested type rather than every field. The instanceof
     * check makes sure the audio list comes back holding ClipAudio objects.
     */
    private void assertSameClips(ClipSourceCollection copy) {
        ClipVideo video = copy.clipVideos.get(0);
        assertEquals("/sdcard/a.mp4", video.filePath);
        assertEquals(0.25f, video.begin, 0);
        assertEquals(0.5f, video.cropRight, 0);
        assertEquals(90f, video.cropRotation, 0);
        assertEquals(0.4f, video.brightness, 0);
        assertEquals(0.1f, video.subAudios.get(0).inVideoStart, 0);
        assertEquals("hello", video.subtitles.get(0).subtitle);
        assertTrue(copy.clipAudios.get(0) instanceof ClipAudio);
        assertEquals(0.5f, copy.clipAudios.get(0).volume, 0);
        assertEquals(1500, copy.clipTitles.get(0).duration);
    }

    @Test
    public void projectSurvivesParcel() {
        Parcel parcel = Parcel.obtain();
        project().writeToParcel(parcel, 0);
        // Rewinds the parcel to its start before reading; otherwise the creator would read from
        // the end of what was written.
        parcel.setDataPosition(0);
        ClipSourceCollection copy = ClipSourceCollection.CREATOR.createFromParcel(parcel);
        assertSameClips(copy);
        assertEquals(4, ClipSourceCollection.CREATOR.newArray(4).length);
    }

    @Test
    public void savedProjectIsListedAndReopened() throws Exception {
        ClipSourceCollection project = project();
        File dir = new File(folder.getRoot(), project.projectName);
        // The config goes in a subfolder named after the project, because the listing reports
        // drafts by folder name.
        ProjectStorage.writeConfig(dir.getPath(), ProjectStorage.projectToJson(project));
        // an empty project folder is not a draft
        new File(folder.getRoot(), "empty").mkdirs();

        // Only the folder that holds a config counts, so there is one summary, and its filePath is
        // the bare folder name rather than a full path.
        List<ClipFileEntry> drafts = ProjectStorage.listProjectSummaries(folder.getRoot().getPath());
        assertEquals(1, drafts.size());
        assertEquals(project.projectName, drafts.get(0).filePath);
        ClipSourceCollection copy = ProjectStorage.parseProject(drafts.get(0).projectJson);
        assertSameClips(copy);
        assertEquals(project.projectName, copy.projectName);
        assertEquals(3, copy.themeId);
        // An empty string must give null rather than throw.
        assertNull(ProjectStorage.parseProject(""));
    }

    @Test
    public void cropBoxTurnsBackForEveryQuarterTurn() {
        RectF drawn = new RectF(0.1f, 0.2f, 0.3f, 0.4f);
        for (float rotation : new float[]{0, 90, 180, 270}) {
            // A copy is passed so drawn stays unchanged for the comparison, whatever rotateRect
            // does to its argument. Rotating by the negative angle must undo the turn, and the
            // stored box must stay within 0 to 1 with left before right.
            RectF stored = RectRotator.rotateRect(new RectF(drawn), rotation);
            RectF shown = RectRotator.rotateRect(stored, -rotation);
            assertRect(drawn, shown);
            assertTrue(stored.left >= 0 && stored.right <= 1 && stored.left < stored.right);
        }
        RectF quarter = RectRotator.rotateRect(new RectF(drawn), 90);
        // Worked case for 90: (0.1, 0.2, 0.3, 0.4) becomes (0.6, 0.1, 0.8, 0.3). The new left is 1
        // − 0.4, the new top is the old left, the new right is 1 − 0.2, and the new bottom is the
        // old right.
        assertRect(new RectF(0.6f, 0.1f, 0.8f, 0.3f), quarter);
    }

    private static void assertRect(RectF expected, RectF actual) {
        // The 1e-6 tolerance absorbs float rounding from the rotation arithmetic.
        assertEquals(expected.left, actual.left, 1e-6);
        assertEquals(expected.top, actual.top, 1e-6);
        assertEquals(expected.right, actual.right, 1e-6);
        assertEquals(expected.bottom, actual.bottom, 1e-6);
    }
}
