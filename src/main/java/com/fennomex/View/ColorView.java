/*
 * Colour picker made of a horizontal panel and a round draggable thumb. The panel shows a hue
 * gradient over its first four fifths and a black-to-white ramp in the last fifth. ViewDragHelper
 * moves the thumb: every horizontal clamp samples the panel colour under the thumb's centre and
 * reports it through onColorChanging, and release reports the final sample through onColorChanged.
 * Both children are created and added on the first layout; positionAt calls made before then are
 * stored and replayed once the children exist. Touches reach the drag helper through
 * onInterceptTouchEvent and onTouchEvent, and computeScroll drives settling.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Shader;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

public class ColorView extends RelativeLayout {
	
	private ViewDragHelper dragHelper = null;
	
	private DragView dragView = null;
	
	private Paint paint = null;
	
	private ColorPanel colorPanel = null;
	
	/**
	 * Hue 0 at full saturation and value, i.e. red.
	 */
	private int color = getHSVColor(0);
	
	/**
	 * x holds the thumb's clamped left edge; the sampled point is x plus half the thumb width.
	 */
	private Point thumbPosition = new Point();
	
	private boolean firstLayout = true;
	
	private int pendingColor;
	
	private boolean hasPendingColor = false;
	
	private OnSelecterChangeListener listener = null;
	
	public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initDragHelper();
	}
	
	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragHelper();
	}
	
	public ColorView(Context context) {
		super(context);
		initDragHelper();
		paint = new Paint();
	}
	
	private void initDragHelper(){
		dragHelper = ViewDragHelper.create(this,1.0f, new ViewDragHelper.Callback() {
			
			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// The left edge is clamped to -w/2 .. viewWidth - w/2, so the thumb's centre can
				// reach either end of the panel. For an 80 px thumb in a 500 px view, that is
				// -40..460, with centres 0..500.
				thumbPosition.x = left;
				if(left <= -child.getWidth() / 2){
					thumbPosition.x = -child.getWidth() / 2;
				} else if(left >= getWidth() - child.getWidth() / 2){
					thumbPosition.x = getWidth() - child.getWidth() / 2;
				}
				int realLeft = thumbPosition.x + dragView.getWidth() / 2;
				int newColor = colorPanel.getColorAtPosition(realLeft);
				color = newColor;
				dragView.setCenterColor(newColor);
				if(listener != null){
					listener.onColorChanging(newColor);
				}
				
				return thumbPosition.x;
			}
			
			@Override
			public int clampViewPositionVertical(View child, int top, int dy) {
				
				// The returned top is clamped to 0 .. height - child width, but thumbPosition.y
				// keeps the unclamped value.
				thumbPosition.y = top;
				if(top <= 0){
					top = 0;
				} else if(top >= getHeight() - child.getWidth()){
					top = getHeight() - child.getWidth();
				}
				return top;
			}
			
			@Override
			public int getViewHorizontalDragRange(View child) {
				
				// Non-zero drag ranges let ViewDragHelper start a drag on the child.
				return getMeasuredWidth() - child.getMeasuredWidth();
			}
			
			@Override
			public int getViewVerticalDragRange(View child) {
				
				return getMeasuredHeight() - child.getMeasuredHeight();
			}
			
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the thumb can be captured, and capturing it plays the bounce scale.
				if(child == dragView){
					playScaleAnimation(dragView);
					return true;
				}
				return false;
			}
			
			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				playScaleAnimation(releasedChild);
				// Samples again at the last clamped position so the listener gets the final colour
				// as onColorChanged.
				int realLeft = thumbPosition.x + dragView.getWidth() / 2;
				int newColor = colorPanel.getColorAtPosition(realLeft);
				color = newColor;
				dragView.setCenterColor(newColor);
				if(listener != null){
					listener.onColorChanged(newColor);
				}
			}
			
			@Override
			public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			}
			
		});
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}
	
	private void playScaleAnimation(View target){
		// Scales from 1 to 1.2 about the view's centre over 300 ms with a bounce. clearAnimation
		// lets a new press restart the animation mid-play.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f,1, 1.2f,
				Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setInterpolator(new BounceInterpolator());
		target.clearAnimation();
		target.startAnimation(scaleAnimation);
	}
	
	public static int getHSVColor(int hue){
		// hue is in degrees, 0 to 360.
		return Color.HSVToColor(new float[]{hue,1.0f,1.0f});
	}
	
	@Override
	public void computeScroll() {
		// Keeps invalidating while the drag helper is still settling the view.
		if(dragHelper.continueSettling(true)){
			invalidate();
		}
	}
	
	public int getColor() {
		return color;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Takes the second inflated child as the thumb until onLayout builds its own.
		dragView = (DragView) getChildAt(1);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Lets the drag helper take over gestures that start on the thumb even when children would
		// otherwise consume them.
		return dragHelper.shouldInterceptTouchEvent(ev);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(firstLayout){
			// Radius 40 and ring 15 give an 80 px thumb, matching the 80x80 layout params.
			dragView = new DragView(getContext(), 40, 15);
			// The panel is built with the current width, which fixes the scale getColorAtPosition
			// uses from then on.
			colorPanel = new ColorPanel(getContext(),getWidth());
			colorPanel.layout(0, top, right - left, bottom);
			ViewGroup.LayoutParams thumbLayoutParams = new ViewGroup.LayoutParams(80,80);
			dragView.setLayoutParams(thumbLayoutParams);
			dragView.layout(0, getHeight() / 2 - dragView.radius, 
					dragView.radius * 2, getHeight() / 2 + dragView.radius);
			// Sampling at x = 20 gives, in a 500 px view, hue 20/400*360 = 18 degrees.
			thumbPosition.x = 20;
			dragView.setCenterColor(colorPanel.getColorAtPosition(
					thumbPosition.x));
			addView(colorPanel);
			addView(dragView);
			dragView = (DragView) getChildAt(1);
			firstLayout = false;
			if(hasPendingColor){
				hasPendingColor = false;
				// Applied only now, because positionAt needs the thumb and the view's width.
				positionAt(pendingColor);
			}
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to the drag helper.
		return true;
	}
	
	public void positionAt(int color){
		if(dragView == null){
			// The thumb is built on the first layout; apply this colour then.
			pendingColor = color;
			hasPendingColor = true;
			return;
		}
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		float brightness = hsv[2];
		float hue = hsv[0];
		
		LayoutParams layoutParams = 
				(LayoutParams) dragView.getLayoutParams();
		// Colours at full saturation map into the hue area and all others into the grey ramp. For
		// a 500 px width and an 80 px thumb, hue 180 gives 200 - 40 = 160. White (brightness 1)
		// gives 400 + 100 - 40 = 460.
		if(hsv[1] == 1.0f){
			layoutParams.leftMargin = 
					((int)(hue / 360f * getWidth() / 5f * 4f)) - dragView.getWidth() / 2;
		} else{
			layoutParams.leftMargin = 
						getWidth() / 5 * 4 + 
						(int)(brightness * (getWidth()  / 5 )) - dragView.getWidth() / 2;
		}
		layoutParams.topMargin = getHeight() / 2 - dragView.getHeight() / 2;
		dragView.setLayoutParams(layoutParams);
		dragView.setCenterColor(color);
		// The listener receives the exact colour passed in, not a panel sample.
		if(listener != null){
			listener.onColorChanged(color);
		}
		invalidate();
	}
	
	/**
	 * Round thumb drawn inside a 2*radius square as a translucent ring around a filled disc of the
	 * current colour.
	 */
	public class DragView extends View{
		
		private PaintFlagsDrawFilter drawFilter = null;
		
		private int radius,ringWidth;
		
		private int centerColor = 0xffff0000,ringColor = 0xffffffff;
		
		private Paint paint;
		
		private boolean laidOut = false;
		
		public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}

		public DragView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public DragView(Context context,int radiusDP,int ringWidthDP) {
			super(context);
			// Both values are used as pixel sizes, with no unit conversion.
			radius = radiusDP;
			ringWidth = ringWidthDP;
			paint = new Paint();
			drawFilter = new PaintFlagsDrawFilter(0, 
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}
		
		private void drawRing(Canvas canvas){
			paint.setColor(ringColor);
			paint.setAlpha(0xAA);
			paint.setStrokeWidth(ringWidth);
			paint.setStyle(Paint.Style.STROKE);
			// Centring the stroke at radius - ringWidth/2 (40 - 7 = 33) puts its outer edge at
			// about the view's edge.
			canvas.drawCircle(radius, radius, radius - ringWidth / 2, paint);
		}
		
		private void drawCenterFill(Canvas canvas){
			paint.setColor(centerColor);
			paint.setAlpha(0xFF);
			paint.setStyle(Paint.Style.FILL);
			// The fill disc has radius 40 - 15 = 25, so it ends where the ring's inner edge
			// begins.
			canvas.drawCircle(radius, radius, radius - ringWidth, paint);
		}
		
		private void setCenterColor(int color){
			centerColor = color;
			invalidate();
		}
		
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			canvas.setDrawFilter(drawFilter);
			drawRing(canvas);
			drawCenterFill(canvas);
		}
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			// Only the first layout pass reaches super.onLayout.
			if(!laidOut){
				super.onLayout(changed, left, top, right, bottom);
				laidOut = true;
			}
		}
		
	}
	
	/**
	 * Draws the hue gradient over width - sideWidth on the left and the grey ramp over the
	 * rightmost sideWidth.
	 */
	public class ColorPanel extends View{
		
		private int width,sideWidth;
		
		private Paint paint; 
		
		/**
		 * Records the last x passed to getColorAtPosition.
		 */
		public int latestColorPosition = Integer.MIN_VALUE + 1;
		
		public ColorPanel(Context context,int width) {
			super(context);
			// For a width of 500: sideWidth 100, hue area 0..399.
			sideWidth = width / 5;
			this.width = width;
		}
		
		public ColorPanel(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}
		
		public ColorPanel(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		private void drawHueGradient(Canvas canvas){
			// One paint is created lazily and shared by both gradients; each draw replaces its
			// shader.
			if(paint == null){
				paint = new Paint();
			}
			// The 360 hue stops have null positions, so they are spread evenly across the hue
			// area.
			LinearGradient linearGradient = new LinearGradient(0, getHeight() / 2, 
					getWidth() - sideWidth, getHeight() / 2, hueColors(),
					null, Shader.TileMode.CLAMP);
			paint.setShader(linearGradient);
			canvas.drawRect(0, 0, getWidth() - sideWidth, getHeight(), paint);
		}
		
		private int[] brightnessColors() {
			int[] colors = new int[] {0xff000000,0xff888888,0xffffffff};
			return colors;
		}
		
		private void drawBrightnessGradient(Canvas canvas){
			if(paint == null){
				paint = new Paint();
			}
			LinearGradient linearGradient = new LinearGradient(getWidth() - sideWidth, getHeight() / 2, 
					getWidth(), getHeight() / 2, brightnessColors(),
					null, Shader.TileMode.CLAMP);
			paint.setShader(linearGradient);
			canvas.drawRect(getWidth() - sideWidth, 0, getWidth(), getHeight(), paint);
		}
		
		private int[] hueColors(){
			int[] hues = new int[360];
			for(int i = 0;i < 360;++i){
				int hsvColor = Color.HSVToColor(new float[]{i,1.0f,1.0f});
				hues[i] = hsvColor;
			}
			return hues;
		}
		
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			drawHueGradient(canvas);
			drawBrightnessGradient(canvas);
		}
		
		// The hue range fills the left part of the panel, the grey range the last fifth.
		public int getColorAtPosition(int absoluteLeft){
			latestColorPosition = absoluteLeft;
			int newColor;
			// With width 500: x = 200 gives 200/400*360 = 180 degrees. In the ramp, x = 450 gives
			// (450 - 400)/100*255 = 127.5, truncated to grey 127, and x = 500 gives white.
			if(absoluteLeft < width - sideWidth){
				newColor = Color.HSVToColor(
						new float[]{
								(float)absoluteLeft / (width - sideWidth) * 360f,
								1.0f,1.0f
						});	
			} else{
				float brightness = ((float)(absoluteLeft - width + sideWidth) / sideWidth) * 255f;
				newColor = Color.argb(0xFF, (int)brightness, (int)brightness,(int) brightness);
			}
			return newColor;
		}
	}
	
	/**
	 * onColorChanging fires on every horizontal drag step; onColorChanged fires on release and
	 * from positionAt.
	 */
	public interface OnSelecterChangeListener{
		public void onColorChanging(int newColor);
		public void onColorChanged(int newColor);
	}

	public void setOnSelecterChangeListener(OnSelecterChangeListener listener) {
		this.listener = listener;
	}
	
}
