/*
 * Creates centred circle views from layout attributes and, when start is called, animates each one
 * growing from nothing to scale times its size while fading out, then hides it. Circles begin one
 * after another, ringDelay milliseconds apart, through Handler messages that start the
 * AnimationSet stored in each circle's tag. The paint, stroke width and draw filter belong to the
 * outer view, and every circle draws with them.
 */
package com.fennomex.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.cyvetec.xpro.R;

import java.util.ArrayList;

public class RippleBackground extends RelativeLayout {
	private int rippleColor = 0;
	private float strokeWidth = 0;
	private float radius = 0;
	private int duration = 0;
	private int ringCount = 0;
	private float scale = 0;
	private int style = 0;
	/**
	 * Number of circle views, replaced by the attribute, which defaults to 1.
	 */
	private int circleCount = 6;
	private Paint paint;
	private RelativeLayout.LayoutParams layoutParams;
	private ArrayList<RippleCircleView> circles = new ArrayList<RippleCircleView>();
	private PaintFlagsDrawFilter drawFilter = null;
	/**
	 * Milliseconds between one circle's start and the next.
	 */
	private int ringDelay;

	public RippleBackground(Context context) {
		super(context);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/**
	 * Builds the scale-and-fade set for one circle, stores it as the view's tag and queues a
	 * message carrying the view; the handler reads the tag back and starts the set after delay ms.
	 * No repeat count is set, so each set plays once and the listener then hides the circle with
	 * GONE.
	 */
	private AnimationSet createRippleAnimation(final View view, int delay) {
		AnimationSet animation = new AnimationSet(false);
		// Scales from 0 to scale about the centre; with the default scale 4, a 110 px circle ends
		// 440 px wide.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, scale, 0, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		scaleAnimation.setDuration(duration);
		scaleAnimation.setRepeatMode(Animation.RESTART);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setRepeatMode(Animation.RESTART);

		animation.addAnimation(scaleAnimation);
		animation.addAnimation(alphaAnimation);
		animation.setStartTime(500);
		// This tag replaces the index tag given when the circle was created, and the handler
		// depends on it.
		view.setTag(animation);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = view;
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		// The animation is started by the handler after the given delay
		handler.sendMessageDelayed(msg, delay);
		return animation;
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// Layout previews return here, so they get no paint and no circles.
		if (isInEditMode()) {
			return;
		}

		if (attrs == null) {
			throw new IllegalArgumentException(
					"Attributes should be provided to this view,");
		}

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RippleBackground);
		// Attributes are read by position within the RippleBackground styleable, so indexes 0 to 8
		// must follow its declaration order.
		rippleColor = typedArray.getColor(0,
				getResources().getColor(R.color.rippelColor));
		strokeWidth = typedArray.getDimension(1, getResources()
						.getDimension(R.dimen.rippleStrokeWidth));
		radius = typedArray.getDimension(2,
				getResources().getDimension(R.dimen.rippleRadius));
		duration = typedArray.getInt(3,
				3000);
		ringCount = typedArray.getInt(4, 6);
		scale = typedArray.getFloat(5, 4);
		style = typedArray.getInt(6, 0);
		circleCount = typedArray.getInt(7,
				1);
		// The default spacing spreads ringCount starts over one duration: 3000 ms over 6 rings
		// gives 500 ms.
		ringDelay = typedArray.getInt(8,
				duration / ringCount);
		typedArray.recycle();
		paint = new Paint();
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);

		// Style 0 fills and zeroes the stroke, so the stroke neither shrinks the drawn radius nor
		// enlarges the view; any other style draws a ring.
		if (style == 0) {
			strokeWidth = 0;
			paint.setStyle(Paint.Style.FILL);
		}

		else {
			paint.setStyle(Paint.Style.STROKE);
		}
		paint.setColor(rippleColor);
		paint.setStrokeWidth(strokeWidth);

		// Each circle view is a square of side 2 × (radius + stroke), e.g. radius 50 and stroke 5
		// give 110 px, centred in the parent; all circles share this one params object.
		layoutParams = new RelativeLayout.LayoutParams(
				(int) ((radius + strokeWidth) * 2),
				(int) ((radius + strokeWidth) * 2));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		for (int i = 0; i < circleCount; i++) {
			RippleCircleView rippleView = new RippleCircleView(getContext());
			rippleView.setVisibility(View.INVISIBLE);
			rippleView.setTag(i);
			addView(rippleView, layoutParams);
			circles.add(rippleView);
		}

	}

	/**
	 * Circle i is scheduled after i × ringDelay ms, so with 500 ms the third circle starts at 1000
	 * ms; the list must hold circleCount circles.
	 */
	public void start() {
		for (int i = 0; i < circleCount; i++) {
			createRippleAnimation(circles.get(i), i * ringDelay);
		}
	}

	/**
	 * Message 1 carries a circle view, and its tagged AnimationSet is started on the looper thread
	 * where this handler was created.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:

				View view = (View) msg.obj;
				if (view != null) {
					AnimationSet animationSet = (AnimationSet) view.getTag();
					if (animationSet != null) {
						view.startAnimation(animationSet);
					}
					
				}
				break;

			}
		};

	};

	private class RippleCircleView extends View {

		public RippleCircleView(Context context) {
			super(context);
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The circle is drawn at radius minus the stroke width, e.g. 55 − 5 = 50, which keeps
			// a ring's stroke inside the square.
			int radius = Math.min(getWidth(), getHeight()) / 2;
			canvas.setDrawFilter(drawFilter);
			canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
		}
	}
}
