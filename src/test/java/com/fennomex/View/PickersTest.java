/*
 * Checks the colour picker, the round colour dot and the crop panel in native graphics mode, so
 * drawing produces real pixels that can be read back. show adds each view at a fixed size and
 * idles the looper, so the view is laid out before any touch. Touch.dragInFrames moves in steps
 * with layout between them. The asserts turn positions into hues on a 400 px band, greys on the
 * last 100 px, or crop fractions of a 400x300 panel.
 */
package com.fennomex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickersTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    private <T extends android.view.View> T show(T view, int w, int h) {
        root.addView(view, new FrameLayout.LayoutParams(w, h));
        // Idling runs the layout pass, so the touch and margin arithmetic sees the given size.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void colorThumbPicksTheHueUnderItAndTheDotShowsIt() {
        ColorView colors = show(new ColorView(activity), 500, 80);
        List<Integer> changing = new ArrayList<>();
        List<Integer> changed = new ArrayList<>();
        colors.setOnSelecterChangeListener(new ColorView.OnSelecterChangeListener() {
            @Override
            public void onColorChanging(int c) {
                changing.add(c);
            }

            @Override
            public void onColorChanged(int c) {
                changed.add(c);
            }
        });
        // the 80 px thumb starts at the left; its centre is dragged to x 240 of the 400 px hue band
        Touch.dragInFrames(colors, 40, 40, 240, 40);
        // onColorChanging fires during the drag, and onColorChanged carries the final colour.
        assertTrue(changing.size() > 0);
        int expected = ColorView.getHSVColor(216);
        assertEquals(expected, (int) changed.get(changed.size() - 1));
        assertEquals(expected, colors.getColor());

        JustRoundColorView dot = show(new JustRoundColorView(activity, null), 40, 40);
        dot.setColor(colors.getColor());
        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        dot.draw(new Canvas(shot));
        assertEquals(expected, shot.getPixel(20, 20));
        // The corner pixel (1, 1) lies outside the round dot, so it stays fully transparent.
        assertEquals(0, shot.getPixel(1, 1));
    }

    @Test
    public void positionAtPutsHuesOnTheBandAndGreysOnTheLastFifth() {
        ColorView colors = show(new ColorView(activity), 500, 80);
        int[] told = {0};
        colors.setOnSelecterChangeListener(new ColorView.OnSelecterChangeListener() {
            @Override
            public void onColorChanging(int c) {
            }

            @Override
            public void onColorChanged(int c) {
                told[0] = c;
            }
        });
        android.view.View thumb = colors.getChildAt(1);
        colors.positionAt(ColorView.getHSVColor(180));
        // Hue 180 is 180 / 360 × 400 = 200 px along the band; the margin is that centre less half
        // of the 80 px thumb.
        assertEquals(200 - 40, ((RelativeLayout.LayoutParams) thumb.getLayoutParams()).leftMargin);
        // positionAt also reports the colour through onColorChanged.
        assertEquals(ColorView.getHSVColor(180), told[0]);
        colors.positionAt(0xff808080);
        // brightness 0.5 of the grey band 400..500
        assertEquals(400 + 50 - 40, ((RelativeLayout.LayoutParams) thumb.getLayoutParams()).leftMargin);
    }

    @Test
    public void cropBoxMovesInsideThePanelAndResizesByItsEdges() {
        CropPanel panel = show(new CropPanel(activity), 400, 300);
        List<float[]> areas = new ArrayList<>();
        panel.setOnCropAreaChangedListener((l, t, r, b) -> areas.add(new float[]{l, t, r, b}));
        // As fractions of the 400x300 panel, the box spans x 100–300 and y 75–225.
        panel.setCropArea(0.25f, 0.25f, 0.75f, 0.75f);
        shadowOf(Looper.getMainLooper()).idle();
        assertArea(panel.getCropArea(), 0.25f, 0.25f, 0.75f, 0.75f);

        // dragged by its middle far to the right, it stops at the panel's edge
        Touch.dragInFrames(panel, 200, 150, 600, 150);
        shadowOf(Looper.getMainLooper()).idle();
        // Moved 400 px right, the box's right edge stops at 400, so its 200 px width starts at
        // 200, which is 0.5.
        assertArea(panel.getCropArea(), 0.5f, 0.25f, 1f, 0.75f);

        // its left edge dragged 100 px left widens it
        Touch.dragInFrames(panel, 202, 150, 102, 150);
        shadowOf(Looper.getMainLooper()).idle();
        assertArea(panel.getCropArea(), 0.25f, 0.25f, 1f, 0.75f);
        // the listener hears each step as laid out (one step behind the finger)
        float[] last = areas.get(areas.size() - 1);
        // The looser 0.03 tolerance on the left edge allows for the report lagging a step; the
        // right edge did not move.
        assertEquals(0.25f, last[0], 0.03f);
        assertEquals(1f, last[2], 0.01f);

        // the reset the player offers: the whole frame
        panel.setCropArea(0f, 0f, 1f, 1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertArea(panel.getCropArea(), 0f, 0f, 1f, 1f);
        // an aspect ratio fits the largest such box into it: 16:9 of 400x300 is 400x225
        panel.formatCropArea(16, 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertArea(panel.getCropArea(), 0f, 0f, 1f, 0.75f);
        // Fitted into the current 400x225 box, the largest square is 225x225 at its top-left. The
        // right edge becomes 225 / 400 and the bottom stays 0.75.
        panel.formatCropArea(1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertArea(panel.getCropArea(), 0f, 0f, 225f / 400, 0.75f);
    }

    private static void assertArea(RectF area, float l, float t, float r, float b) {
        // A 0.01 tolerance is 4 px across the 400 px width and 3 px down the 300 px height.
        assertEquals(l, area.left, 0.01f);
        assertEquals(t, area.top, 0.01f);
        assertEquals(r, area.right, 0.01f);
        assertEquals(b, area.bottom, 0.01f);
    }
}
