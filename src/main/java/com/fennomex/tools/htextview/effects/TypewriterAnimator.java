/*
 * Reveals the current text one character at a time, 150 ms per character, by drawing only its
 * first visibleChars characters. startAnimation runs a ValueAnimator from 0 to the duration, and
 * its listener raises visibleChars as time passes. setTime and drawAtTime work out the count from
 * a play time they are given instead, and setTime also turns on manual mode so that the listener
 * stops changing progress.
 */
package com.fennomex.tools.htextview.effects;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

public class TypewriterAnimator extends BaseTextAnimator {

    private final int charDurationMs = 150;
    private int visibleChars;

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onDrawText(Canvas canvas) {
        // Clamps the count so the end index of drawText never passes the text length.
        visibleChars = visibleChars >= currentText.length() ? currentText.length() : visibleChars;
        canvas.drawText(currentText, 0, visibleChars, startX, startY, paint);
    }

    @Override
    public void drawAtTime(Canvas canvas, long currentPlayTime) {
        progress = currentPlayTime;
        if (currentPlayTime <= animationDuration) {
            // The cast applies to progress before the integer division, so 460 ms gives 460 / 150
            // = 3 characters.
            visibleChars = (int) progress / charDurationMs;
            textView.invalidate();
        } else {
            progress = animationDuration;
            visibleChars = currentText.length();
        }
        onDrawText(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text) {
    }

    @Override
    protected void startAnimation(CharSequence text, ValueAnimator valueAnimator) {
        progress = 0;
        // One extra step is added, so four characters give (4 + 1) * 150 = 750 ms and the full
        // text stays on screen for one step.
        int length = currentText.length() + 1;
        length = length > 0 ? length : 1;
        manualProgress = false;
        long duration = length * charDurationMs;
        animationDuration = duration;
        valueAnimator.setFloatValues(0, duration);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!manualProgress) {
                    progress = (float) animation.getAnimatedValue();
                    // A redraw is requested only when the count grows, not on every animator
                    // frame.
                    if ((progress / charDurationMs) > visibleChars) {
                        visibleChars = (int) progress / charDurationMs;
                        textView.invalidate();
                    }
                }
            }
        });
        valueAnimator.start();
        // Resets the count after start so the first frame draws no characters.
        visibleChars = 0;
        textView.invalidate();
    }

    @Override
    public void setTime(long currentPlayTime) {
        manualProgress = true;
        progress = currentPlayTime;
        // Same rule as drawAtTime, but it only stores the state and requests a redraw.
        if (currentPlayTime <= animationDuration) {
            visibleChars = (int) progress / charDurationMs;
            textView.invalidate();
        } else {
            progress = animationDuration;
            visibleChars = currentText.length();
        }
    }

    @Override
    public float getDuration() {
        return animationDuration;
    }
}
