/*
 * Exercises the subtitle editor inside the video player's layout and the animated subtitle view
 * whose frames are requested by position, with native graphics so the text is really drawn into
 * pixels. The editor test runs one editing session in a fixed order (reset, typing, zooming,
 * dragging, effect preview, then confirm and delete), checking each step through the recorded
 * listener calls or the editor's getters. The second test renders a typewriter subtitle at two
 * positions and compares how many red pixels each frame holds.
 */
package com.fennomex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cyvetec.xpro.R;
import com.fennomex.tools.htextview.AnimType;
import com.fennomex.ui2_0.bean.Subtitle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitlesTest {
    private Activity activity;
    /**
     * A plain frame set as the activity's content, so views added to it are measured and laid out
     * when the looper runs.
     */
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Moves the main looper's clock forward by the given time, running the layout passes, posted
     * work and animation steps that fall due in that span.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void editorMovesZoomsTakesTextAndConfirms() {
        // the player's layout holds the editor
        LayoutInflater.from(activity).inflate(R.layout.fragment_video_play_layout, root);
        SubtitleEditView editor = root.findViewById(R.id.fragment_video_play_subtitle_add_subtitle_edit_view);
        editor.setVisibility(View.VISIBLE);
        // 20 ms lets the editor be laid out before any of its sizes are read.
        idle(20);
        List<String> calls = new ArrayList<>();
        editor.setOnItemButtonClickListener(new SubtitleEditView.OnItemButtonClickListener() {
            @Override
            public void onDelete() {
                calls.add("delete");
            }

            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onTextChanged(String text, int color) {
                calls.add(text + " " + Integer.toHexString(color));
            }
        });
        // reset runs after the listener is set, and the following idle lays the box out at its new
        // place before the centring check.
        editor.reset();
        idle(20);
        View box = editor.findViewById(R.id.subtitle_edit_view_drag_id);
        // reset centres the box
        assertEquals(editor.getWidth() / 2 - box.getWidth() / 2, editor.getLocationX());

        EditText edit = editor.findViewById(R.id.subtitle_edit_view_text_id);
        // Typing fires onTextChanged with the text and the current colour, which is still red
        // because no other colour was chosen.
        edit.setText("Hello");
        assertEquals("Hello ffff0000", calls.get(calls.size() - 1));
        assertEquals("Hello", editor.getText());

        // the zoom corner: moving down-right grows the text by half a point a step
        View zoom = ((ViewGroup) box).getChildAt(1);
        // Two moves of 5 px each way from a point 5 px inside the corner must add 1 point in all,
        // half a point per move event.
        float size = editor.getTextSize();
        float zx = box.getLeft() + zoom.getLeft() + 5;
        float zy = box.getTop() + zoom.getTop() + 5;
        Touch.send(editor, MotionEvent.ACTION_DOWN, zx, zy);
        Touch.send(editor, MotionEvent.ACTION_MOVE, zx + 5, zy + 5);
        Touch.send(editor, MotionEvent.ACTION_MOVE, zx + 10, zy + 10);
        Touch.send(editor, MotionEvent.ACTION_UP, zx + 10, zy + 10);
        assertEquals(size + 1f, editor.getTextSize(), 0);

        // the box is held by its text (away from the zoom corner) and dragged 30 px right and
        // 20 down, then beyond the right edge
        int x0 = editor.getLocationX();
        int y0 = editor.getLocationY();
        // The grip point is 5 px in from the box's left edge at its vertical middle, clear of the
        // zoom corner.
        float cx = box.getLeft() + 5;
        float cy = box.getTop() + box.getHeight() / 2f;
        Touch.dragInFrames(editor, cx, cy, cx + 30, cy + 20);
        // (the drag helper keeps the touch slop, so the box trails the finger by a few pixels)
        assertTrue(editor.getLocationX() > x0 + 10 && editor.getLocationY() > y0 + 5);
        // The editor's reported location is the box's own left and top, so the two stay equal
        // after the drag.
        assertEquals(box.getLeft(), editor.getLocationX());
        assertEquals(box.getTop(), editor.getLocationY());
        cx = box.getLeft() + 5;
        cy = box.getTop() + box.getHeight() / 2f;
        // A 300 px drag right would carry the box past the edge, so the location is expected to
        // stop at the editor's width less the box's width.
        Touch.dragInFrames(editor, cx, cy, cx + 300, cy);
        assertEquals(editor.getWidth() - box.getWidth(), editor.getLocationX());

        // the chosen effect is previewed in place of the text field, and back
        editor.updateAnimType(AnimType.TYPEWRITER);
        // In effect mode the text field is hidden, the box's third child shows the preview, and
        // getEffect returns the chosen type's ordinal.
        editor.changeToAnimModel();
        assertEquals(View.INVISIBLE, edit.getVisibility());
        assertEquals(View.VISIBLE, ((ViewGroup) box).getChildAt(2).getVisibility());
        assertEquals(AnimType.TYPEWRITER.ordinal(), editor.getEffect());
        editor.changeToEditModel();
        assertEquals(View.VISIBLE, edit.getVisibility());

        // ok: editing ends and the confirmation follows
        editor.getChildAt(2).performClick();
        idle(300);
        assertEquals("confirm", calls.get(calls.size() - 1));
        // After confirm the editor's second child is hidden, yet performClick still runs its click
        // handler, which reports delete.
        assertEquals(View.INVISIBLE, editor.getChildAt(1).getVisibility());
        editor.getChildAt(1).performClick();
        idle(300);
        assertEquals("delete", calls.get(calls.size() - 1));
    }

    @Test
    public void animatedSubtitleFramesShowMoreTextAsTheEffectRuns() {
        Subtitle subtitle = new Subtitle();
        subtitle.subtitle = "WWWW";
        subtitle.color = Color.RED;
        subtitle.textSize = 30;
        subtitle.locationX = 10;
        subtitle.locationY = 10;
        subtitle.titleViewWidth = 200;
        subtitle.titleViewHeight = 60;
        // The effect is stored as the animation type's ordinal, the same value the editor's
        // getEffect returns.
        subtitle.effectId = AnimType.TYPEWRITER.ordinal();
        SubtitleRichView view = new SubtitleRichView(activity, subtitle);
        // The view is added at 320 by 200 and given 20 ms to lay out before any frame is
        // requested.
        root.addView(view, new FrameLayout.LayoutParams(320, 200));
        idle(20);
        // the exporter asks for a frame per position; each frame shows the position asked before
        int start = redPixels(frameAt(view, 0));
        int finish = redPixels(frameAt(view, 10000));
        // At position 0 no red text is drawn yet, while at 10000 enough of the four letters shows
        // to give more than 50 red pixels.
        assertEquals(0, start);
        assertTrue(finish > 50);
    }

    /**
     * The first request names the position, the idle lets the view draw it, and the second request
     * returns that frame; the copy keeps the counted pixels fixed even if the view draws into the
     * same bitmap later.
     */
    private Bitmap frameAt(SubtitleRichView view, long position) {
        view.getWidgetBitmap(position);
        idle(20);
        Bitmap bitmap = view.getWidgetBitmap(position);
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Counts pixels that are strongly red, low in green and mostly opaque, so the subtitle's red
     * text is counted and transparent background is not.
     */
    private static int redPixels(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 60 && Color.alpha(c) > 200) {
                    n++;
                }
            }
        }
        return n;
    }
}
