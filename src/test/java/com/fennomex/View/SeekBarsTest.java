package com.fennomex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fennomex.View.model.PreviewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeekBarsTest {
    // one pixel of rounding over a few hundred
    private static final float TOL = 0.005f;
    private Activity activity;
    private final List<float[]> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Bitmap render(android.view.View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void trimHandlesReportTheirPercentsAndNeverCross() {
        DoubleSeekBar bar = new DoubleSeekBar(activity);
        bar.setLayoutParams(new ViewGroup.LayoutParams(424, 48));
        Touch.layout(bar, 424, 48);
        // as the clip row binds its range
        bar.setStartPercent(0f);
        bar.setEndPercent(1f);
        bar.setOnSeekBarChangeListener((which, s, e) -> calls.add(new float[]{which, s, e}));
        // handles are 24 px wide, so the handles travel over 424 - 48 = 376 px
        Touch.drag(bar, 12, 24, 106, 24);
        float[] last = calls.get(calls.size() - 1);
        assertEquals(1, (int) last[0]);
        assertEquals(94f / 376, last[1], TOL);
        assertEquals(1f, last[2], TOL);

        Touch.drag(bar, 412, 24, 318, 24);
        last = calls.get(calls.size() - 1);
        assertEquals(2, (int) last[0]);
        assertEquals(94f / 376, last[1], TOL);
        assertEquals(282f / 376, last[2], TOL);

        // the start handle stops at the end handle; the end handle stops at the right edge
        Touch.drag(bar, 118 - 12, 24, 400, 24);
        last = calls.get(calls.size() - 1);
        assertEquals(last[2], last[1], TOL);
        calls.clear();
        Touch.drag(bar, 318 + 24, 24, 520, 24);
        assertEquals(1f, calls.get(calls.size() - 1)[2], TOL);

        // seek-bar mode: one handle as the progress marker over 400 px
        DoubleSeekBar progress = new DoubleSeekBar(activity);
        progress.setSeekModel(DoubleSeekBar.SEEK_MODEL_SEEK_BAR);
        progress.setLayoutParams(new ViewGroup.LayoutParams(424, 48));
        Touch.layout(progress, 424, 48);
        progress.updateProgress(100, 25);
        calls.clear();
        progress.setOnSeekBarChangeListener((which, s, e) -> calls.add(new float[]{which, s, e}));
        Touch.drag(progress, 100 + 12, 24, 300 + 12, 24);
        assertEquals(0.75f, calls.get(calls.size() - 1)[1], TOL);
    }

    @Test
    public void rangeSetBeforeLayoutIsKeptWhenTheStartHandleIsDragged() {
        DoubleSeekBar bar = new DoubleSeekBar(activity);
        bar.setLayoutParams(new ViewGroup.LayoutParams(424, 48));
        // the clip row binds a trimmed range before the bar is laid out
        bar.setStartPercent(0f);
        bar.setEndPercent(0.5f);
        Touch.layout(bar, 424, 48);
        bar.setOnSeekBarChangeListener((which, s, e) -> calls.add(new float[]{which, s, e}));
        Touch.drag(bar, 12, 24, 106, 24);
        float[] last = calls.get(calls.size() - 1);
        assertEquals(1, (int) last[0]);
        assertEquals(94f / 376, last[1], TOL);
        assertEquals(0.5f, last[2], TOL);
    }

    @Test
    public void clipRowTilesFramesAtSixteenByNineAndShowsTheCursor() throws Exception {
        ImageListSeekBar bar = new ImageListSeekBar(activity);
        bar.setLayoutParams(new ViewGroup.LayoutParams(400, 45));
        Touch.layout(bar, 400, 45);
        Drawable red = new ColorDrawable(Color.RED);
        Drawable green = new ColorDrawable(Color.GREEN);
        bar.setImageList(Arrays.asList(red, green));
        bar.setEditAbled(false);
        Bitmap shot = render(bar);
        // 45 px high gives 80 px tiles: red, then green repeated to the end
        assertEquals(80, bar.getImageWidth());
        assertEquals(Color.RED, shot.getPixel(40, 20));
        assertEquals(Color.GREEN, shot.getPixel(120, 20));
        assertEquals(Color.GREEN, shot.getPixel(390, 20));

        // held on a handle, the row widens five times for fine trimming; released, it returns
        List<Integer> longTouches = new ArrayList<>();
        bar.setOnLongTouchListener(longTouches::add);
        Touch.send(bar, MotionEvent.ACTION_DOWN, 12, 22);
        Touch.holdUntil(() -> !longTouches.isEmpty());
        assertEquals(2000, bar.getViewWidth());
        assertEquals("[1]", longTouches.toString());
        Touch.send(bar, MotionEvent.ACTION_UP, 12, 22);
        assertEquals(400, bar.getViewWidth());

        bar.enableSeekBar(true);
        bar.updateProgress(0.5f);
        shot = render(bar);
        // the cursor sits half way between the handles: 24 + 0.5 * 352 = 200
        assertTrue(shot.getPixel(200, 20) != Color.GREEN);
        assertEquals(Color.GREEN, shot.getPixel(210, 20));
    }

    @Test
    public void timelineStripDrawsEachClipInItsRangeAndAsksForMissingFrames() {
        ImageBlockListView strip = new ImageBlockListView(activity);
        strip.setLayoutParams(new ViewGroup.LayoutParams(400, 45));
        strip.setEditAbled(false);
        Touch.layout(strip, 400, 45);
        PreviewItem first = new PreviewItem();
        first.startRatio = 0f;
        first.endRatio = 0.5f;
        first.drawables = Arrays.<Drawable>asList(new ColorDrawable(Color.RED));
        PreviewItem second = new PreviewItem();
        second.startRatio = 0.5f;
        second.endRatio = 1f;
        second.drawables = Arrays.<Drawable>asList(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.GREEN));
        int[] reloads = {0};
        strip.setShouldReloadListener(() -> reloads[0]++);
        strip.setBlockList(Arrays.asList(first, second));
        Bitmap shot = render(strip);
        assertEquals(Color.RED, shot.getPixel(150, 20));
        assertEquals(Color.RED, shot.getPixel(198, 20));
        assertEquals(Color.BLUE, shot.getPixel(210, 20));
        assertEquals(Color.GREEN, shot.getPixel(390, 20));
        // 400 px of 80 px tiles needs 6, three are there
        assertTrue(reloads[0] > 0);

        // the strip follows the zoomed width
        strip.setWidth(800f);
        assertEquals(800, strip.getLayoutParams().width);
    }

    @Test
    public void waveTrimBarReportsDragStartAndRangeAndZoomsOnLongPress() throws Exception {
        AudioWaveSeekBar wave = new AudioWaveSeekBar(activity);
        wave.setSeekModel(AudioWaveSeekBar.SEEK_MODEL_AUDIO_EDIT);
        Touch.layout(wave, 432, 64);
        // as the callers do once it is laid out
        wave.setSelectedPercent(0f, 1f);
        int[] starts = {0};
        wave.setOnSeekBarChangeListener(new AudioWaveSeekBar.SeekBarChangeListener() {
            @Override
            public void onDragStart() {
                starts[0]++;
            }

            @Override
            public void onRangeChanged(int direction, float left, float right) {
                calls.add(new float[]{direction, left, right});
            }
        });
        // handles are 16 px wide: the range runs over 400 px
        Touch.drag(wave, 424, 32, 324, 32);
        Touch.drag(wave, 8, 32, 108, 32);
        assertEquals(2, starts[0]);
        float[] last = calls.get(calls.size() - 1);
        assertEquals(1, (int) last[0]);
        assertEquals(0.25f, last[1], TOL);
        assertEquals(0.75f, last[2], TOL);

        // held for half a second on a handle, the wave widens five times; release shrinks it back
        Touch.send(wave, MotionEvent.ACTION_DOWN, 108, 32);
        Touch.holdUntil(() -> wave.getSeekBarWidth() != 400);
        assertEquals(5 * 432 - 32, wave.getSeekBarWidth());
        Touch.send(wave, MotionEvent.ACTION_UP, 108, 32);
        assertEquals(400, wave.getSeekBarWidth());
    }

    @Test
    public void levelOverlayFillsOneBlockPerStep() {
        BlockSeekBar level = new BlockSeekBar(activity);
        Touch.layout(level, 150, 20);
        level.setBlockSize(15);
        level.updateProgress(5);
        Bitmap shot = render(level);
        // 150 / 15 + 1 = 11 px blocks: five fill 55 px
        assertEquals(Color.WHITE, shot.getPixel(50, 10));
        assertEquals(Color.BLACK, shot.getPixel(60, 10));
        // a background of the view's own stays behind the blocks
        level.setBackgroundColor(Color.BLUE);
        assertEquals(Color.WHITE, render(level).getPixel(50, 10));
    }

    @Test
    public void dialNeedleStaysOverTheViewBackground() {
        DashBoardView dial = new DashBoardView(activity);
        dial.setBackgroundColor(Color.BLUE);
        Touch.layout(dial, 200, 100);
        dial.setCurrentNode(3);
        // node 3 of 6 points the needle straight up from its pivot at (100, 75)
        assertEquals(Color.RED, render(dial).getPixel(100, 60));
    }
}
