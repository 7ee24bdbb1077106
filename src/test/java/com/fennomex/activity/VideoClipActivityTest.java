/*
 * Drives the clip editor activity under Robolectric the way a user would: each test opens it
 * through the templates screen's pick-files flow or straight from a prepared intent, clicks its
 * views, and checks clip and audio lists, toasts, started intents and written files. The helpers
 * share one setup. mediaFile writes a small file and registers fake duration and size metadata for
 * it. openFromTemplates answers the file picker with those files. waitFor pumps the main looper
 * until a condition holds, because clip loading and saving are not finished when a click returns.
 * clipRow forces a layout so that list rows exist before they are clicked.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvetec.mediasdk.util.ContextHolder;
import com.cyvetec.xpro.R;
import com.fennomex.View.TrackView;
import com.fennomex.adapter.VideoClipAdapter;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.AudioClipNode;
import com.fennomex.adapter.node.BaseFile;
import com.fennomex.adapter.node.VideoClipItemNode;
import com.fennomex.common.PrefsManager;
import com.fennomex.common.StorageManager;
import com.fennomex.fragment.AudioFragment;
import com.fennomex.fragment.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * The first clip editor (VideoClipActivity) opened as the templates screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoClipActivityTest {

    /** A file in the temp folder whose media duration (ms) the retriever reports. */
    private static File mediaFile(String name, int duration) throws Exception {
        // Only the file's path matters: the retriever answers from the metadata registered below,
        // not from the 16 zero bytes written here.
        File file = new File(StorageManager.getInstance().getTempFolder(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[16]);
        String value = String.valueOf(duration);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, value);
        // Every file reports 1280 x 720 whatever its name, including the .jpg and audio files used
        // in later tests.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // The duration is also keyed by the data source for the file's Uri, so a retriever set up
        // from a Uri rather than a path sees the same value; width and height are given for the
        // path only.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, value);
        return file;
    }

    /** Picks the files on the templates screen and opens the editor with the intent it sends. */
    private static VideoClipActivity openFromTemplates(String... names) throws Exception {
        // setup() takes the templates activity through create, start and resume so its views can
        // be clicked.
        TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        templates.findViewById(R.id.activity_template_new_project_button).performClick();
        // The new-project button starts the file picker for a result; the test checks that it asks
        // for select model 1 and then answers it itself instead of running the picker.
        ShadowActivity.IntentForResult pick = shadowOf(templates).getNextStartedActivityForResult();
        assertEquals(1, pick.intent.getIntExtra("local_file_select_model", 0));
        ArrayList<AppVideo> videos = new ArrayList<>();
        for (String name : names) {
            AppVideo video = new AppVideo();
            // Every picked file gets a duration of 4000 ms.
            video.filePath = mediaFile(name, 4000).getAbsolutePath();
            videos.add(video);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("app_file_play_video_list", videos);
        // receiveResult hands the picker's reply to the templates activity, which starts the
        // editor with the intent captured next.
        shadowOf(templates).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("intent_bundle", bundle));
        Intent open = shadowOf(templates).getNextStartedActivity();
        // The editor is built from exactly that intent, so the extras the templates screen passes
        // are under test too.
        VideoClipActivity editor = Robolectric.buildActivity(VideoClipActivity.class, open).setup().get();
        // The clips are added under a wait dialog, which closes when they are all in.
        waitFor(() -> clips(editor).size() == names.length && !ShadowDialog.getLatestDialog().isShowing());
        return editor;
    }

    /**
     * Polls up to 3000 rounds, each idling the main looper and sleeping 10 ms, which is about 30 s
     * of wall time. A final idle runs whatever the last background step posted. The assertion
     * fails the test if the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Valid only while the Video tab is shown: on the Audio tab this content layout holds an
     * AudioFragment, and the cast throws.
     */
    private static List<VideoClipItemNode> clips(VideoClipActivity editor) {
        return ((VideoFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.activity_video_clip_content_layout)).getClips();
    }

    /** Clicks item `index` of the action sheet on screen. */
    private static void chooseInSheet(int index) {
        // Relies on the action sheet being the latest dialog shown; index counts the children of
        // its button container in order.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.action_sheet_buttons)).getChildAt(index).performClick();
        // Idling runs any work the click posted before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup clipRow(VideoClipActivity editor, int position) {
        ListView list = (ListView) editor.findViewById(R.id.fragment_video_edit_dragsort_listview);
        // Measuring and laying out at 480 x 800 forces a layout pass so the rows exist as
        // children. position is a child index, which equals the adapter position only while the
        // list is not scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return (ViewGroup) list.getChildAt(position);
    }

    @Test
    public void opensWithThePickedFilesAndShowsTheFirstClipsMenu() throws Exception {
        VideoClipActivity editor = openFromTemplates("a.mp4", "b.jpg");
        List<VideoClipItemNode> clips = clips(editor);
        assertEquals(VideoClipItemNode.NODE_TYPE_VIDEO, clips.get(0).nodeType);
        // The video takes the 4000 ms the retriever reports.
        assertEquals(4000, clips.get(0).duration);
        assertEquals(VideoClipItemNode.NODE_TYPE_IMAGE, clips.get(1).nodeType);
        // The image also has 4000 ms registered but gets 5000, so an image's length does not come
        // from the retriever.
        assertEquals(5000, clips.get(1).duration);
        // The total is 4000 + 5000 ms = 9 s, shown as "00:09".
        assertEquals("00:09", ((TextView) editor.findViewById(R.id.activity_video_clip_total_time_textview)).getText());
        // Two seconds of looper time are enough for the delayed opening of the first clip's menu;
        // only that clip's menu opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(clips.get(0).isMenuOpen);
        assertFalse(clips.get(1).isMenuOpen);
    }

    @Test
    public void addsFromTheAlbumTrimsAndDeletesClips() throws Exception {
        VideoClipActivity editor = openFromTemplates("a.mp4");
        editor.findViewById(R.id.fragment_video_fragment_add_video).performClick();
        // The add button opens an action sheet; its third item starts the album picker, identified
        // by class name and select model 3.
        chooseInSheet(2);
        ShadowActivity.IntentForResult album = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.fennomex.activity.LocalSelectFileParentActivity", album.intent.getComponent().getClassName());
        assertEquals(3, album.intent.getIntExtra("local_file_select_model", 0));
        AppVideo video = new AppVideo();
        video.filePath = mediaFile("c.mp4", 8000).getAbsolutePath();
        ArrayList<BaseFile> picked = new ArrayList<>();
        picked.add(video);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("LOCAL_SELECTED_FILES", picked);
        // The picked files go back under "LOCAL_SELECTED_FILES" inside an "intent_bundle" extra,
        // the same wrapper the templates flow uses.
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("intent_bundle", bundle));
        List<VideoClipItemNode> clips = clips(editor);
        // The clip is added asynchronously, so the test waits for the count; the new clip goes
        // after the existing one and has the 8000 ms registered for it.
        waitFor(() -> clips.size() == 2);
        assertEquals(video.filePath, clips.get(1).filePath);
        assertEquals(8000, clips.get(1).duration);

        // Trimming the second clip's bar keeps its middle half.
        VideoClipAdapter.ClipViewHolder row = (VideoClipAdapter.ClipViewHolder) clipRow(editor, 1).getTag();
        // The last two arguments are the kept range; the node stores them unchanged as beginTime
        // and endTime, as fractions of the clip rather than milliseconds.
        row.seekChangeListener.onSeekBarChanged(0, 0.25f, 0.75f);
        assertEquals(0.25, clips.get(1).beginTime, 1e-6);
        assertEquals(0.75, clips.get(1).endTime, 1e-6);

        // The first clip takes no transition.
        clipRow(editor, 0).findViewById(R.id.adapter_video_deit_list_item_transitions_button).performClick();
        // The refusal appears only as a toast.
        assertEquals(editor.getString(R.string.the_transition_can_not_be_used_for_video_start), ShadowToast.getTextOfLatestToast());

        // Deleting asks for confirmation in a sheet; its first item removes the first clip,
        // leaving the album clip alone at position 0.
        clipRow(editor, 0).findViewById(R.id.adapter_video_edit_list_item_menu_delete_button).performClick();
        chooseInSheet(0);
        // This is the same list fetched before the add, and it reflects both the add and the
        // delete, so getClips returns the fragment's live list rather than a copy.
        assertEquals(1, clips.size());
        assertEquals(video.filePath, clips.get(0).filePath);
    }

    @Test
    public void musicAndRecordingGoOnTheirTracksWithinTheVideo() throws Exception {
        VideoClipActivity editor = openFromTemplates("a.mp4");
        // The right tab swaps an AudioFragment into the content layout once the looper runs.
        editor.findViewById(R.id.activity_video_clipse_page_chose_textview_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AudioFragment audio = (AudioFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.activity_video_clip_content_layout);
        // Track 1's add button starts the music selector, whose answer is only the song's file Uri
        // in the intent data.
        editor.findViewById(R.id.fragment_music_edit_add_music_button_1).performClick();
        ShadowActivity.IntentForResult music = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.fennomex.activity.MusicSelectorActivity", music.intent.getComponent().getClassName());
        // A 6000 ms song against the 4000 ms video.
        File song = mediaFile("song.mp3", 6000);
        shadowOf(editor).receiveResult(music.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));

        // Track 3's button starts the recorder. It answers with a ready AudioClipNode under
        // "audio_edit_node", whose type (2) and duration (1000 ms) the test sets itself.
        editor.findViewById(R.id.fragment_music_edit_add_music_button_3).performClick();
        ShadowActivity.IntentForResult record = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.fennomex.activity.RecordActivity", record.intent.getComponent().getClassName());
        AudioClipNode voice = new AudioClipNode();
        voice.filePath = mediaFile("voice.wav", 1000).getAbsolutePath();
        voice.audioType = 2;
        voice.duration = 1000;
        shadowOf(editor).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("audio_edit_node", voice));

        List<AudioClipNode> nodes = audio.getAllNodes();
        assertEquals(2, nodes.size());
        // Track 3 (the recording) comes first, then track 1; spans are fractions of the 4 s video.
        assertEquals(voice.filePath, nodes.get(0).filePath);
        // 1000 ms / 4000 ms = 0.25.
        assertEquals(0.25f, nodes.get(0).inVideoEnd, 1e-6f);
        assertEquals(song.getAbsolutePath(), nodes.get(1).filePath);
        // The song picked through the music selector is given type 1.
        assertEquals(1, nodes.get(1).audioType);
        // 6000 / 4000 = 1.5: the span is kept past the video's end rather than cut to 1.0.
        assertEquals(1.5f, nodes.get(1).inVideoEnd, 1e-6f);
        // Track 1 already runs past the video's end, so it takes no more music.
        editor.findViewById(R.id.fragment_music_edit_add_music_button_1).performClick();
        assertEquals(editor.getString(R.string.music_length_out_video_length), ShadowToast.getTextOfLatestToast());

        // Back on the Video tab the clip is still there.
        editor.findViewById(R.id.activity_video_clipse_page_chose_textview_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clips(editor).size());
        // And back on the Audio tab its tracks still show the song and the recording.
        editor.findViewById(R.id.activity_video_clipse_page_chose_textview_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each track view holds exactly one entry after the round trip, so switching tabs neither
        // dropped nor duplicated the audio nodes.
        assertEquals(1, ((TrackView) editor.findViewById(R.id.fragment_music_edit_track_view_1)).getTrackList().size());
        assertEquals(1, ((TrackView) editor.findViewById(R.id.fragment_music_edit_track_view_3)).getTrackList().size());
    }

    @Test
    public void previewPlaysToTheEndOnATapOfTheVideo() throws Exception {
        VideoClipActivity editor = openFromTemplates("a.mp4");
        AtomicLong played = new AtomicLong();
        // The listener adds up the size of every buffer written to any AudioTrack, so the total
        // measures how much sound the preview played.
        ShadowAudioTrack.OnAudioDataWrittenListener sound = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(sound);
        View playIcon = editor.findViewById(R.id.activity_video_clip_play_icon);
        // Tapping the video surface starts the preview, which hides the play icon at once.
        editor.findViewById(R.id.activity_video_clip_magicmediacodecview).performClick();
        assertEquals(View.INVISIBLE, playIcon.getVisibility());
        // The preview task runs to its end, which shows the play icon again, having played the
        // sound of the whole four seconds (44.1 kHz, 16-bit stereo).
        waitFor(() -> playIcon.getVisibility() == View.VISIBLE);
        // Removed before the assertion so that it stops counting once the preview has ended.
        ShadowAudioTrack.removeAudioDataListener(sound);
        // 4 s x 44100 frames/s x 4 bytes a frame (2 channels x 2 bytes) = 705600 bytes, with 17640
        // bytes, a tenth of a second, allowed either way.
        assertEquals(4 * 44100 * 4, played.get(), 44100 * 4 / 10);
    }

    @Test
    public void exportsFastToAClipsFileAndSharesIt() throws Exception {
        VideoClipActivity editor = openFromTemplates("a.mp4");
        editor.findViewById(R.id.activity_video_clip_save_button).performClick();
        // Save opens a sheet whose first item is the fast export; choosing it has already set the
        // export size and path when the test checks them.
        chooseInSheet(0);
        assertEquals(640, ContextHolder.getInstance().getExportWidth());
        assertEquals(480, ContextHolder.getInstance().getExportHeight());
        File out = new File(ContextHolder.getInstance().getExportPath());
        assertEquals(new File(StorageManager.getInstance().getAudioPath()), out.getParentFile());
        // The export goes into the audio path's folder, named "clips-" followed by fourteen digits
        // and ".mp4".
        assertTrue(out.getName(), out.getName().matches("clips-\\d{14}\\.mp4"));

        // Progress shows in a popup window; its share button starts an activity whose intent wraps
        // the actual send intent in EXTRA_INTENT.
        PopupWindow progress = shadowOf(editor.getApplication()).getLatestPopupWindow();
        assertTrue(progress.isShowing());
        progress.getContentView().findViewById(R.id.save_progress_share_button).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", stream.getScheme());
        // The file is shared as a content Uri with read permission granted, and its path is the
        // absolute file path under "/root".
        assertEquals("/root" + out.getAbsolutePath(), stream.getPath());
    }

    @Test
    public void savesADraftIntoTheProjectFolder() throws Exception {
        VideoClipActivity editor = openFromTemplates("a.mp4");
        // The title text is the project name, which is also the draft's folder name under the
        // download folder.
        String project = ((TextView) editor.findViewById(R.id.activity_video_clip_title_textview)).getText().toString();
        editor.findViewById(R.id.activity_video_clip_save_button).performClick();
        // The fourth sheet item saves a draft; the activity finishes only after saving, which is
        // what the test waits for.
        chooseInSheet(3);
        waitFor(editor::isFinishing);
        File config = new File(StorageManager.getInstance().getDownloadFolder() + "/" + project, "clips.config");
        String xml = new String(Files.readAllBytes(config.toPath()));
        // The config is XML text, checked only for containing the clip's file path.
        assertTrue(xml, xml.contains(clips(editor).get(0).filePath));
        assertEquals("com.fennomex.activity.LocalFileActivity", shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // After saving, the editor opens the local files screen and stores the drafts model under
        // "LOCAL_FILE_LOAD_MODEL".
        assertEquals(LocalFileActivity.MODEL_DRAFTS, PrefsManager.getInstance(editor).getInt("LOCAL_FILE_LOAD_MODEL", -1));
    }

    @Test
    public void quickClipSavesADraftWithoutOpeningTheAudioTab() throws Exception {
        // Opened as the home screen forwards picked files (model 2); the audio tab is never opened.
        AppVideo video = new AppVideo();
        video.filePath = mediaFile("a.mp4", 4000).getAbsolutePath();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("app_file_play_video_list", new ArrayList<>(List.of(video)));
        // "clips_model" 2 opens the editor without the templates screen; the bundle carries one
        // 4000 ms video.
        Intent intent = new Intent().putExtra("clips_model", 2).putExtra("intent_bundle", bundle);
        VideoClipActivity editor = Robolectric.buildActivity(VideoClipActivity.class, intent).setup().get();
        waitFor(() -> clips(editor).size() == 1);
        String project = ((TextView) editor.findViewById(R.id.activity_video_clip_title_textview)).getText().toString();
        // A file no clip uses, left in the project folder, is pruned by the save.
        File unused = new File(StorageManager.getInstance().getDownloadFolder() + "/" + project, "old.wav");
        unused.getParentFile().mkdirs();
        Files.write(unused.toPath(), new byte[16]);
        editor.findViewById(R.id.activity_video_clip_save_button).performClick();
        chooseInSheet(3);
        waitFor(editor::isFinishing);
        assertFalse(unused.exists());
        // The save removed old.wav but wrote clips.config into the same folder.
        assertTrue(new File(unused.getParentFile(), "clips.config").exists());
    }

    @Test
    public void backAsksToSaveAndExitLeavesWithoutADraft() throws Exception {
        VideoClipActivity editor = openFromTemplates("a.mp4");
        String project = ((TextView) editor.findViewById(R.id.activity_video_clip_title_textview)).getText().toString();
        editor.findViewById(R.id.back_button).performClick();
        // Back asks in a sheet; its second item exits at once, with no waiting, and no project
        // folder is left behind.
        chooseInSheet(1);
        assertTrue(editor.isFinishing());
        assertFalse(new File(StorageManager.getInstance().getDownloadFolder(), project).exists());
    }

    @Test
    public void nothingPickedOpensAnEmptyEditorThatStaysUp() throws Exception {
        // With no names the picker returns an empty list, and the wait ends on zero clips once the
        // dialog closes.
        VideoClipActivity editor = openFromTemplates();
        // The first clip's menu would open a second after the clips are in; with none, nothing opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(clips(editor).isEmpty());
        // An empty editor does not finish on its own.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void emptyProjectAsksForAClipBeforeAudioPreviewOrExport() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("app_file_play_video_list", new ArrayList<AppVideo>());
        Intent intent = new Intent().putExtra("clips_model", 2).putExtra("intent_bundle", bundle);
        VideoClipActivity editor = Robolectric.buildActivity(VideoClipActivity.class, intent).setup().get();
        String ask = editor.getString(R.string.please_add_video_first);
        // The Audio tab, the preview surface and the save button each refuse with the same toast;
        // the toast record is reset first so each check sees only its own click.
        for (int id : new int[]{R.id.activity_video_clipse_page_chose_textview_right,
                R.id.activity_video_clip_magicmediacodecview, R.id.activity_video_clip_save_button}) {
            ShadowToast.reset();
            editor.findViewById(id).performClick();
            assertEquals(ask, ShadowToast.getTextOfLatestToast());
        }
        assertTrue(clips(editor).isEmpty());
        // An empty project opened this way closes on back without asking to save.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dragsAClipByItsHandleInTheDragStrip() throws Exception {
        // Five clips, so the drag moves the last row past several others.
        VideoClipActivity editor = openFromTemplates("a.mp4", "b.mp4", "c.mp4", "d.mp4", "e.mp4");
        String last = clips(editor).get(4).filePath;
        ViewGroup row = clipRow(editor, 4);
        ListView list = (ListView) editor.findViewById(R.id.fragment_video_edit_dragsort_listview);
        View handle = row.findViewById(R.id.drag_handle);
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        // The handle's bounds are turned into list coordinates, so events sent to the list land on
        // the handle.
        list.offsetDescendantRectToMyCoords(handle, rect);
        int x = rect.centerX();
        // drags start in a dp_35 strip at the bottom of the screen's shorter side
        int height = Math.min(editor.getResources().getDisplayMetrics().widthPixels, editor.getResources().getDisplayMetrics().heightPixels);
        // Takes the handle's centre column and the lower of the handle's top and the strip's top,
        // plus one pixel, so the point is inside both; the assertion checks that the handle
        // reaches into the strip.
        int y = Math.max(rect.top, height - (int) editor.getResources().getDimension(R.dimen.dp_35)) + 1;
        assertTrue(rect.contains(x, y));
        long t = SystemClock.uptimeMillis();
        // Down on the handle, a move to 5 px below the first row's top, and an up there, 50 ms
        // apart; idling then runs the drop.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, clipRow(editor, 0).getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, clipRow(editor, 0).getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The dragged last clip now heads the list.
        assertEquals(last, clips(editor).get(0).filePath);
    }
}
