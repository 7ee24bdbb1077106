/*
 * Drives six of the app's popup windows through Robolectric: each test builds a popup with a
 * started activity, shows it against that activity's decor view, fetches its content through
 * shown(), then clicks, taps or drags inside it and checks both the widgets' state and what the
 * popup reported to its listener. Listener callbacks are recorded as strings or int arrays in
 * lists, so one assertion checks order and values together. Touch events go straight to the inner
 * views through Touch.send, not through the popup window's own dispatch.
 */
package com.fennomex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetec.mediasdk.model.VideoBeautifyTheme;
import com.cyvetec.xpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    private Activity activity;
    private View anchor;
    /**
     * Records the export popup's callbacks in the order they fire; JUnit 4 creates a new test
     * instance for each test method, so the list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // A fully started activity has a window whose decor view can serve as the anchor that
        // every popup is shown against.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = activity.getWindow().getDecorView();
    }

    /**
     * Showing goes through the main looper, so it is idled first; Robolectric's shadow application
     * then gives the most recently opened PopupWindow, which must already be showing, and its
     * content view is where the tests look up the widgets. Call it only after the popup's show
     * method.
     */
    private View shown() {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * A down and an up at the same point with no move between them.
     */
    private static void tap(View view, float x, float y) {
        Touch.send(view, MotionEvent.ACTION_DOWN, x, y);
        Touch.send(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void exportPopupShowsProgressThenLookAndShare() {
        SaveProgressWindow window = new SaveProgressWindow(activity);
        window.setListener(new SaveProgressWindow.SaveProgressListener() {
            @Override
            public void onLook() {
                calls.add("look");
            }

            @Override
            public void onShare() {
                calls.add("share");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onBack() {
                calls.add("back");
            }
        });
        window.show(anchor, 0);
        View content = shown();
        TextView text = content.findViewById(R.id.save_progress_textview);
        // At half way the text still reads as saving and cancel is offered; clicking cancel puts
        // the first entry in the call list.
        window.setProgress(0.5f);
        assertEquals(activity.getString(R.string.saving), text.getText().toString());
        assertEquals(View.VISIBLE, content.findViewById(R.id.save_progress_cancel_button).getVisibility());
        content.findViewById(R.id.save_progress_cancel_button).performClick();

        // At 1 the popup switches to its finished state: cancel is hidden, look and share appear,
        // and clicking them and then back adds the remaining three entries in that order.
        window.setProgress(1f);
        assertEquals(activity.getString(R.string.successfully), text.getText().toString());
        assertEquals(View.GONE, content.findViewById(R.id.save_progress_cancel_button).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.save_progress_look_button).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.save_progress_share_button).getVisibility());
        content.findViewById(R.id.save_progress_look_button).performClick();
        content.findViewById(R.id.save_progress_share_button).performClick();
        content.findViewById(R.id.back_button).performClick();
        assertEquals("[cancel, look, share, back]", calls.toString());
    }

    @Test
    public void speedPopupSnapsTheKnobToANodeAndShowsItsSpeed() {
        DashboardPopup popup = new DashboardPopup(activity);
        List<Integer> nodes = new ArrayList<>();
        // Only the node index is kept; the first argument is not used here.
        popup.setOnSpeedChangeListener((count, node) -> nodes.add(node));
        popup.showAt(anchor, Gravity.BOTTOM, 0, 0);
        View content = shown();
        SpeedSelectBar bar = content.findViewById(R.id.pop_window_for_dashboard_view_speedselect_bar);
        // The bar is drawn once into an off-screen bitmap of its own size before it is touched, as
        // it would be drawn on screen.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The bar's width less 40 px is split into six steps, so node n lies at n * nodeWidth +
        // 20; for a 640 px bar nodeWidth is 100 and node 3 is at 320.
        int nodeWidth = (bar.getWidth() - 40) / 6;
        float y = bar.getHeight() / 2f;
        // the knob starts on node 3 (1x); dragged two nodes right and a little more, it snaps to 5
        float x = 3 * nodeWidth + 20;
        Touch.send(bar, MotionEvent.ACTION_DOWN, x, y);
        // The move ends 2 * nodeWidth + 5 px further right, 525 in the 640 px example and just
        // past node 5 at 520; the bar is expected to settle on node 5, report it and show 4.0x.
        Touch.send(bar, MotionEvent.ACTION_MOVE, x + 2 * nodeWidth + 5, y);
        Touch.send(bar, MotionEvent.ACTION_UP, x + 2 * nodeWidth + 5, y);
        assertEquals(5, (int) nodes.get(nodes.size() - 1));
        TextView speed = content.findViewById(R.id.pop_window_for_dashboard_view_text_view);
        assertEquals("4.0x", speed.getText().toString());
        // and to the slow end: 1/8x
        x = 5 * nodeWidth + 20;
        Touch.send(bar, MotionEvent.ACTION_DOWN, x, y);
        // A move to -200, far left of the bar, must stop at node 0 rather than going below it.
        Touch.send(bar, MotionEvent.ACTION_MOVE, -200, y);
        Touch.send(bar, MotionEvent.ACTION_UP, -200, y);
        assertEquals(0, (int) nodes.get(nodes.size() - 1));
        assertEquals("1/8x", speed.getText().toString());
        popup.dismiss();
        assertFalse(popup.isShowing());
    }

    @Test
    public void durationPopupReportsSecondsOutOfTen() {
        TimeSeekWindow window = new TimeSeekWindow(activity);
        List<int[]> times = new ArrayList<>();
        // Each report is stored as a pair of seconds and maximum.
        window.setListener((seconds, max) -> times.add(new int[]{seconds, max}));
        window.show(anchor, Gravity.BOTTOM, 0, 0);
        View content = shown();
        // 3.9 is shown and reported as 3, so the fraction is dropped rather than rounded, and the
        // maximum reported with it is 10.
        window.setProgress(3.9f);
        assertEquals("3s", ((TextView) content.findViewById(R.id.pop_window_time_textview)).getText().toString());
        assertEquals(3, times.get(0)[0]);
        assertEquals(10, times.get(0)[1]);
        window.dismiss();
        assertFalse(window.isShowing());
    }

    @Test
    public void volumePopupShowsTheClipVolumeAndReportsTheUsersChoice() {
        VolumePopup popup = new VolumePopup(activity);
        List<int[]> volumes = new ArrayList<>();
        // The ratio is set before the popup is shown; 0.3 on the bar's 100-step scale gives the 30
        // and 30% checked once it is up.
        popup.setVolumeRatio(0.3f);
        popup.setOnVolumeChangeListener((progress, max) -> volumes.add(new int[]{progress, max}));
        popup.setPopupWidth(300);
        popup.show(anchor, Gravity.BOTTOM, 0, 0);
        View content = shown();
        SeekBar bar = content.findViewById(R.id.pop_window_volume_seekbar);
        TextView text = content.findViewById(R.id.pop_window_volume_textview);
        assertEquals(30, bar.getProgress());
        assertEquals("30%", text.getText().toString());
        // a tap at the end of the bar sets it full
        tap(bar, bar.getWidth() - 1, bar.getHeight() / 2f);
        // The last report must be on a scale of 100 with a value above 90, and the label must show
        // that same value with a percent sign.
        int[] last = volumes.get(volumes.size() - 1);
        assertEquals(100, last[1]);
        assertTrue(last[0] > 90);
        assertEquals(last[0] + "%", text.getText().toString());
        popup.dismiss();
        assertFalse(popup.isShowing());
    }

    @Test
    public void filterPopupListsThemesAndMarksTheChosenOne() {
        ImageListWindow window = new ImageListWindow(activity);
        List<String> chosen = new ArrayList<>();
        // Each choice is recorded as position:id, the list index and the theme's id string.
        window.setListener((index, id) -> chosen.add(index + ":" + id));
        // One small bitmap serves both as the third theme's image and as the second argument to
        // setThemes.
        Bitmap none = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        window.setThemes(Arrays.asList(new VideoBeautifyTheme("0", "None", null),
                new VideoBeautifyTheme("7", "Warm", null), new VideoBeautifyTheme("9", "Cold", none)), none);
        window.showAt(anchor, Gravity.BOTTOM, 0, 0);
        // The content view's first child holds one item view per theme, in list order.
        ViewGroup list = (ViewGroup) ((ViewGroup) shown()).getChildAt(0);
        assertEquals(3, list.getChildCount());
        assertEquals("Warm", ((TextView) list.getChildAt(1).findViewById(R.id.image_list_item_textview)).getText().toString());
        // Clicking the second item's image selects it: the listener gets 1:7 and that item's
        // background turns blue.
        list.getChildAt(1).findViewById(R.id.image_list_item_imageview).performClick();
        assertEquals("[1:7]", chosen.toString());
        assertEquals(Color.BLUE, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        // the clip's saved filter id is marked when the popup opens again
        window.clearSelection();
        // selectTheme takes a theme id, not a position: id 9 is Cold at index 2, so that item
        // turns blue while Warm goes back to transparent.
        window.selectTheme(9);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(Color.BLUE, ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
    }

    @Test
    public void textPopupTakesTypedTextAColourAndAPlaceThenConfirms() {
        TextEditWindow window = new TextEditWindow(activity);
        List<String> results = new ArrayList<>();
        window.setListener(new TextEditWindow.TextEditListener() {
            @Override
            public void onConfirm(Bitmap bitmap, int x, int y, String text, int size, int color) {
                results.add(x + "," + y + " " + text + " " + size + " " + Integer.toHexString(color) + " " + (bitmap != null));
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
        // The popup is sized to 320 by 180 before it is shown, and every coordinate used below
        // lies inside that area.
        window.setSize(320, 180);
        window.show(anchor, Gravity.NO_GRAVITY, 0, 0);
        View content = shown();
        // All touches go to this view, the movable text box; per the drag comment below it starts
        // with its corner at (40, 40).
        ExpendableTextViewBase text = content.findViewById(R.id.pop_window_for_add_text_text_view);
        // the keys the activity hands on
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        // Only key-up events are sent; DEL removes the last character and S appends one, which
        // leaves the text Subtitls checked at confirm.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
        // a swatch of the colour strip: the third is green
        ((ViewGroup) content.findViewById(R.id.color_list_parent_layout)).getChildAt(2).performClick();
        // the text box is dragged 30 px right and 20 down from (40, 40)
        Touch.drag(text, 50, 50, 80, 70);
        Paint paint = new Paint();
        paint.setTextSize(48);
        // The paint repeats the 48 px size reported on confirm, so measureText gives the drawn
        // width of Subtitls; from the box's new left edge at 70 the tap lands 16 px past the end
        // of the text and 16 px above the box's top at 60, where the confirm control is expected.
        int right = 70 + (int) paint.measureText("Subtitls") + 16;
        tap(text, right, 60 - 16);
        // Confirm reports the new position (70, 60), the edited text, size 48, green as ff00ff00
        // and a non-null bitmap, and the popup closes.
        assertEquals("[70,60 Subtitls 48 ff00ff00 true]", results.toString());
        assertFalse(window.isShowing());

        // A separate, untouched popup is used for the cancel case, so nothing from the first
        // window carries over.
        TextEditWindow second = new TextEditWindow(activity);
        second.setListener(new TextEditWindow.TextEditListener() {
            @Override
            public void onConfirm(Bitmap bitmap, int x, int y, String t, int size, int color) {
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
        second.show(anchor, Gravity.NO_GRAVITY, 0, 0);
        View content2 = shown();
        // A tap 16 px up and left of the box's starting corner at (40, 40) is expected to hit
        // cancel, which also closes the popup.
        tap(content2.findViewById(R.id.pop_window_for_add_text_text_view), 40 - 16, 40 - 16);
        assertEquals("cancel", results.get(results.size() - 1));
        assertFalse(second.isShowing());
    }
}
