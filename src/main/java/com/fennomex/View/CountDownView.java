/*
 * Horizontal countdown bar: a green bar over a transparent background that shrinks symmetrically
 * toward the centre as time runs out. setCount must come first, because the timer loop runs only
 * while time remains. startCountDown starts a thread that, every 50 ms, posts message 1 and
 * subtracts 50 ms. The handler answers message 1 by recomputing the bar through onCount, and
 * message 2 (sent at zero) by calling the finish listener. remainingMillis and stopped are shared
 * between the timer thread and the handler's thread.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class CountDownView extends View {

	private int viewWidth;
	
	private int viewHeight;
	
	private Drawable progressDrawable = null;
	
	private Drawable backgroundDrawable = null;
	
	private long durationMillis;
	
	private long remainingMillis = 0;
	
	private int progressWidth = 0;
	
	private Thread timerThread = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view, so
	 * onCount and the finish callback run there.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				onCount();
				break;
			case 2:
				if(onFinishListener != null){
					onFinishListener.onCountDownFinish();
				}
			}
		} 
		
	};
	
	private boolean stopped = false;
	
	private OnCountDownFinishListener onFinishListener = null;
	
	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawables();
	}
	
	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawables();
	}
	
	public CountDownView(Context context) {
		super(context);
		initDrawables();
	}
	
	private void initDrawables(){
		progressDrawable = new ColorDrawable(0xff00ff00);
		backgroundDrawable = new ColorDrawable(0x00000000);
	}
	
	public void draw(Canvas canvas) {
		backgroundDrawable.draw(canvas);
		progressDrawable.draw(canvas);
		// super.draw runs last, so anything it paints, such as a view background, covers the two
		// drawables.
		super.draw(canvas);
	}
	
	public void onCount(){
		// With width 300, duration 3000 and 1000 left: 300 - 100 = 200 is consumed, giving bounds
		// 100..200, a 100 px bar centred in the view.
		progressWidth = viewWidth - (int)((float)remainingMillis / (float)durationMillis * viewWidth);
		progressDrawable.setBounds(progressWidth / 2, 0, 
				viewWidth - progressWidth / 2, viewHeight);
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewHeight = getHeight();
		viewWidth = getWidth();
		// The bar spans the whole view until the first tick.
		progressDrawable.setBounds(0, 0, viewWidth, viewHeight);
		backgroundDrawable.setBounds(0, 0, viewWidth, viewHeight);
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void reset(){
		remainingMillis = durationMillis;
		// Right after a reset the width is zero, so the bar spans the full view, as in onCount.
		progressWidth = viewWidth - (int) (((float)remainingMillis / 
				(float)durationMillis) * viewWidth);
		progressDrawable.setBounds(progressWidth / 2, 0, viewWidth - progressWidth / 2, viewHeight);
		invalidate();
	}
	
	/**
	 * The bar is not moved here; it changes at the next reset or tick.
	 */
	public void setCount(long millis){
		durationMillis = millis;	
		remainingMillis = durationMillis;
		invalidate();
	}
	
	public void setOnCountDownFinishListener(OnCountDownFinishListener l){
		onFinishListener = l;
	}
	
	public void startCountDown(){
		if(timerThread != null && timerThread.isAlive()){
			// The old thread's interrupt handler returns, so only the new timer can report a
			// finish.
			timerThread.interrupt();
		}
		stopped = false;
		
		timerThread = new Thread(){
			public void run() {
				while (remainingMillis > 0 && !stopped) {
					// Hiding the view ends the loop only after the current tick has run.
					if(getVisibility() == View.INVISIBLE ||
							getVisibility() == View.GONE){
						stopped = true;
					}
					try {
						sleep(50);
						handler.sendEmptyMessage(1);
						remainingMillis -= 50;
						// Clamping at zero makes the equality test below succeed when time runs
						// out.
						if(remainingMillis < 0){
							remainingMillis = 0;
						}
					} catch (InterruptedException e) {
						// An interrupt ends this timer without reporting a finish.
						e.printStackTrace();
						return;
					}
				}
				// A stopped or hidden timer with time left sends no finish message.
				if(remainingMillis == 0)
					handler.sendEmptyMessage(2);
			};
		};
		timerThread.start();
	}
	
	public void stopCount(){
		// Takes effect at the timer's next loop check, up to one 50 ms tick later.
		stopped = true;
	}
	
	public interface OnCountDownFinishListener{
		public void onCountDownFinish();
	}

}
