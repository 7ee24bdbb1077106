/*
 * Gives a RelativeLayout a touch ripple and a click callback. On ACTION_DOWN the background takes
 * the pressed colour and a single circle child is placed at the touch point and grown while
 * fading. On ACTION_UP the background turns white; if the grow is still running, a 200 ms grow
 * replaces it and the click is reported when that ends, otherwise the click is reported at once.
 * animationEnded, clickPending, touchState and animDuration are shared by the touch handler and
 * the animation listeners, carrying state from one event to the next, and the circle view writes
 * radius and the shared layout params each time it draws.
 */
package com.fennomex.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.cyvetec.xpro.R;

public class RippleLayout extends RelativeLayout {
	private int rippleColor = 0;
	private int duration = 0;
	private float startAlpha = 1.0f;
	private float endAlpha = 1.0f;
	private Paint paint;
	private RelativeLayout.LayoutParams layoutParams;
	private RippleLayoutCircleView circleView;
	private float scale = 1.0f;
	/**
	 * Half the circle view's shorter side, set on each draw of the circle; zero until it first
	 * draws.
	 */
	private int radius;
	private Point touchPoint;
	/**
	 * False when an animation starts; true when a grow ends, or when a notifying shrink ends with
	 * no click pending. ACTION_UP uses it to choose between the short animation and an immediate
	 * click.
	 */
	private boolean animationEnded = false;
	private PaintFlagsDrawFilter drawFilter = null;
	/**
	 * Duration for animateShrink: ACTION_DOWN copies duration, and ACTION_UP sets 200 ms just
	 * before shrinking.
	 */
	private int animDuration;

	/**
	 * A view built from code skips attributes and uses resource colours and a 2000 ms duration.
	 */
	public RippleLayout(Context context) {
		super(context);
		touchPoint = new Point();
		rippleColor = getResources().getColor(R.color.rippelColor);
		duration = 2000;
		pressedColor = getResources().getColor(R.color.gray);
		initCircle();
	}

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchPoint = new Point();
		initAttributes(context, attrs);
	}

	public RippleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchPoint = new Point();
		initAttributes(context, attrs);
	}

	/**
	 * Scale is the larger of the left margin and the space right of the circle, divided by half
	 * the circle width, plus 2, all in integer math; with width 600, margin 100 and radius 75:
	 * max(100, 600 − 100 − 150) / 75 = 4, plus 2 gives 6. The method returns null while the params
	 * width is zero.
	 */
	private AnimationSet animateExpand(final View view) {

		AnimationSet animation = null;
		if (layoutParams != null && layoutParams.width != 0) {
			scale = Math.max(
					layoutParams.leftMargin,
					getWidth() - layoutParams.leftMargin - (radius) * 2)
					/ (layoutParams.width / 2) + 2;
			animation = new AnimationSet(false);
			ScaleAnimation scaleAnimation = new ScaleAnimation(0, scale, 0,
					scale, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			scaleAnimation.setDuration(duration);
			scaleAnimation.setRepeatMode(Animation.RESTART);
			scaleAnimation.setInterpolator(new AccelerateInterpolator());
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(duration);
			alphaAnimation.setInterpolator(new AccelerateInterpolator());
			alphaAnimation.setRepeatMode(Animation.RESTART);

			animation.addAnimation(scaleAnimation);
			animation.addAnimation(alphaAnimation);

			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					animationEnded = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.INVISIBLE);
					animationEnded = true;
				}
			});
			animation.setInterpolator(new AccelerateInterpolator());
			// Any running ripple is cleared and the circle is made visible before the new set
			// starts.
			view.clearAnimation();
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
		return animation;
	}

	/**
	 * Scale is view width / radius + 2, e.g. 600 / 75 + 2 = 10, and only the scale animation is
	 * added to the set. When notify is true and a click is pending at the end, the listener is
	 * called and animationEnded stays false.
	 */
	private AnimationSet animateShrink(final View view, final boolean notify) {

		AnimationSet animation = null;
		// Nothing runs, and null is returned, until the circle has drawn once and set radius.
		if (radius != 0) {
			scale = getWidth() / (radius) + 2;
			animation = new AnimationSet(false);
			ScaleAnimation scaleAnimation = new ScaleAnimation(0, scale, 0,
					scale, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			scaleAnimation.setDuration(animDuration);
			scaleAnimation.setRepeatMode(Animation.RESTART);
			scaleAnimation.setInterpolator(new AccelerateInterpolator());
			AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha,
					endAlpha);
			alphaAnimation.setDuration(animDuration);
			alphaAnimation.setRepeatMode(Animation.RESTART);

			animation.addAnimation(scaleAnimation);

			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					animationEnded = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.INVISIBLE);
					if (notify) {
						if (!clickPending) {
							animationEnded = true;
						}
						if (clickListener != null && clickPending == true) {
							clickListener.onRippleClick();
						}
					}
				}
			});
			animation.setInterpolator(new AccelerateInterpolator());
			view.clearAnimation();
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}

		return animation;
	}

	private void setCircleSize(int width, int height) {
		layoutParams.width = width;
		layoutParams.height = height;
		circleView.setLayoutParams(layoutParams);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		if (attrs == null) {
			throw new IllegalArgumentException(
					"Attributes should be provided to this view,");
		}

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RippleLayout);
		rippleColor = typedArray.getColor(0,
				getResources().getColor(R.color.rippelColor));
		duration = typedArray.getInt(3, 2000);
		startAlpha = typedArray.getFloat(2,
				1.0f);
		endAlpha = typedArray.getFloat(3,
				1.0f);
		pressedColor = typedArray.getColor(
				4, getResources()
						.getColor(R.color.gray));
		typedArray.recycle();
		initCircle();
	}

	/**
	 * Builds the one ripple circle, 150 px square at first and with no position rules, so its
	 * margins place it from the top-left.
	 */
	private void initCircle() {
		paint = new Paint();
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(rippleColor);

		circleView = new RippleLayoutCircleView(getContext());
		int circleWidth = 150;
		layoutParams = new RelativeLayout.LayoutParams(circleWidth, circleWidth);
		circleView.setLayoutParams(layoutParams);
		addView(circleView);
	}

	private class RippleLayoutCircleView extends View {

		public RippleLayoutCircleView(Context context) {
			super(context);
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.setDrawFilter(drawFilter);
			// Each draw recomputes radius from the current size and writes the square size back
			// into the shared params that positionCircle and animateExpand read.
			radius = Math.min(getWidth(), getHeight()) / 2;
			canvas.drawCircle(radius, radius, radius, paint);
			layoutParams.width = radius * 2;
			layoutParams.height = radius * 2;
			setLayoutParams(layoutParams);
		}
	}

	private void positionCircle(Point point) {
		// Horizontally the circle is centred on the point using radius; the vertical offset is a
		// fixed 75.
		layoutParams.leftMargin = point.x - radius;
		layoutParams.topMargin = point.y - 75;
		circleView.setLayoutParams(layoutParams);
	}

	/**
	 * Last action recorded: DOWN or CANCEL; a CANCEL blocks the click on the next UP.
	 */
	private int touchState;
	private int pressedColor;
	private RippleClickListener clickListener;
	/**
	 * Set on UP while the grow is still running, so the end of the shrink calls the listener; DOWN
	 * and CANCEL clear it.
	 */
	private boolean clickPending;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchState = MotionEvent.ACTION_DOWN;
			setBackgroundColor(pressedColor);
			clickPending = false;
			animDuration = duration;
			touchPoint.x = (int) event.getX();
			touchPoint.y = (int) event.getY();
			positionCircle(touchPoint);
			animateExpand(circleView);
			break;
		case MotionEvent.ACTION_UP:
			setBackgroundColor(Color.WHITE);
			// Released before the grow ended: swap in a 200 ms shrink whose end reports the click.
			// If the grow had already ended, the click is reported now; a cancelled gesture
			// reports nothing.
			if (!animationEnded && touchState != MotionEvent.ACTION_CANCEL) {
				clickPending = true;
				animDuration = 200;
				touchPoint.x = (int) event.getX();
				touchPoint.y = (int) event.getY();
				setCircleSize(layoutParams.width, layoutParams.height);
				animateShrink(circleView, true);
				postInvalidate();
			} else {
				if (clickListener != null
						&& touchState != MotionEvent.ACTION_CANCEL) {
					circleView.setVisibility(View.INVISIBLE);
					clickListener.onRippleClick();
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			clickPending = false;
			touchState = MotionEvent.ACTION_CANCEL;
			break;
		}

		// Returning true for every action, DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	public void setRippleOnclickLisrener(RippleClickListener listener) {
		clickListener = listener;
	}

	public interface RippleClickListener {
		void onRippleClick();
	}
}
