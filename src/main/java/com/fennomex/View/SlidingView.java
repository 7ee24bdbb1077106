/*
 * Turns a two-pane horizontal scroller into a drawer whose menu slides in from the left over
 * full-screen content. On the first measure it sizes the left pane to the closed scroll distance
 * and the right pane to the screen width, and the first changed layout scrolls to the closed
 * position. On touch up or cancel, the view snaps to open or closed, whichever is nearer, and
 * tells the state listener. A tap near the handle edge is reported as a click. openMenu, closeMenu
 * and toggle do the same scroll from code. Each path also resets the inherited touch area to the
 * handle strip, widened by the menu width while the menu is open.
 */
package com.fennomex.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvetec.xpro.R;

/**
 * 一个可以水平滑动的抽屉菜单控件.
 * 用按下和抬起的坐标距离阈值来判定是否点击了手柄。
 * 触摸事件处理没有重写dispatch方法，而是在onTouchEvent方法中。
 */
public class SlidingView extends THorizontalScrollView {

	/** 屏幕宽度 */
	private int screenWidth;
	/** 手柄的宽度 */
	private int touchAreaWidth2;
	/** 左侧菜单的滚动偏移量（菜单展开时的滚动到的位置） */
	private int menuScrollX;
	/** 右侧内容默认被滚动的像素值（菜单收起时滚动到的位置）， */
	private int closedScrollX;
	/** 滚动偏移量的的中间值（菜单收起时滚动到的位置的中间值） */
	private int halfScrollX;
	/** 拖拽把手的图片，默认黑色 */
	private Drawable dragDrawable = null;
	
	private boolean firstOpen;
	private boolean menuOpen;
	private boolean measured;
	
	private int configuredMenuWidth;
	
	/** 按下的坐标，另外一个坐标在点击事件中才有 */
	private Point  touchDownPoint = new Point();
	
	private OnSlidingViewStateChangeListener stateChangeListener = null;
	private OnClickDragButtonListener dragButtonListener = null;
	
	/**
	 * 滑动菜单状态改变接口,
	 */
	public interface OnSlidingViewStateChangeListener{
		
		/**
		 * 打开->关闭，或者，关闭->打开
		 * @param hasOpened 表示是否菜单被打开了
		 */
		void onMenuStateChanged(boolean hasOpened);
	}
	
	/**
	 * 拖拽手柄点击接口
	 */
	public interface OnClickDragButtonListener{
		
		void onClick();
		
		/**
		 * 手柄被触摸
		 */
		void onDragButtonTouched(boolean down);
	}
	
	/**
	 * Constructor for inflation
	 * 
	 * @param context
	 * @param attrs
	 */
	public SlidingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		dragDrawable = new ColorDrawable(Color.BLACK);
	}

	public SlidingView(Context context) {
		this(context, null, 0);
	}
	
	public SlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingView, defStyle, 0);
		
		touchAreaWidth2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++){
			
			int attr = a.getIndex(i);
			
			switch (attr){
			
			// 手柄宽度属性，默认50dp
			case 0:
				
				// The 50dp fallback applies only when the attribute is present but has no value.
				// If the attribute is absent, touchAreaWidth2 keeps the 50dp default set before
				// this loop.
				touchAreaWidth2 = a.getDimensionPixelSize(attr, 
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
				
				break;
						
			}
		}
		
		a.recycle();
		
	}

	/**
	 * 当抬起手，或取消事件时，滚动到最近的状态（展开或收起）
	 * @param event
	 */
	private void snapToNearestState(MotionEvent event){
		
		// A click means the press landed in the dp_40-wide strip just left of the touch-area edge
		// and the finger moved less than 2px on each axis between press and release. This also
		// fires on cancel.
		if (touchDownPoint.x > getTouchArea() - (int) getResources().getDimension(R.dimen.dp_40) && 
				touchDownPoint.x < getTouchArea() &&
				Math.abs(touchDownPoint.x - (int)event.getX()) < 2 &&
						Math.abs(touchDownPoint.y - (int)event.getY()) < 2 ){
			if (dragButtonListener != null){
			
				dragButtonListener.onClick();
			}
		}
		
		
		// Menu open
		if (this.getScrollX() < halfScrollX + menuScrollX / 2) {
			smoothScrollTo(menuScrollX, 0);
			// While the menu is open, the touch area covers the visible menu plus the handle
			// strip, so presses anywhere over the menu count.
			setTouchArea(true, (int) (configuredMenuWidth + getResources().getDimension(R.dimen.dp_40)));
			menuOpen = true;
			
			if(stateChangeListener != null){
				stateChangeListener.onMenuStateChanged(menuOpen);
			}
		} 
		// Menu close
		else {
			smoothScrollTo(closedScrollX, 0);
			setTouchArea(true, (int)getResources().getDimension(R.dimen.dp_40));
			menuOpen = false;
			
			if(stateChangeListener != null){
				stateChangeListener.onMenuStateChanged(menuOpen);
			}
		}

	}
	
	/**
	 * 是否在触动区域
	 * @param x		符合坐标系的X的坐标，范围为[0, screenWidth)
	 * @return
	 */
	private boolean isInTouchArea(int x){
		
		return x < getTouchArea();
	}
	
	/**
	 * 关闭菜单
	 */
	public void closeMenu(){
		
		if(menuOpen){
			
			smoothScrollTo(closedScrollX, 0);
			setTouchArea(true, (int)getResources().getDimension(R.dimen.dp_40));
			menuOpen = false;
			
			if(stateChangeListener != null){
				stateChangeListener.onMenuStateChanged(menuOpen);
			}
		}
	}

	/**
	 * True表示菜单还没打开过
	 * @return 
	 */
	public boolean isFirstOpen(){
		return firstOpen;
	}

	/**
	 * 菜单是否打开
	 * @return true 打开
	 */
	public boolean isMenuOpen() {
		
		return menuOpen;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		super.onLayout(changed, l, t, r, b);
		if(changed){
		
			// Every changed layout resets to the closed position, so the drawer starts hidden.
			this.scrollTo(closedScrollX, 0);
			// Stops onMeasure from resizing the panes again after the first real layout.
			measured = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if(!measured){
		
			
			// Get LinearLayout(linear)
			LinearLayout linear = (LinearLayout) getChildAt(0);
			
			ViewGroup left = (ViewGroup)linear.getChildAt(0);
			ViewGroup right = (ViewGroup)linear.getChildAt(1);
			
			firstOpen = true;
			// Closed means scrolled past the whole left pane; e.g. a 1080px screen and a 150px
			// handle give 930, with halfScrollX 465.
			closedScrollX =screenWidth - touchAreaWidth2;
			halfScrollX = closedScrollX / 2;
			
			// 展开位置默认取左侧布局的宽度
			menuScrollX = left.getLayoutParams().width;
			// A width of zero or below (unset, or a match/wrap flag) falls back to opening
			// halfway.
			if(menuScrollX <= 0){
				menuScrollX = halfScrollX;
			}
			
			// 左侧宽度设为收起时的滚动距离，右侧占满屏幕
			left.getLayoutParams().width = closedScrollX;
			right.getLayoutParams().width = screenWidth;
		} 
		
		// 更新触动区域
		setTouchArea(true, (int)getResources().getDimension(R.dimen.dp_40));
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		final int action = ev.getAction();
		// The touch area is recomputed on every event from the current state, so the isInTouchArea
		// checks below use the open or closed width.
		if(menuOpen){
			
			setTouchArea(true, configuredMenuWidth + (int) getResources().getDimension(R.dimen.dp_40));
		}else{
			
			setTouchArea(true, (int) getResources().getDimension(R.dimen.dp_40));
		}
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:{
			
			touchDownPoint.set((int)ev.getX(), (int)ev.getY());
			
			if(dragButtonListener != null && isInTouchArea(touchDownPoint.x)){
				
				dragButtonListener.onDragButtonTouched(true);
			}
		}break;

		case MotionEvent.ACTION_UP:
			
			// Up and cancel snap and then return without passing the event to the base class, so
			// the snap alone decides where the scroll ends.
			snapToNearestState(ev);
			
			if(dragButtonListener != null && isInTouchArea((int)ev.getX())){
				
				dragButtonListener.onDragButtonTouched(false);
			}
			
			return true;

		case MotionEvent.ACTION_CANCEL:
			
			snapToNearestState(ev);
			
			if(dragButtonListener != null && isInTouchArea((int)ev.getX())){
				
				dragButtonListener.onDragButtonTouched(false);
			}
			
			return true;

		// 第二根手指按下
		case 261:
			// This event skips the handle-release callback but still goes to super below.
			break;

		default:
			
			if(dragButtonListener != null && isInTouchArea((int)ev.getX())){
				
				dragButtonListener.onDragButtonTouched(false);
			}			
			break;

		}

		
		return super.onTouchEvent(ev);
		
	}

	/**
	 * 打开菜单
	 */
	public void openMenu() {
		
		// Only this method clears firstOpen; opening by dragging leaves it true.
		firstOpen = false;
		if(!menuOpen){
			smoothScrollTo(menuScrollX, 0);
			setTouchArea(true, (int) (configuredMenuWidth + getResources().getDimension(R.dimen.dp_40)));
			menuOpen = true;
			
			if(stateChangeListener != null){
				stateChangeListener.onMenuStateChanged(menuOpen);
			}
		}
	}
	
	/**
	 * 设置自定义的拖拽把手，暂时不用了
	 */
	public void setDragDrawable(Drawable d){
		
		dragDrawable = d;
	}
	
	/**
	 * 设置菜单的宽度,单位：px
	 */
	public void setMenuWidth(int width){
		
		// The open scroll position leaves width pixels of menu visible: closedScrollX/2 +
		// halfScrollX is about closedScrollX, so e.g. 465 + 465 - 300 = 630 shows 300px of a 930px
		// pane. Call this after the first measure, because closedScrollX and halfScrollX are still
		// 0 before it.
		menuScrollX = closedScrollX/2 + (halfScrollX - width);
		configuredMenuWidth = width;
	}
	
	public void setOnClickDragButtonListener(OnClickDragButtonListener listener){
		this.dragButtonListener = listener;
	}
	
	public void setOnSlidingViewStateChangeListener(OnSlidingViewStateChangeListener listener){
		stateChangeListener = listener;
	}

	/**
	 * 切换菜单状态。
	 */
	public void toggle(){
	
		if(menuOpen){
			closeMenu();
		}else{
			openMenu();
		}
	}


}
