/*
 * Opens the clip editor in Robolectric the ways its callers do and works it through its views,
 * checking the clip data, saved drafts and exported files that result. Fixture helpers write small
 * files into the storage manager's temp folder and register them with the media shadows;
 * savedProject turns image clips into the JSON text a saved project is opened with. open and
 * openSaved start VideoClipFragmentActivity and keep each controller in the static opened list, so
 * the @After method stops every player and tears each editor down. Every touch goes through tap,
 * drag, dragTile or chooseInSheet, and tap and drag first assert that the view lies wholly or
 * reachably inside the window.
 */
package com.fennomex.ui2_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetec.mediasdk.encoder.video.TextureMovieEncoder;
import com.cyvetec.mediasdk.psd.PsdAudio;
import com.cyvetec.mediasdk.util.ContextHolder;
import com.cyvetec.mediasdk.widget.MagicMediaCodecView;
import com.cyvetec.xpro.R;
import com.fennomex.View.AudioWaveSeekBar;
import com.fennomex.activity.LocalFileActivity;
import com.fennomex.activity.LocalSelectFileParentActivity;
import com.fennomex.activity.MainActivity;
import com.fennomex.adapter.node.AppPhoto;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.BaseFile;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.AudioRecorder;
import com.fennomex.ui2_0.activity.VideoClipFragmentActivity;
import com.fennomex.ui2_0.bean.ClipAudio;
import com.fennomex.ui2_0.bean.ClipSourceCollection;
import com.fennomex.ui2_0.bean.ClipVideo;
import com.fennomex.ui2_0.bean.EditState;
import com.fennomex.activity.MusicSelectorActivity;
import com.fennomex.ui2_0.adapter.SceneListAdapter;
import com.fennomex.ui2_0.adapter.SubtitleEffectsAdapter;
import com.fennomex.ui2_0.adapter.node.TextNode;
import com.fennomex.ui2_0.bean.SubAudio;
import com.fennomex.ui2_0.bean.Subtitle;
import com.fennomex.ui2_0.fragment.ClipAudioFragment1;
import com.fennomex.ui2_0.fragment.ClipTitleFragment;
import com.fennomex.ui2_0.fragment.ClipVideoFragment;
import com.fennomex.ui2_0.fragment.SubAudioFragment;
import com.fennomex.ui2_0.fragment.SubtitleFragment;
import com.fennomex.ui2_0.fragment.VideoPlayFragment;
import com.fennomex.ui2_0.util.ProjectStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The clip editor opened as its callers open it: a new project from home, a saved project by its
 * JSON text, then its bars and menus used through their views, by taps on views inside the window.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    /**
     * Writes a real 64x36 JPEG, so code that decodes the photo gets a valid image; the file name
     * is the caller's, so names must differ between fixtures in one test.
     */
    static File photo(String name) throws Exception {
        File file = new File(StorageManager.getInstance().getTempFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A four-second video as the phone's media reader reports it. */
    static File video(String name) throws Exception {
        File file = new File(StorageManager.getInstance().getTempFolder(), name);
        Files.write(file.toPath(), new byte[16]);
        // The duration is known only through the metadata shadow, keyed by this exact absolute
        // path string, so the code under test must open the file by that same path to see four
        // seconds.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        return file;
    }

    /**
     * Shorthand for a saved project of one image clip.
     */
    static String savedProject(String name) throws Exception {
        return savedProject(name, 1);
    }

    /**
     * Builds a project of the given count of image clips, each 5000 ms long with its own JPEG
     * named from the project name and index, with theme id 2, and returns its JSON text; the draft
     * test relies on that theme giving EditState.position 2.
     */
    static String savedProject(String name, int clips) throws Exception {
        ClipSourceCollection project = new ClipSourceCollection();
        project.projectName = name;
        project.themeId = 2;
        project.clipVideos = new ArrayList<>();
        for (int i = 0; i < clips; i++) {
            ClipVideo clip = new ClipVideo();
            clip.clipType = ClipVideo.CLIP_TYPE_IMAGE;
            clip.duration = 5000;
            clip.filePath = photo(name + i + ".jpg").getAbsolutePath();
            project.clipVideos.add(clip);
        }
        return ProjectStorage.projectToJson(project);
    }

    /**
     * Polls up to 600 times, idling the main looper and sleeping 50 ms each round, so background
     * threads get about 30 seconds; it never fails by itself, so callers assert the condition
     * afterwards. The last idle runs whatever the final check left posted.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached support fragment of the type, or null if none; callers
     * dereference the result, so they rely on the editor having that fragment.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Clicks the item of the latest action sheet that shows the text. */
    static void chooseInSheet(String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the sheet's first frame lays it out
        // The newest dialog is the sheet that the preceding tap opened; an item missing from it
        // fails the assertion with the searched text as message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View item = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, item);
        tap(item);
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals the given text;
     * contentEquals compares against the CharSequence, so styled text matches too. Returns null
     * when nothing matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a view the way a user does, not within half a second of the last tap (the bars ignore faster switches). */
    static void click(Activity activity, int id) throws InterruptedException {
        // Real time and one second of looper time both pass before the tap, so the gap since the
        // last tap exceeds half a second whichever clock the bars read, and animations posted by
        // the previous tap run to their end.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(activity.findViewById(id));
        // Runs the work the click posted, so the next lookup sees the bar or menu it opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every tap of these tests: performClick also works on views outside the window, a user's finger does not. */
    static void tap(View view) {
        // Fails before clicking if the view is hidden or clipped, so a test cannot pass through a
        // view no finger could reach.
        assertInWindow(view);
        view.performClick();
    }

    /** The view, scrolled into sight where its menu scrolls (as a user would), is shown whole inside its window. */
    static void assertInWindow(View view) {
        // Passing true asks scrolling parents to bring the view into sight at once, without an
        // animated scroll, so the check below sees the final position.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect shown = new Rect();
        // The visible part must equal the view's whole size: a view hidden, of zero height, or
        // clipped on any side by a parent or the window fails.
        assertTrue(view + " lies outside the window", view.isShown() && view.getGlobalVisibleRect(shown)
                && shown.height() > 0 && shown.width() == view.getWidth() && shown.height() == view.getHeight());
    }

    /** A finger put on the middle of the view's shown part, moved by (dx,dy) in steps and lifted, sent to its window. */
    static void drag(View view, float dx, float dy) {
        // Unlike assertInWindow, only part of the view needs to show, but the point where the
        // finger ends, the centre plus the offset, must lie inside the window.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect shown = new Rect();
        View window = view.getRootView();
        assertTrue(view + " lies outside the window", view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty()
                && new Rect(0, 0, window.getWidth(), window.getHeight()).contains((int) (shown.centerX() + dx), (int) (shown.centerY() + dy)));
        // Twelve events: DOWN at i = 0, MOVE for i = 1 to 10 at 0.1 to 1.0 of the offset, then UP
        // at i = 11, where min(11, 10) / 10 keeps it at the full offset; a dx of 40 thus moves 4
        // px per step.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float step = Math.min(i, 10) / 10f;
            MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                    shown.centerX() + dx * step, shown.centerY() + dy * step, 0);
            // Sent to the root view, not the view itself, so parents can intercept as they do for
            // a real touch; the coordinates are window coordinates taken from the visible rect.
            window.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the window as target/screens/editor/NAME.png, its views' animations ended (no frames run them here). */
    static void screenshot(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        List<View> views = new ArrayList<>(List.of(window));
        // The list grows as children are appended, so this index loop walks the whole tree
        // breadth-first, visiting each view once and clearing its animation before the draw.
        for (int i = 0; i < views.size(); i++) {
            views.get(i).clearAnimation();
            for (int c = 0; views.get(i) instanceof ViewGroup && c < ((ViewGroup) views.get(i)).getChildCount(); c++) views.add(((ViewGroup) views.get(i)).getChildAt(c));
        }
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative, so the image lands under the working directory; mkdirs creates the
        // folder the first time, and a later shot of the same name overwrites it.
        File png = new File("target/screens/editor/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Opens a saved project of one image clip.
     */
    static VideoClipFragmentActivity openSaved(String name) throws Exception {
        return openSaved(name, 1);
    }

    static VideoClipFragmentActivity openSaved(String name, int clips) throws Exception {
        // Mode 1 under "clips_model" together with the project JSON under "STRING" is how these
        // tests open a saved project, as the class description says.
        Intent intent = new Intent().putExtra("clips_model", 1).putExtra("STRING", savedProject(name, clips));
        return open(intent);
    }

    private static final List<ActivityController<VideoClipFragmentActivity>> opened = new ArrayList<>();

    static VideoClipFragmentActivity open(Intent intent) {
        // setup() runs create, start, resume and the first layout before the activity is returned,
        // so its views can be measured and tapped at once.
        opened.add(Robolectric.buildActivity(VideoClipFragmentActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** Leaves each editor as a user does, its preview stopped, so no player thread outlives the test. */
    @After
    public void closeEditors() {
        for (ActivityController<VideoClipFragmentActivity> editor : opened) {
            // The player is stopped before the lifecycle calls; pause, stop and destroy then run
            // in order, which also detaches the preview view and ends any loop in runGlThread.
            fragment(editor.get(), VideoPlayFragment.class).stopPlayer();
            editor.pause().stop().destroy();
        }
        opened.clear();
        // Drops the encoders and decoders that the export and song helpers registered, so the next
        // test starts with none.
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newClipFromHomeTakesTwoAlbumFilesAndEveryBarLiesInTheWindow() throws Exception {
        // The home screen's clip button only records the intent it would start; open() builds the
        // editor from that recorded intent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home.findViewById(R.id.activity_main_clip_button));
        VideoClipFragmentActivity activity = open(shadowOf(home).getNextStartedActivity());
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.fragment_video_source_recycler_view);
        // Tapping the first tile of the strip opens a sheet; choosing the album item starts the
        // file picker for a result, with select model 3.
        tap(strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_video_source_item_image_view));
        chooseInSheet(activity.getString(R.string.album));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocalSelectFileParentActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra("local_file_select_model", 0));

        AppPhoto photo = new AppPhoto();
        photo.filePath = photo("album.jpg").getAbsolutePath();
        AppVideo video = new AppVideo();
        video.filePath = video("album.mp4").getAbsolutePath();
        video.fileDur = 4000;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("LOCAL_SELECTED_FILES", new ArrayList<BaseFile>(List.of(photo, video)));
        // The result carries the picked photo and video in a bundle under "intent_bundle",
        // delivered as onActivityResult would receive it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("intent_bundle", bundle));
        ClipVideoFragment clips = fragment(activity, ClipVideoFragment.class);
        // Clips from the picker arrive asynchronously, so the test waits for both; they then
        // appear in picked order, the photo as an image clip and the video as a video clip.
        idleUntil(() -> clips.collectClips().size() == 2);
        assertEquals(photo.filePath, clips.collectClips().get(0).filePath);
        assertEquals(ClipVideo.CLIP_TYPE_IMAGE, clips.collectClips().get(0).clipType);
        assertEquals(video.filePath, clips.collectClips().get(1).filePath);
        assertEquals(ClipVideo.CLIP_TYPE_VIDEO, clips.collectClips().get(1).clipType);

        // each tab of the main bar and of the edit bar, and the menu each opens over the clip strip
        int[] tabs = {R.id.scene_bottom_menu_main_music_button, R.id.scene_bottom_menu_main_title_button,
                R.id.scene_bottom_menu_main_theme_button, R.id.scene_bottom_menu_main_menu_button,
                R.id.scene_bottom_menu_cut_item_clip_button, R.id.scene_bottom_menu_item_clip_filter_button,
                R.id.scene_bottom_menu_item_clip_subtitle_button, R.id.scene_bottom_menu_item_clip_music_button,
                R.id.scene_bottom_menu_item_cut_button, R.id.scene_bottom_menu_item_params_button,
                R.id.scene_bottom_menu_item_record_button, R.id.scene_bottom_menu_item_clip_back_button};
        // For each tab, a click, a screenshot named after its resource entry, then a check that
        // the centre menu and the clip strip still lie wholly in the window; the main bar's menu
        // button comes before the edit bar's buttons, since tap only reaches those once that bar
        // shows.
        for (int tab : tabs) {
            click(activity, tab);
            screenshot(activity, activity.getResources().getResourceEntryName(tab));
            assertInWindow(activity.findViewById(R.id.activity_fragment_menu_center_layout));
            assertInWindow(activity.findViewById(R.id.activity_fragment_video_source_layout));
        }
        // The transition button sits on the second tile, the clip a transition leads into; its
        // list must also lie wholly in the window.
        tap(strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_video_source_item_trans_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertInWindow(activity.findViewById(R.id.scene_image_list_recycler_view));
        screenshot(activity, "transition");
    }

    /** Taps the next bar's button while the bar it hides still slides out: here its frames fell behind the half second that the bars wait between switches. */
    static void tapWhileSlidingOut(Activity activity, int id, View sliding) throws InterruptedException {
        tap(activity.findViewById(id));
        // Runs main-looper tasks one at a time until the hiding bar's animation has started, so
        // the bar is caught mid-slide; the real sleep that follows passes the half-second guard
        // without running the rest of its frames.
        while (sliding.getAnimation() == null || !sliding.getAnimation().hasStarted()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(600);
    }

    @Test
    public void barShownAgainWhileItStillSlidesOutStaysShown() throws Exception {
        VideoClipFragmentActivity activity = openSaved("clips-20260101120011");
        View mainBar = activity.findViewById(R.id.scene_bottom_menu_main_menu_content_layout);
        // Waits out the guard counted from opening the editor, so the first switch below is
        // accepted.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The menu button hides the main bar, which is still sliding out when the back button is
        // tapped.
        tapWhileSlidingOut(activity, R.id.scene_bottom_menu_main_menu_button, mainBar);
        View editBar = activity.findViewById(R.id.scene_bottom_menu_item_clip_menu_layout);
        tapWhileSlidingOut(activity, R.id.scene_bottom_menu_item_clip_back_button, editBar);
        // Back during that slide must leave the main bar shown, and the next switch, tapped while
        // the main bar slides out again, must leave the edit bar shown.
        assertTrue(mainBar.isShown());
        tapWhileSlidingOut(activity, R.id.scene_bottom_menu_main_menu_button, mainBar);
        assertTrue(editBar.isShown());
        assertInWindow(activity.findViewById(R.id.scene_bottom_menu_item_clip_back_button));
    }

    @Test
    public void trimBarHandlesDraggedByTouchSetTheClipsBeginAndEnd() throws Exception {
        ClipSourceCollection project = ProjectStorage.parseProject(savedProject("clips-20260101120011"));
        // The saved image clip becomes a four-second video, read from the file whose metadata the
        // video helper registers.
        project.clipVideos.get(0).clipType = ClipVideo.CLIP_TYPE_VIDEO;
        project.clipVideos.get(0).filePath = video("trim.mp4").getAbsolutePath();
        project.clipVideos.get(0).duration = 4000;
        VideoClipFragmentActivity activity = open(new Intent().putExtra("clips_model", 1).putExtra("STRING", ProjectStorage.projectToJson(project)));
        click(activity, R.id.scene_bottom_menu_main_menu_button);
        click(activity, R.id.scene_bottom_menu_cut_item_clip_button);
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.scene_center_menu_video_clip_seekbar);
        // Each handle is the first child of the bar's first and second child, so its position in
        // the bar is its container's left plus its own left.
        View begin = ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
        View end = ((ViewGroup) bar.getChildAt(1)).getChildAt(0);
        // each handle's edge runs over the bar less the two handles' widths
        float span = bar.getWidth() - 2 * begin.getWidth();
        // Each handle moves a quarter of the span inward; with, say, a 424 px bar and 24 px
        // handles the span is 376 px, and the handles end near 94 and 282 px.
        drag(begin, span / 4, 0);
        drag(end, -span / 4, 0);
        float beginX = bar.getChildAt(0).getLeft() + begin.getLeft();
        // One handle width is taken off the end handle's left so both edges run over the same 0 to
        // span range as the begin handle.
        float endX = bar.getChildAt(1).getLeft() + end.getLeft() - end.getWidth();
        // A loose check that each handle moved past an eighth of the span, before comparing the
        // clip's begin and end with the handles' fractions of the span.
        assertTrue(beginX > span / 8 && endX < span * 7 / 8);
        ClipVideo clip = fragment(activity, ClipVideoFragment.class).collectClips().get(0);
        assertEquals(beginX / span, clip.begin, 1e-3);
        assertEquals(endX / span, clip.end, 1e-3);
    }

    @Test
    public void savedProjectOpensAndBackSavesItAsDraft() throws Exception {
        VideoClipFragmentActivity activity = openSaved("clips-20260101120000");
        ClipVideoFragment clips = fragment(activity, ClipVideoFragment.class);
        assertEquals(1, clips.collectClips().size());
        // The saved project's theme id 2 shows up as EditState.position 2 once it is opened.
        assertEquals(2, EditState.position);

        activity.onBackPressed();
        chooseInSheet(activity.getString(R.string.ok));
        // The draft lands in the download folder under the project name, with its config file
        // named XPro-clip.config.
        File config = new File(StorageManager.getInstance().getDownloadFolder(), "clips-20260101120000/XPro-clip.config");
        // Saving runs off the main thread; once the next activity has been started, the saved
        // config holds the one clip and the editor has gone on to LocalFileActivity.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1, ProjectStorage.parseProject(ProjectStorage.readConfig(config.getParent())).clipVideos.size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalFileActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void editBarCropsRotatesAndAdjustsTheSelectedClip() throws Exception {
        VideoClipFragmentActivity activity = openSaved("clips-20260101120001");
        ClipVideo clip = fragment(activity, ClipVideoFragment.class).collectClips().get(0);

        click(activity, R.id.scene_bottom_menu_main_menu_button);
        click(activity, R.id.scene_bottom_menu_item_cut_button);
        click(activity, R.id.fragment_video_crop_rotate_button);
        // One tap of the rotate button turns the clip by 90 degrees.
        assertEquals(90f, clip.cropRotation, 0);
        click(activity, R.id.fragment_video_crop_crop_button);
        // The crop view shows only after the crop button's work has run, so the ratio sheet is
        // opened once it is visible.
        idleUntil(() -> activity.findViewById(R.id.fragment_video_play_crop_view).getVisibility() == View.VISIBLE);
        click(activity, R.id.fragment_video_crop_more_button);
        chooseInSheet("16:9");
        click(activity, R.id.fragment_video_crop_ok_button);
        // A 16:9 frame on the 64x36 photo leaves at least one crop span, taken as a fraction of
        // the frame, below 1.
        assertTrue(clip.cropRight - clip.cropLeft < 1 || clip.cropBottom - clip.cropTop < 1);

        click(activity, R.id.scene_bottom_menu_item_params_button);
        ((SeekBar) activity.findViewById(R.id.fragment_video_params_brightness_seek_bar)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.fragment_video_params_hue_seek_bar)).setProgress(70);
        // Progress 40 and 70 read as 0.4 and 0.7 on the clip, a hundredth per step, while the
        // untouched saturation stays 0.
        assertEquals(0.4f, clip.brightness, 1e-6);
        assertEquals(0.7f, clip.hue, 1e-6);
        assertEquals(0f, clip.saturation, 0);

        click(activity, R.id.scene_bottom_menu_cut_item_clip_button);
        ((SeekBar) activity.findViewById(R.id.scene_center_menu_video_clip_image_time_seekbar)).setProgress(3000);
        // The image-time bar's progress is the photo clip's duration in milliseconds: 3000 gives
        // 3000.
        assertEquals(3000, clip.duration);
    }

    /**
     * Drags a strip tile as a finger does: press, hold until the drag starts, move in steps, lift;
     * the strip is drawn after each step, as the display does.
     */
    static void dragTile(RecyclerView strip, int position, float dx, float dy) {
        // A second of looper time first lets earlier taps and layout settle before the tile is
        // measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tile = strip.findViewHolderForAdapterPosition(position).itemView;
        assertInWindow(tile);
        // The tile's centre in the strip's own coordinates, where the events below are dispatched.
        float x = tile.getX() + tile.getWidth() / 2f, y = tile.getY() + tile.getHeight() / 2f;
        Canvas screen = new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888));
        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second of looper time with the finger down passes the long-press delay that starts the
        // tile drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 1; i <= 21; i++) {
            int action = i <= 20 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Twenty moves, each a twentieth of the offset, then UP at i = 21, where min(21, 20) /
            // 20 keeps the full offset.
            strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * Math.min(i, 20) / 20, y + dy * Math.min(i, 20) / 20, 0));
            strip.draw(screen);
            // 50 ms of looper time between steps lets the drag's posted work and animations keep
            // pace with the finger.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tilesSelectAndDeleteTheirOwnClipsAfterAReorder() throws Exception {
        VideoClipFragmentActivity activity = openSaved("clips-20260101120011", 3);
        ClipVideoFragment clips = fragment(activity, ClipVideoFragment.class);
        List<ClipVideo> before = clips.collectClips();
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.fragment_video_source_recycler_view);
        View tile = strip.findViewHolderForAdapterPosition(0).itemView;
        View third = strip.findViewHolderForAdapterPosition(2).itemView;
        // The first tile is dropped a quarter tile past the third tile's right edge, so the clip
        // order becomes second, third, first.
        dragTile(strip, 0, third.getRight() - tile.getRight() + third.getWidth() / 4f, 0);
        assertEquals(List.of(before.get(1), before.get(2), before.get(0)), clips.collectClips());

        // The tile now at position 0 holds the original second clip; tapping it marks that clip
        // node selected.
        tap(strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_video_source_item_image_view));
        assertTrue(clips.getClipNode(0).isSelected);
        // Dragged up by a tile height and confirmed, the tile deletes its own clip, the original
        // second, so the original third and first remain in that order.
        dragTile(strip, 0, 0, -tile.getHeight());
        chooseInSheet(activity.getString(R.string.ok));
        assertEquals(List.of(before.get(2), before.get(0)), clips.collectClips());
    }

    @Test
    public void timelineOfTwoPhotosPlaysAndStopsOnTaps() throws Exception {
        VideoClipFragmentActivity activity = openSaved("clips-20260101120003", 2);
        VideoPlayFragment player = fragment(activity, VideoPlayFragment.class);
        // two five-second photos: the timeline is ten seconds and the second clip starts at five
        assertEquals(10000, player.getDuration());
        assertEquals(5000, player.getClipDuration(1));
        View preview = activity.findViewById(R.id.fragment_video_play_magic_media_codec_view);
        // Each tap on the preview toggles playing: on, off, on again.
        tap(preview);
        assertTrue(player.isPlaying());
        tap(preview);
        assertFalse(player.isPlaying());
        tap(preview);
        assertTrue(player.isPlaying());
    }

    /** The preview view's GL thread, which the host runs (Robolectric runs none): its surface comes up, then it draws. */
    static void runGlThread(MagicMediaCodecView view) {
        // Calls the renderer callbacks with a null GL at a 320x180 surface, then draws every 25 ms
        // until the view detaches, which the teardown's destroy brings about; an interrupt also
        // ends the thread.
        new Thread(() -> {
            view.onSurfaceCreated(null, null);
            view.onSurfaceChanged(null, 320, 180);
            while (view.isAttachedToWindow()) {
                view.onDrawFrame(null);
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    @Test
    public void exportWritesTheChosenSizeAndCancelStopsItAndDeletesTheFile() throws Exception {
        // the device's encoders; the video one notes the sizes it is set to
        List<String> sizes = new CopyOnWriteArrayList<>();
        // An AAC encoder that copies each input buffer to output, with 8192-byte buffers.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // The AVC encoder also copies buffers and records the width and height from each
        // configure, so the sizes list holds each export's resolution, in order.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 8192, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                sizes.add(format.getInteger(MediaFormat.KEY_WIDTH) + "x" + format.getInteger(MediaFormat.KEY_HEIGHT));
            }
        }));
        // the view's encoder is static: a fresh one, as a new process has
        ReflectionHelpers.setStaticField(MagicMediaCodecView.class, "videoEncoder", new TextureMovieEncoder());
        VideoClipFragmentActivity activity = openSaved("clips-20260101120004", 2);
        // Started once the editor is laid out, since the view must exist and stay attached for the
        // loop to keep drawing.
        runGlThread((MagicMediaCodecView) activity.findViewById(R.id.fragment_video_play_magic_media_codec_view));

        // SD: the file is written at 1280x720 where the export puts it, then cancel deletes it and stops the export
        click(activity, R.id.activity_fragment_video_clip_save_button);
        chooseInSheet(activity.getString(R.string.standard_definition));
        // The export path is read from ContextHolder after the quality is chosen; the file sits in
        // the audio path folder and is named XPro- with 14 digits and .mp4.
        File sd = new File(ContextHolder.getInstance().getExportPath());
        assertEquals(StorageManager.getInstance().getAudioPath(), sd.getParent());
        assertTrue(sd.getName(), sd.getName().matches("XPro-\\d{14}\\.mp4"));
        idleUntil(() -> sd.length() > 0);
        assertTrue(sd.length() > 0);
        // The standard-definition export configured the video encoder once, at 1280x720.
        assertEquals(List.of("1280x720"), sizes);
        PopupWindow progress = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(progress.isShowing());
        // Cancel in the progress popup deletes the file; the encoder then stops recording, which
        // runs off the main thread, so the test waits for it.
        tap(progress.getContentView().findViewById(R.id.save_progress_cancel_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sd.exists());
        idleUntil(() -> !ContextHolder.getInstance().getTextureEncoder().isRecording());
        assertFalse(ContextHolder.getInstance().getTextureEncoder().isRecording());

        // HD next: the whole file is written at 1920x1080, and shared
        click(activity, R.id.activity_fragment_video_clip_save_button);
        chooseInSheet(activity.getString(R.string.high_definition));
        File hd = new File(ContextHolder.getInstance().getExportPath());
        // The share button in the newest progress popup shows once the export has finished, so
        // waiting for it waits out the whole export.
        View share = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.save_progress_share_button);
        idleUntil(share::isShown);
        assertTrue(hd.length() > 0);
        // The high-definition export adds one configure at 1920x1080 after the earlier one.
        assertEquals(List.of("1280x720", "1920x1080"), sizes);
        tap(share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Taps an item of the scene list and returns the id of that item's theme, parsed as an
     * integer, so a test can compare what the tap set with the adapter's own item.
     */
    static int pickTheme(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.scene_image_list_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        tap(list.findViewHolderForAdapterPosition(position).itemView);
        return Integer.parseInt(((SceneListAdapter) list.getAdapter()).getItem(position).theme.getId());
    }

    /**
     * Taps the item at a position of any list found by id, idling before so it is laid out and
     * after so the tap's work runs.
     */
    static void tapItem(Activity activity, int listId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        tap(((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapListItem(Fragment fragment, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up by the same id inside each fragment's view, so the music,
        // sub-audio, subtitle and title fragments each hold a list under that id.
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.fragment_subtitle_recycleview);
        tap(list.findViewHolderForAdapterPosition(position).itemView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the preview's subtitle editor and confirms it. */
    static void confirmSubtitle(Activity activity, String text) {
        ViewGroup editor = (ViewGroup) activity.findViewById(R.id.fragment_video_play_subtitle_add_subtitle_edit_view);
        assertEquals(View.VISIBLE, editor.getVisibility());
        ((TextView) editor.findViewById(R.id.subtitle_edit_view_text_id)).setText(text);
        // The editor's third child is the control that confirms the typed text; 300 ms of looper
        // time lets the editor close.
        tap(editor.getChildAt(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void themeTransitionAndFilterAreApplied() throws Exception {
        VideoClipFragmentActivity activity = openSaved("clips-20260101120005", 2);
        List<ClipVideo> clips = fragment(activity, ClipVideoFragment.class).collectClips();
        assertEquals(pickTheme(activity, 1), EditState.position);

        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.fragment_video_source_recycler_view);
        tap(strip.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.adapter_video_source_item_trans_button));
        assertEquals(pickTheme(activity, 2), clips.get(1).transferID);

        click(activity, R.id.scene_bottom_menu_main_menu_button);
        click(activity, R.id.scene_bottom_menu_item_clip_filter_button);
        assertEquals(pickTheme(activity, 3), clips.get(1).filterId); // the clip picked for the transition stays selected
    }

    /** A WAV of its own, seconds of 8 kHz mono, that the device's extractor, decoder and retriever know. */
    static File song(String name, int seconds) throws Exception {
        File file = new File(StorageManager.getInstance().getTempFolder(), name);
        // 8000 samples a second at 2 bytes each: a 10-second song holds 160000 bytes of silence
        // after its header.
        byte[] pcm = new byte[8000 * 2 * seconds];
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AudioRecorder.wavHeader(pcm.length, 8000, 1, 16));
            out.write(pcm);
        }
        // Each shadow is keyed the way the code opens the file: the extractor by its path, the
        // retriever by a data source built from its file URI; the decoder for audio/raw copies
        // buffers through unchanged.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), MediaFormat.createAudioFormat("audio/raw", 8000, 1), pcm);
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return file;
    }

    @Test
    public void projectMusicPickedAndTrimmedInItsMenuIsPlayedFromTheCutFileOnce() throws Exception {
        VideoClipFragmentActivity activity = openSaved("clips-20260101120012");
        click(activity, R.id.scene_bottom_menu_main_music_button);
        ClipAudioFragment1 music = fragment(activity, ClipAudioFragment1.class);
        // The first list item opens the music selector for a result; the song returned by URI
        // becomes the first project audio.
        tapListItem(music, 0);
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MusicSelectorActivity.class.getName(), selector.getComponent().getClassName());
        File song = song("tune.wav", 10);
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertEquals(song.getPath(), music.getClipAudios().get(0).filePath);
        // The second item opens the trim menu for that audio; its wave is built off the main
        // thread, so the test waits for it.
        tapListItem(music, 1);
        SubAudio audio = music.getNode(1).subAudio;
        idleUntil(() -> audio.waveList != null);

        // the left handle dragged a quarter of the way in, then ok
        AudioWaveSeekBar wave = (AudioWaveSeekBar) activity.findViewById(R.id.scene_center_menu_subautio_audio_wave_seekbar);
        // The finger starts at the centre of the left handle and moves a quarter of the seek bar's
        // width, which puts the start near 0.25.
        float x = wave.getDragBarWidth() / 2f, y = wave.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? x : x + wave.getSeekBarWidth() / 4f, y, 0));
        }
        assertEquals(0.25f, audio.start, 0.01f);
        click(activity, R.id.scene_center_menu_subautio_ok_button);
        // Ok cuts the chosen part into its own file while a dialog shows; the test waits for the
        // path and for the dialog to close.
        idleUntil(() -> audio.subFilePath != null && !ShadowDialog.getLatestDialog().isShowing());
        // the cut file holds the chosen part: a quarter of the song's 160000 bytes
        assertEquals((int) ((audio.end - audio.start) * 80000) * 2 + 44, new File(audio.subFilePath).length(), 4);

        // the player (preview and export) takes the cut file from its start, for its whole length, once
        tap(activity.findViewById(R.id.fragment_video_play_magic_media_codec_view));
        // The player's audio list is private, so it is read by reflection through the fragment's
        // clipPlayer field.
        List<PsdAudio> played = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment(activity, VideoPlayFragment.class), "clipPlayer"), "audioList");
        assertEquals(1, played.size());
        assertEquals(audio.subFilePath, played.get(0).url);
        assertEquals(0, played.get(0).begin);
        // The end in milliseconds is the chosen fraction of the 10000 ms song, and stop − start
        // equals it, so the cut file plays once over its whole length.
        assertEquals((long) ((audio.end - audio.start) * 10000), played.get(0).end, 1);
        assertEquals(played.get(0).end, played.get(0).stop - played.get(0).start);
    }

    @Test
    public void clipSubtitleAndProjectTitleAreSaved() throws Exception {
        VideoClipFragmentActivity activity = openSaved("clips-20260101120007");
        ClipVideo clip = fragment(activity, ClipVideoFragment.class).collectClips().get(0);
        click(activity, R.id.scene_bottom_menu_main_menu_button);
        click(activity, R.id.scene_bottom_menu_item_clip_subtitle_button);
        tapListItem(fragment(activity, SubtitleFragment.class), 0);
        click(activity, R.id.scene_center_menu_subtitle_effects_textview);
        tapItem(activity, R.id.scene_center_menu_subtitle_effects_recycler_view, 2);
        click(activity, R.id.scene_center_menu_subtitle_typeface_textview);
        tapItem(activity, R.id.scene_center_menu_subtitle_typeface_recycler_view, 1);
        click(activity, R.id.scen_center_menu_subtitle_rotate_textview);
        View ball = activity.findViewById(R.id.scene_center_menu_subtitle_rotate_ball_view);
        drag(ball, 0, ball.getHeight() / 4f); // a drag over the ball's whole height turns it 180 degrees
        confirmSubtitle(activity, "caption");
        Subtitle caption = clip.subtitles.get(0);
        assertEquals("caption", caption.subtitle);
        assertEquals(((TextNode) ((SubtitleEffectsAdapter) ((RecyclerView) activity.findViewById(
                R.id.scene_center_menu_subtitle_effects_recycler_view)).getAdapter()).getItem(2)).nodeType, caption.effectId);
        assertTrue(caption.typefaceName.startsWith("fonts/"));
        // A drag over a quarter of the ball's height turns the caption 45 degrees around X, within
        // half a degree.
        assertEquals(45f, caption.rotateX, 0.5f);

        click(activity, R.id.scene_bottom_menu_item_clip_back_button);
        click(activity, R.id.scene_bottom_menu_main_title_button);
        ClipTitleFragment titles = fragment(activity, ClipTitleFragment.class);
        tapListItem(titles, 0);
        confirmSubtitle(activity, "title");
        assertEquals("title", titles.getSubtitles().get(0).subtitle);

        // Back and ok save the project, and the reread config keeps the caption's 45-degree turn.
        click(activity, R.id.back_button);
        chooseInSheet(activity.getString(R.string.ok));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        File saved = new File(StorageManager.getInstance().getDownloadFolder(), "clips-20260101120007");
        assertEquals(45f, ProjectStorage.parseProject(ProjectStorage.readConfig(saved.getPath())).clipVideos.get(0).subtitles.get(0).rotateX, 0.5f);
    }

    @Test
    public void clipSubAudioFromALocalFileIsAdded() throws Exception {
        VideoClipFragmentActivity activity = openSaved("clips-20260101120008");
        ClipVideo clip = fragment(activity, ClipVideoFragment.class).collectClips().get(0);
        click(activity, R.id.scene_bottom_menu_main_menu_button);
        click(activity, R.id.scene_bottom_menu_item_clip_music_button);
        tapListItem(fragment(activity, SubAudioFragment.class), 0);
        chooseInSheet(activity.getString(R.string.local_file));
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MusicSelectorActivity.class.getName(), selector.getComponent().getClassName());

        File song = new File(StorageManager.getInstance().getTempFolder(), "voice.mp3");
        // An empty file is enough: the picked URI's path is what the clip's sub-audio stores.
        assertTrue(song.createNewFile());
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertEquals(song.getPath(), clip.subAudios.get(0).filePath);
    }

    @Test
    public void heldRecordButtonAddsAVoiceOver() throws Exception {
        VideoClipFragmentActivity activity = openSaved("clips-20260101120010");
        ClipVideo clip = fragment(activity, ClipVideoFragment.class).collectClips().get(0);
        click(activity, R.id.scene_bottom_menu_main_menu_button);
        click(activity, R.id.scene_bottom_menu_item_record_button);
        View button = activity.findViewById(R.id.fragment_menu_record_record_button);
        // The button is held 1.5 seconds of both real and looper time before the UP, whose event
        // time is 1500 ms.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 1, 1, 0));
        // The recording is added off the main thread; it arrives as a sub-audio of type 2 whose
        // file exists.
        idleUntil(() -> clip.subAudios.size() == 1);
        assertEquals(2, clip.subAudios.get(0).audioType);
        assertTrue(new File(clip.subAudios.get(0).filePath).exists());
    }

    @Test
    public void savedProjectKeepsItsRecordedAudioWhenBackSavesIt() throws Exception {
        ClipSourceCollection project = ProjectStorage.parseProject(savedProject("clips-20260101120013"));
        ClipAudio voice = new ClipAudio();
        // The recording starts in the temp folder, outside the project folder, flagged as recorded
        // with type 2.
        voice.filePath = new File(StorageManager.getInstance().getTempFolder(), "record.wav").getAbsolutePath();
        Files.write(new File(voice.filePath).toPath(), new byte[16]);
        voice.isRecord = true;
        voice.audioType = 2;
        voice.duration = 1000;
        voice.inVideoEnd = 0.2f;
        project.clipAudios = new ArrayList<>(List.of(voice));
        VideoClipFragmentActivity activity = open(new Intent().putExtra("clips_model", 1).putExtra("STRING", ProjectStorage.projectToJson(project)));

        activity.onBackPressed();
        chooseInSheet(activity.getString(R.string.ok));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        File folder = new File(StorageManager.getInstance().getDownloadFolder(), "clips-20260101120013");
        // The recording is moved into the project folder, and the saved project plays it from there.
        File moved = new File(folder, "record.wav");
        assertTrue(moved.exists());
        // The saved config points at the moved file, not at the temp path the project was opened
        // with.
        assertEquals(moved.getAbsolutePath(), ProjectStorage.parseProject(ProjectStorage.readConfig(folder.getPath())).clipAudios.get(0).filePath);
    }
}
