/*
 * Draws a horizontal track with tick marks and a square drag button that the user slides between
 * nodeCount evenly spaced nodes. Layout derives the node spacing from the width. The first draw
 * places the button at the middle node. A touch that starts on the button moves it with the finger
 * and reports node changes. On release the button snaps to the nearest node and reports it. The
 * node index is always computed from the button's left edge by rounding to the nearest multiple of
 * nodeWidth.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SpeedSelectBar extends View {

	private Drawable dragButtonDrawable;
	private Rect dragButtonBounds;

	private Paint tickPaint;

	private int nodeCount;
	private int nodeWidth;
	private int defaultNode;
	
	private int buttonWidth;

	private int viewHeight;
	private int viewWidth;
	
	private boolean dragging;
	
	/** 节点改变 */
	private OnNodeChangeListener nodeChangeListener = null;
	private Point touchPoint;

	private void drawTicks(Canvas canvas) {

		tickPaint.setStyle(Paint.Style.FILL);
		tickPaint.setStrokeWidth(2.0f);
		tickPaint.setColor(0xffffffff);
		
		// This spacing matches nodeWidth from onLayout, and starting at buttonWidth/2 places tick
		// i under the button's centre when the button sits at node i.
		int offsetX = (viewWidth - buttonWidth) / nodeCount;	//节点间的间隔
		int offsetY = viewHeight / 2;	//竖线的Y偏移
		int mOffsetY = offsetY - 3;		//刻度线上端的Y坐标
		int pOffsetY = offsetY + 3;		//刻度线下端的Y坐标
		int startX = buttonWidth / 2;	//起始值
		int endX = viewWidth - buttonWidth / 2;	// 末尾刻度
		//直线长度和位置
		canvas.drawLine(startX, offsetY, endX, offsetY, tickPaint);
		
		for (int i = -1; i < 6; i++) {
		
			int x = i * offsetX + startX;
			canvas.drawLine(x, mOffsetY, x, pOffsetY, tickPaint);
		}
		
		canvas.drawLine(endX, mOffsetY, endX, pOffsetY, tickPaint);
	}

	private void initDefaults() {

		dragButtonDrawable = new ColorDrawable(0xffffffff);
		touchPoint = new Point();
		tickPaint = new Paint();

		nodeCount = 6;
		defaultNode = nodeCount / 2;

		buttonWidth = 40;

	}

	private void onDrag(MotionEvent ev) {

		// Rounds the left edge to the nearest node; e.g. with nodeWidth 60, left 200 gives 230 /
		// 60 = 3.
		int oldNode = (dragButtonBounds.left + nodeWidth / 2) / nodeWidth;
		// The offset is measured from the last move, not from the press, because touchPoint is
		// updated after each step.
		int offset = (int) ev.getX() - touchPoint.x;

		// Offset the drag button
		dragButtonBounds.left += offset;
		dragButtonBounds.right += offset;

		// Make sure the drag button is in the reasonable position, that is, it must be 
		//整个都在操作台内
		if (offset > 0) {

			// move right
			if (dragButtonBounds.right > viewWidth) {
				dragButtonBounds.right = viewWidth;
				dragButtonBounds.left = viewWidth - buttonWidth;
			}

		} else {

			// move left
			if (dragButtonBounds.left < 0) {
				dragButtonBounds.left = 0;
				dragButtonBounds.right = buttonWidth;
			}
		}

		touchPoint.set((int) ev.getX(), (int) ev.getY());

		// Calculate the new node for left pointer of the drag button
		if (nodeChangeListener != null) {

			int newNode = (dragButtonBounds.left + nodeWidth / 2) / nodeWidth;
			// While dragging, the listener hears only actual node changes.
			if (newNode != oldNode) {
				nodeChangeListener.onNodeChanged(nodeCount, newNode);
			}
		}

		invalidate();
	}

	private void snapToNode() {

		// Rounds to the nearer node: with nodeWidth 60, left 200 has remainder 20 and drops to
		// 180, while left 215 has remainder 35 and rises to 240.
		int modified = dragButtonBounds.left % nodeWidth;
		//不是在Node的中部，则补齐到右侧的Node
		//当在Node的中部，则右侧归正到这个Node
		if (modified >= nodeWidth / 2) {
			
			dragButtonBounds.left += nodeWidth - modified;
			dragButtonBounds.right += nodeWidth - modified;

			// make sure the drag button is in reasonable position
			if (dragButtonBounds.right > viewWidth) {
				dragButtonBounds.right = viewWidth;
				dragButtonBounds.left = viewWidth - buttonWidth;
			}
		} else {
			dragButtonBounds.left -= modified;
			dragButtonBounds.right -= modified;

			// make sure the drag button is in reasonable position
			if (dragButtonBounds.left < 0) {
				dragButtonBounds.left = 0;
				dragButtonBounds.right = buttonWidth;
			}
		}

		// Calculate the new node for left pointer of the drag button
		if (nodeChangeListener != null) {
			int newNode = (dragButtonBounds.left + nodeWidth / 2) / nodeWidth;
			// After a snap, the listener is always called, even if the node is unchanged.
			nodeChangeListener.onNodeChanged(nodeCount, newNode);
		}

		invalidate();
	}

	private void drawDragButton(Canvas canvas) {

		// The bounds are built on the first draw at defaultNode; e.g. node 3 with nodeWidth 60
		// puts left at 180.
		if (dragButtonBounds == null) {
			int left = defaultNode * nodeWidth;
			int right = left + buttonWidth;
			int top = viewHeight / 2 - buttonWidth / 2;
			int bottom = viewHeight / 2 + buttonWidth / 2;
			dragButtonBounds = new Rect(left, top, right, bottom);
		}

		dragButtonDrawable.setBounds(dragButtonBounds);
		dragButtonDrawable.draw(canvas);

	}

	private void setTotleNode(int nodeCount_) {

		// nodeWidth is recomputed only in onLayout, not here.
		this.nodeCount = nodeCount_;
		invalidate();
	}

	public SpeedSelectBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initDefaults();
	}

	public SpeedSelectBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initDefaults();
	}

	public SpeedSelectBar(Context context) {
		super(context);

		initDefaults();
	}

	public void draw(Canvas canvas) {
		tickPaint.setColor(0xffffffff);
		drawTicks(canvas);
		drawDragButton(canvas);

		super.draw(canvas);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		viewWidth = getWidth();
		if (viewWidth < 100) {
			viewWidth = 100;
		}

		viewHeight = getHeight();
		if (viewHeight < 30) {
			viewHeight = 30;
		}
		
		// With the minimums applied, e.g. width 400 and button 40 give nodeWidth 60, so node 6
		// puts the button flush at 360 to 400.
		nodeWidth = (viewWidth - buttonWidth) / nodeCount;

		super.onLayout(changed, l, t, r, b);
	}

	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (touchPoint == null) {
				touchPoint = new Point();
			}

			touchPoint.set((int) ev.getX(), (int) ev.getY());

			//满足条件才拖拽
			if (dragButtonBounds.contains(touchPoint.x, touchPoint.y)) {
				dragging = true;
			}

		}
		break;

		case MotionEvent.ACTION_MOVE:
			
			//已经进入了拉动状态
			if (dragging) {
				onDrag(ev);
			}

			break;

		case MotionEvent.ACTION_UP:

			if (dragging) {
				snapToNode();

			}
			dragging = false;
			break;
		}

		// Always consuming the event keeps move and up events coming to this view.
		return true;

	}

	/**
	 * 设置拖动按钮 默认为白色矩形色块
	 * 
	 * @param dragButtonDrawable 拖动按钮的图片
	 */
	public void setDragButton(Drawable dragButtonDrawable) {

		this.dragButtonDrawable = dragButtonDrawable;
		invalidate();
	}

	/**
	 * 设置节点切换时间监听器，为null则无事件回调
	 * 
	 * @param listener 节点切换时间监听器对象
	 */
	public void setOnNodeChangeListener(OnNodeChangeListener listener) {

		nodeChangeListener = listener;
	}

	public interface OnNodeChangeListener {

		void onNodeChanged(int totleNode, int currentNode);
	}

}
