package com.fennomex.tools.htextview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fennomex.tools.htextview.effects.BaseTextAnimator;
import com.fennomex.tools.htextview.effects.ParticleTextAnimator;
import com.fennomex.tools.htextview.effects.TypewriterAnimator;

/**
 * TextView that draws its text through the animator of its AnimType; with AnimType.NULL it is a
 * plain TextView.
 */
public class HTextView extends TextView {

    private BaseTextAnimator animator = null;

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * type must not be null, because a switch on a null enum throws NullPointerException. Each
     * call binds a fresh animator to this view, and NULL or any other type falls back to plain
     * TextView drawing.
     */
    public void setAnimateType(AnimType type) {
        switch (type) {
            case ANVIL:
                animator = new ParticleTextAnimator();
                break;
            case TYPEWRITER:
                animator = new TypewriterAnimator();
                break;
            default:
                animator = null;
                break;
        }
        if (animator != null)
            animator.init(this);
    }

    /**
     * Shows the text, animated from the text shown before.
     */
    public void animateText(CharSequence text) {
        if (animator == null)
            setText(text);
        else
            animator.animateText(text);
    }

    /**
     * Shows the animation as it is the given ms after its start.
     */
    public void onDuration(long timeMs) {
        if (animator != null) {
            // setTime only moves the animator's clock; invalidate() makes onDraw show the frame
            // for that time.
            animator.setTime(timeMs);
            invalidate();
        }
    }

    /**
     * Length of the current animation in ms; 0 for plain text.
     */
    public float getAnimDuration() {
        return animator == null ? 0 : animator.getDuration();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With an animator, TextView's own drawing is skipped, so the text appears only as the
        // animator draws it.
        if (animator == null)
            super.onDraw(canvas);
        else
            animator.onDraw(canvas);
    }
}
