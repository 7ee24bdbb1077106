/*
 * Animates a change of text: characters new to the current text appear from under a
 * background-coloured cover that shrinks down over them, with small particles in the text colour
 * scattered near its top edge. Old characters that have a match in the new text slide from their
 * old x to their new x, and unmatched old ones fade out in place. Progress comes from the
 * ValueAnimator set up in startAnimation, or from setTime once manual mode is on, and onDrawText
 * turns it into a 0–1 fraction each frame. onPrepare must run before drawing, since it creates the
 * cover paint and the particle bitmap.
 */
package com.fennomex.tools.htextview.effects;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import com.fennomex.tools.htextview.diff.TextDiff;
import com.fennomex.tools.tools.ImageUtils;

import java.util.Random;

public class ParticleTextAnimator extends BaseTextAnimator {

    private Paint backgroundPaint;
    private Bitmap particleBitmap;
    float textHeight = 0;
    /**
     * Each character after the first adds charDuration / stepDivisor to the total time, so with a
     * charDuration of 400 and five characters the animation lasts 400 + 4 * 20 = 480.
     */
    int stepDivisor = 20;

    @Override
    protected void onPrepare() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The cast needs the view background to be a ColorDrawable, or it throws
        // ClassCastException; the cover rectangle is filled with this colour so that it hides the
        // glyphs beneath it.
        backgroundPaint.setColor(((ColorDrawable) textView.getBackground()).getColor());
        backgroundPaint.setStyle(Paint.Style.FILL);
        // One 40x40 bitmap in the text colour is built here and scaled down for each particle in
        // createParticle.
        particleBitmap = ImageUtils.createSolidBitmap(textView.getCurrentTextColor(), 40, 40);
    }

    @Override
    public void setTime(long currentPlayTime) {
        // Manual mode stops the animator listener from overwriting the progress set here.
        manualProgress = true;
        if (textView == null) return;
        progress = currentPlayTime;
        // At or past the end, progress is clamped to animationDuration and no further redraw is
        // requested.
        if (progress < animationDuration) {
            textView.invalidate();
        } else {
            progress = animationDuration;
        }
    }

    @Override
    protected void onTextChanged(CharSequence newText) {
        Rect bounds = new Rect();
        paint.getTextBounds(currentText.toString(), 0, currentText.length(), bounds);
        // textHeight is the height of the bounding box of the whole current text, and it sets both
        // the cover's height and the spread of the particles.
        textHeight = bounds.height();
    }

    @Override
    protected void startAnimation(CharSequence text, ValueAnimator animator) {
        // An empty text counts as one character, so the duration is at least charDuration.
        int length = currentText.length() > 0 ? currentText.length() : 1;
        manualProgress = false;
        long duration = charDuration + (length - 1) * (charDuration / stepDivisor);
        animationDuration = duration;
        animator.setFloatValues(0, duration);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!manualProgress) {
                    progress = (float) animation.getAnimatedValue();
                    textView.invalidate();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float x = startX;
        float x2 = oldStartX;
        int max = Math.max(currentText.length(), oldText.length());
        float fraction;

        // Uses the same formula as the duration in startAnimation, so the fraction reaches 1 when
        // the animator ends.
        fraction = progress / (charDuration + (charDuration / stepDivisor) * (currentText.length() - 1));
        paint.setAlpha(255);
        paint.setTextSize(textSize);
        for (int index = 0; index < max; ++index) {
            if (index < currentText.length()) {
                // Only new characters with no match get the reveal; matched ones are drawn by the
                // old-text branch below as they slide into place.
                if (!TextDiff.hasMatch(index, diffList)) {
                    float charWidth = paint.measureText("" + currentText.charAt(index));
                    canvas.drawText("" + currentText.charAt(index), 0, 1, x, startY, paint);

                    if (fraction < 1f) {
                        // Particles follow a line that moves from startY - textHeight down to
                        // startY; with startY 100, textHeight 40 and fraction 0.25, dy = 100 -
                        // 0.75 * 40 = 70.
                        float dy = startY - (1f - fraction) * textHeight;
                        drawParticles(canvas, x, dy, charWidth);
                    }
                    // At fraction 0 the cover runs from startY - textHeight to startY * 1.2, and
                    // its top moves down to meet its bottom at fraction 1, uncovering the glyph
                    // from the top.
                    canvas.drawRect(
                            x,
                            startY * 1.2f - (1f - fraction) * (textHeight + startY * 0.2f),
                            x + gaps[index],
                            startY * 1.2f,
                            backgroundPaint);
                }
                // x advances for matched characters too, so each new character stays in the slot
                // given by gaps.
                x += gaps[index];
            }

            if (index < oldText.length()) {
                fraction = progress / (charDuration + (charDuration / stepDivisor) * (currentText.length() - 1));
                oldPaint.setTextSize(textSize);
                int matchIndex = TextDiff.findMatchIndex(index, diffList);
                if (matchIndex != -1) {
                    oldPaint.setAlpha(255);
                    // Matched characters move at double speed and reach their new place halfway
                    // through; a fraction of 0.3 gives 0.6.
                    float fraction1 = (2 * fraction) > 1f ? 1f : (2 * fraction);
                    float dx = TextDiff.interpolate(index, matchIndex, fraction1, startX, oldStartX, gaps, oldGaps);
                    canvas.drawText("" + oldText.charAt(index), 0, 1, dx, startY, oldPaint);
                } else {
                    // Unmatched old characters fade 3.5 times faster; at fraction 0.1 the alpha is
                    // (1 - 0.35) * 255 = 165, and it is 0 from about 0.286 on.
                    float fraction1 = (3.5f * fraction) > 1f ? 1f : (3.5f * fraction);
                    oldPaint.setAlpha((int) ((1f - fraction1) * 255));
                    canvas.drawText("" + oldText.charAt(index), 0, 1, x2, startY, oldPaint);
                }
                // x2 advances for every old character, so fading ones stay in their old slots.
                x2 += oldGaps[index];
            }
        }
    }

    private void drawParticles(Canvas canvas, float x, float y, float width) {
        Random random = new Random();
        int numberOfParticles = 2;
        for (int i = 0; i < numberOfParticles; i++) {
            Bitmap particle = createParticle(random);
            float dx = (float) (x + random.nextDouble() * (width));
            // The vertical scatter is Gaussian with a standard deviation of sqrt(textHeight), so a
            // textHeight of 36 gives 6 pixels.
            float dy = (float) (y - random.nextGaussian() * Math.sqrt(textHeight));
            canvas.drawBitmap(particle, dx, dy, paint);
        }
    }

    private Bitmap createParticle(Random random) {
        // Particle sides range from 1 to 12 pixels.
        int size = random.nextInt(12) + 1;
        return Bitmap.createScaledBitmap(particleBitmap, size, size, false);
    }

    @Override
    public float getDuration() {
        return animationDuration;
    }
}
