package com.fennomex.tools.htextview.effects;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.Gravity;

import com.fennomex.tools.htextview.HTextView;
import com.fennomex.tools.htextview.diff.TextDiff;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the HTextView animators: keeps the old and the new text with the width of each of their
 * characters and where they start, matches their characters, and runs a ValueAnimator that the
 * subclass sets up in startAnimation and reads in onDrawText.
 */
public abstract class BaseTextAnimator {

    protected HTextView textView;
    protected CharSequence currentText = "";
    protected CharSequence oldText = "";
    protected TextPaint paint;
    protected TextPaint oldPaint;
    /**
     * ms since the animation started
     */
    protected float progress = 0;
    /**
     * set while the time is given by setTime rather than by the running animator
     */
    protected boolean manualProgress = false;
    protected long animationDuration = 0;
    /**
     * ms one character takes to appear
     */
    protected int charDuration = 400;
    protected float startX, startY, oldStartX, textSize;
    protected float[] gaps = new float[0];
    protected float[] oldGaps = new float[0];
    protected List<CharMatch> diffList = new ArrayList<CharMatch>();
    private ValueAnimator animator = null;

    /**
     * init must run before animateText, because the view and both paints are set only here. The
     * text already in the view becomes the text the first animation starts from.
     */
    public void init(HTextView view) {
        textView = view;
        currentText = view.getText();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        oldPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    public void animateText(CharSequence text) {
        if (text == null)
            text = "";
        // A fresh ValueAnimator is made for every call, so the running one is cancelled before the
        // texts are swapped.
        if (animator != null)
            animator.cancel();
        // The text shown so far becomes the old text. Its gaps and start X are kept below, so the
        // old text can still be drawn where it stood.
        oldText = currentText;
        currentText = text;
        textView.setText(text);

        textSize = textView.getTextSize();
        for (TextPaint p : new TextPaint[]{paint, oldPaint}) {
            p.setTextSize(textSize);
            p.setColor(textView.getCurrentTextColor());
            p.setTypeface(textView.getTypeface());
        }
        oldGaps = gaps;
        oldStartX = startX;
        gaps = new float[currentText.length()];
        float width = 0;
        for (int i = 0; i < gaps.length; i++) {
            // Each character is measured alone, so spacing between pairs is not counted. The sum
            // is the width used for centering.
            gaps[i] = paint.measureText(String.valueOf(currentText.charAt(i)));
            width += gaps[i];
        }
        startX = textView.getCompoundPaddingLeft();
        // Only horizontal centering moves the start; every other gravity starts at the left
        // padding. With 300 px inside and a text width of 100, the text starts 100 px past the
        // padding. Text wider than the view stays at the padding.
        if ((textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            int inner = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
            startX += Math.max(0, (inner - width) / 2);
        }
        int baseline = textView.getBaseline();
        // When the view gives no positive baseline, the baseline is set one ascent below the top
        // padding. The ascent is negative, hence the minus.
        startY = baseline > 0 ? baseline : textView.getCompoundPaddingTop() - paint.ascent();

        // The matches are computed before onPrepare, so subclasses can read diffList there.
        diffList = TextDiff.computeMatches(oldText, currentText);
        onPrepare();
        onTextChanged(text);
        animator = new ValueAnimator();
        startAnimation(text, animator);
    }

    public void onDraw(Canvas canvas) {
        onDrawText(canvas);
    }

    /**
     * Draws the frame at the given ms after the start.
     */
    public void drawAtTime(Canvas canvas, long currentPlayTime) {
        // Seeks and draws in one step, so a frame can be rendered for any time, not only while the
        // animator runs.
        setTime(currentPlayTime);
        onDrawText(canvas);
    }

    protected abstract void onPrepare();

    protected abstract void onDrawText(Canvas canvas);

    protected abstract void onTextChanged(CharSequence text);

    protected abstract void startAnimation(CharSequence text, ValueAnimator valueAnimator);

    public abstract void setTime(long currentPlayTime);

    public abstract float getDuration();
}
