/*
 * Robolectric tests of HTextView's text animations. A view is laid out at 400 by 100 and given an
 * AnimType and text. It is then moved to a time in ms with onDuration and drawn onto a canvas that
 * records each drawText call with its alpha. The checks cover the typewriter's per-character
 * timing, the particle effect that moves shared letters and fades the rest, and the plain type
 * with no animation. They also cover TextDiff's pairing of characters between old and new text.
 */
package com.fennomex.tools.htextview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.fennomex.tools.htextview.diff.TextDiff;
import com.fennomex.tools.htextview.effects.CharMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HTextViewTest {

    /** Canvas that keeps the text drawn on it, with the alpha it was drawn in. */
    private static class TextCanvas extends Canvas {
        /**
         * Filled in step with alphas, one entry per drawText call in drawing order, so index i of
         * both lists describes the same call.
         */
        final List<String> texts = new ArrayList<>();
        final List<Integer> alphas = new ArrayList<>();

        TextCanvas() {
            super(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            texts.add(text.subSequence(start, end).toString());
            alphas.add(paint.getAlpha());
        }

        /**
         * Forwards to the CharSequence overload so either kind of call is recorded once; neither
         * override calls super, so nothing reaches the bitmap.
         */
        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            drawText((CharSequence) text, start, end, x, y, paint);
        }
    }

    private static HTextView layOut(AnimType type) {
        HTextView view = new HTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
        view.setBackgroundColor(0);
        view.setAnimateType(type);
        // The raw sizes are passed as measure specs; their mode bits are zero, which MeasureSpec
        // reads as UNSPECIFIED.
        view.measure(400, 100);
        view.layout(0, 0, 400, 100);
        return view;
    }

    private static TextCanvas frameAt(HTextView view, long ms) {
        // The elapsed time is set before drawing, so each frame is a snapshot at ms rather than
        // played in real time.
        view.onDuration(ms);
        TextCanvas canvas = new TextCanvas();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void typewriterShowsOneMoreCharacterEvery150Ms() {
        HTextView view = layOut(AnimType.TYPEWRITER);
        view.animateText("Hello");
        // One step per character plus one: 6 x 150 ms.
        assertEquals(900f, view.getAnimDuration(), 0f);
        // At 100 ms no 150 ms step has passed, giving empty text; at 300 ms two have, giving "He";
        // 5000 ms is past the 900 ms end, giving the whole word.
        assertEquals(List.of(""), frameAt(view, 100).texts);
        assertEquals(List.of("He"), frameAt(view, 300).texts);
        assertEquals(List.of("Hello"), frameAt(view, 5000).texts);
        assertEquals("Hello", view.getText().toString());
    }

    @Test
    public void particleEffectKeepsSharedCharactersAndFadesTheOthers() {
        HTextView view = layOut(AnimType.ANVIL);
        view.animateText("cat");
        // The first call makes "cat" the current text, so this one animates from "cat" to "act".
        view.animateText("act");
        float duration = view.getAnimDuration();
        assertTrue(duration > 0);
        // Every letter of "cat" has its place in "act": the old letters slide there, fully shown,
        // and no new letter is drawn over them.
        TextCanvas end = frameAt(view, (long) duration);
        assertEquals(List.of("c", "a", "t"), end.texts);
        assertEquals(List.of(255, 255, 255), end.alphas);

        view.animateText("dog");
        TextCanvas faded = frameAt(view, (long) view.getAnimDuration());
        // "act" shares nothing with "dog": its letters are drawn fully faded.
        assertEquals(List.of("d", "a", "o", "c", "g", "t"), faded.texts);
        // The six calls pair each position's new letter, drawn first at alpha 255, with the old
        // letter at that position, drawn at alpha 0.
        assertEquals(List.of(255, 0, 255, 0, 255, 0), faded.alphas);
    }

    @Test
    public void plainTypeDrawsTheTextAtOnce() {
        HTextView view = layOut(AnimType.NULL);
        view.animateText("Title");
        assertEquals(0f, view.getAnimDuration(), 0f);
        assertEquals("Title", view.getText().toString());
        // Also pins NULL as the first constant of AnimType, so reordering the enum fails this
        // test.
        assertEquals(AnimType.NULL, AnimType.values()[0]);
    }

    @Test
    public void eachCharacterMatchesAtMostOneCharacterOfTheOtherText() {
        // For "aab" to "ab", old 0 ('a') pairs with new 0, old 1 (the second 'a') finds no
        // unpaired 'a' left, and old 2 ('b') pairs with new 1.
        List<CharMatch> matches = TextDiff.computeMatches("aab", "ab");
        assertEquals(2, matches.size());
        assertEquals(0, matches.get(0).oldIndex);
        assertEquals(0, matches.get(0).newIndex);
        assertEquals(2, matches.get(1).oldIndex);
        assertEquals(1, matches.get(1).newIndex);
        // New index 1 is paired, so the -1 must refer to old index 1, the unpaired 'a'.
        assertEquals(-1, TextDiff.findMatchIndex(1, matches));
    }
}
