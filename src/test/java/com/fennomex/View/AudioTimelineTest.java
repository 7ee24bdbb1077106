/*
 * Puts the timeline widgets through scripted touches and timers under Robolectric and checks what
 * their listeners report. Each view is first laid out at a fixed size with the Touch helper,
 * because every asserted value is an offset or fraction of that size. Zoom is bounded by the
 * laid-out width, playhead progress is handle offset over width, and clips sit at fractions of the
 * track. Countdowns and long presses run on real time, so those tests sleep or poll with
 * Touch.holdUntil, then idle the main looper to deliver posted callbacks.
 */
package com.fennomex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fennomex.adapter.node.AudioClipNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTimelineTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void masterBlockZoomsByPinchWithinOneToFourTimesAndScrollsWithinItsWidth() {
        BlockView block = new BlockView(activity);
        block.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
        Touch.layout(block, 400, 100);
        List<Float> widths = new ArrayList<>();
        List<Float> moves = new ArrayList<>();
        block.setOnViewWidthChangeListener(widths::add);
        block.setOnViewMoveListener(moves::add);

        // fingers 200 px apart spread to 500 px: 300 px wider
        Touch.pinch(block, 50, 100, 300, 0, 500);
        // The width grows by the change in finger spacing: 400 + (500 − 200) = 700.
        assertEquals(700f, widths.get(widths.size() - 1), 0);
        // Spreading the fingers to 3000 px would give far more than four times the 400 px base, so
        // the width is capped at 4 × 400 = 1600.
        Touch.pinch(block, 50, 100, 300, 0, 3000);
        assertEquals(1600f, widths.get(widths.size() - 1), 0);
        // Pinching the fingers from 3000 to 10 px apart would shrink the block below its base, so
        // the width stops at 400, one times.
        Touch.pinch(block, 50, 0, 3000, 100, 110);
        assertEquals(400f, widths.get(widths.size() - 1), 0);

        // At 700 px wide inside a 400 px window, the block has 300 px of room to scroll.
        block.setWidth(700);
        Touch.layout(block, 700, 100);
        Touch.drag(block, 600, 50, 500, 50);
        Touch.drag(block, 600, 50, 100, 50);
        Touch.drag(block, 100, 50, 200, 50);
        // -100, then only -200 more (700 - 400 of room), then back 100
        assertEquals(-100f, moves.get(0), 0);
        assertEquals(-200f, moves.get(1), 0);
        assertEquals(100f, moves.get(2), 0);
    }

    @Test
    public void playheadIsDraggedByItsHandleAndKeepsItsProgressOnResize() {
        SeekView seek = new SeekView(activity);
        seek.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
        Touch.layout(seek, 400, 100);
        seek.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        // Both presses are at y 90; x 5 is on the handle at progress 0, and x 200 is well away
        // from it.
        MotionEvent onHandle = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 90, 0);
        MotionEvent offHandle = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 90, 0);
        assertTrue(seek.readyToMove(onHandle));
        assertFalse(seek.readyToMove(offHandle));
        seek.doMove(100);
        // 100 px of the 400 px width is a quarter.
        assertEquals(0.25f, seek.getProgress(), 1e-6);
        // Moves clamp at both ends: -500 stops at 0 and +1000 stops at 1.
        seek.doMove(-500);
        assertEquals(0f, seek.getProgress(), 0);
        seek.doMove(1000);
        assertEquals(1f, seek.getProgress(), 0);
        // the timeline zooms: the handle keeps its place in time
        seek.updateProgress(0.5f);
        seek.setViewWidth(800);
        // At 0.5 of the new 800 px width the handle is at 400 px; 200 px more gives 600 / 800 =
        // 0.75.
        seek.doMove(200);
        assertEquals(0.75f, seek.getProgress(), 1e-6);
    }

    @Test
    public void countDownRunsToItsEndAndReportsIt() throws Exception {
        CountDownView count = new CountDownView(activity);
        Touch.layout(count, 300, 10);
        boolean[] finished = {false};
        count.setOnCountDownFinishListener(() -> finished[0] = true);
        count.setCount(200);
        count.reset();
        count.startCountDown();
        Touch.holdUntil(() -> finished[0]);
        assertTrue(finished[0]);

        // stopped early, it does not finish
        finished[0] = false;
        // The count is long enough not to run out in the 300 ms waited below, so only stopCount
        // ends it.
        count.setCount(60000);
        count.startCountDown();
        count.stopCount();
        Thread.sleep(300);
        // Sleeping lets real time pass; idling the main looper then runs any callback the
        // countdown posted in that time.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(finished[0]);

        // restarted before it ran out, the old count is not reported as finished
        count.startCountDown();
        count.startCountDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(finished[0]);
        // Stopped so the long count does not keep running after the test.
        count.stopCount();
    }

    @Test
    public void recordButtonRecordsWhileHeldOrClicksWithoutATouchListener() {
        TRecordButton button = new TRecordButton(activity);
        Touch.layout(button, 100, 100);
        List<String> calls = new ArrayList<>();
        button.setOnRecordButtonTouchListener(new TRecordButton.OnRecordButtonTouchListener() {
            @Override
            public void onRecordStart() {
                calls.add("start");
            }

            @Override
            public void onRecordStop() {
                calls.add("stop");
            }
        });
        // With a record listener set, press and release map straight to start and stop.
        Touch.send(button, MotionEvent.ACTION_DOWN, 50, 50);
        assertEquals("[start]", calls.toString());
        Touch.send(button, MotionEvent.ACTION_UP, 50, 50);
        assertEquals("[start, stop]", calls.toString());

        // RecordActivity binds it as a plain button
        TRecordButton plain = new TRecordButton(activity);
        // The button is attached to a window and the looper idled because a View posts its click
        // to the main looper on release; the later idle runs it.
        activity.setContentView(plain, new ViewGroup.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        plain.setOnClickListener(v -> calls.add("click"));
        Touch.send(plain, MotionEvent.ACTION_DOWN, 50, 50);
        Touch.send(plain, MotionEvent.ACTION_UP, 50, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, stop, click]", calls.toString());
    }

    @Test
    public void trackSelectsByTapDragsAfterALongPressAndPushesOverlapsAside() throws Exception {
        TrackView track = new TrackView(activity);
        track.setLayoutParams(new ViewGroup.LayoutParams(400, 50));
        Touch.layout(track, 400, 50);
        AudioClipNode first = new AudioClipNode();
        first.filePath = "/music/first.mp3";
        first.inVideoStart = 0f;
        first.inVideoEnd = 0.25f;
        AudioClipNode second = new AudioClipNode();
        second.filePath = "/music/second.mp3";
        second.inVideoStart = 0.5f;
        second.inVideoEnd = 0.75f;
        // Clip times are fractions of the 400 px track: the first clip spans 0–100 px and the
        // second 200–300 px.
        track.setTrackList(new ArrayList<>(java.util.Arrays.asList(first, second)));
        track.draw(new Canvas(Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888)));
        List<String> calls = new ArrayList<>();
        track.setOnTouchBlockListener(new TrackView.OnTouchBlockListener() {
            @Override
            public void onBlockDragged(AudioClipNode clip) {
                calls.add("dragged " + clip.filePath);
            }

            @Override
            public void onBlockSelected(AudioClipNode clip) {
                calls.add("selected " + clip.filePath);
            }
        });
        // x 50 falls inside the first clip, and a tap without a long hold only selects it.
        Touch.send(track, MotionEvent.ACTION_DOWN, 50, 25);
        Touch.send(track, MotionEvent.ACTION_UP, 50, 25);
        assertEquals("[selected /music/first.mp3]", calls.toString());

        // held half a second, the second clip follows the finger 120 px left, onto the first
        Touch.send(track, MotionEvent.ACTION_DOWN, 250, 25);
        // The clip's alpha dropping to 0x88 marks that the long press has been taken and dragging
        // can start.
        Touch.holdUntil(() -> second.drawable.getAlpha() == 0x88);
        Touch.send(track, MotionEvent.ACTION_MOVE, 130, 25);
        assertEquals("dragged /music/second.mp3", calls.get(calls.size() - 1));
        // The start follows the finger: 0.5 − 120 / 400 = 0.2, so the clip now overlaps the first
        // one, which ends at 0.25.
        assertEquals(0.2f, second.inVideoStart, 1e-3);
        Touch.send(track, MotionEvent.ACTION_UP, 130, 25);
        // released over the first clip's second half, it is put right after it
        assertEquals(0.25f, second.inVideoStart, 1e-3);
        // Pushed to the first clip's end, it keeps its length of 0.25 and so ends at 0.5, while
        // the first clip stays in place.
        assertEquals(0.5f, second.inVideoEnd, 1e-3);
        assertEquals(0f, first.inVideoStart, 0);

        // a clip narrower than its label still draws
        AudioClipNode clip = new AudioClipNode();
        clip.filePath = "/music/short.mp3";
        // 4 px of the 400 px track
        clip.inVideoStart = 0.5f;
        clip.inVideoEnd = 0.51f;
        track.setTrackList(new ArrayList<>(java.util.Arrays.asList(clip)));
        // The check passes if drawing the 4 px clip does not throw.
        track.draw(new Canvas(Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888)));
    }
}
