/*
 * A GLSurfaceView that draws a wireframe sphere with GLES 1 and turns it with touch gestures,
 * reporting three angles to a listener. The vertices are built once in the constructor.
 * onTouchEvent updates degreeH, rotateX and rotateY, and requestRender asks for a single frame,
 * since rendering happens only on demand. onDrawFrame then applies the three angles. setAngle sets
 * all three from outside without notifying the listener.
 */
package com.fennomex.View.openGL;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 字幕三维旋转用的球：单指横拖绕Y轴转，竖拖绕X轴转，双指旋转改变平面角度H
 * */
public class BallView extends GLSurfaceView implements GLSurfaceView.Renderer {
	// 经纬线的分段数
	private static final int LINES = 12;
	/**
	 * 36 segments put a point every 10 degrees along each circle.
	 */
	private static final int SEGMENTS = 36;

	/**
	 * In degrees: degreeH turns about the view axis (Z), and rotateX and rotateY about X and Y.
	 */
	private float degreeH, rotateX, rotateY;
	private float lastX, lastY, lastTwist;
	private FloatBuffer vertices;
	private OnRotateListener listener = null;

	public BallView(Context context) {
		this(context, null);
	}

	public BallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		vertices = buildSphere();
		// setRenderMode must come after setRenderer, which creates the render thread it talks to.
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setAngle(float degreeH, float rotateY, float rotateX) {
		this.degreeH = degreeH;
		this.rotateY = rotateY;
		this.rotateX = rotateX;
		requestRender();
	}

	public void setOnRotateListener(OnRotateListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 菜单可以上下滚动，竖拖要留给球
			getParent().requestDisallowInterceptTouchEvent(true);
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Angle of the two fingers when the second one lands. Later deltas are measured from
			// it, so the first twist frame doesn't jump.
			lastTwist = twist(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// With two or more fingers, only twisting counts. Worked example for one finger: a
			// 540-pixel drag on a 1080-wide view adds 90 degrees to rotateY.
			if (event.getPointerCount() > 1) {
				float t = twist(event);
				degreeH += t - lastTwist;
				lastTwist = t;
			} else {
				// 拖过整个宽度（高度）转180度
				rotateY += (event.getX() - lastX) * 180 / getWidth();
				rotateX += (event.getY() - lastY) * 180 / getHeight();
				lastX = event.getX();
				lastY = event.getY();
			}
			requestRender();
			if (listener != null) {
				listener.onRotate(degreeH, rotateY, rotateX);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指接着拖动
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(rest);
			lastY = event.getY(rest);
			break;
		default:
			break;
		}
		return true;
	}

	// 两指连线的角度
	private float twist(MotionEvent event) {
		// Angle in degrees of the line from pointer 0 to pointer 1, from atan2, so it lies in
		// -180..180.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	// 经线和纬线，每条LINE_STRIP有SEGMENTS+1个点
	private FloatBuffer buildSphere() {
		// 12 meridians plus 12 parallels of 37 points each make 888 points. At 3 floats of 4 bytes
		// each, that is 10656 bytes.
		int points = 2 * LINES * (SEGMENTS + 1);
		FloatBuffer buffer = ByteBuffer.allocateDirect(points * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (int i = 0; i < LINES; i++) {
			// Meridians lie at 0 to 165 degrees of longitude in 15-degree steps. Each is a full
			// circle covering both sides, so half a turn is enough.
			double lon = Math.PI * i / LINES;
			for (int j = 0; j <= SEGMENTS; j++) {
				double a = 2 * Math.PI * j / SEGMENTS;
				buffer.put((float) (Math.sin(a) * Math.cos(lon)));
				buffer.put((float) Math.cos(a));
				buffer.put((float) (Math.sin(a) * Math.sin(lon)));
			}
		}
		for (int i = 0; i < LINES; i++) {
			// Parallels are offset by half a step, from -82.5 to 82.5 degrees, so none collapses
			// into a point at a pole.
			double lat = Math.PI * (i + 0.5) / LINES - Math.PI / 2;
			for (int j = 0; j <= SEGMENTS; j++) {
				double a = 2 * Math.PI * j / SEGMENTS;
				buffer.put((float) (Math.cos(lat) * Math.cos(a)));
				buffer.put((float) Math.sin(lat));
				buffer.put((float) (Math.cos(lat) * Math.sin(a)));
			}
		}
		// Rewound so that glVertexPointer reads from the first vertex.
		buffer.position(0);
		return buffer;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The client vertex array is enabled once and stays on for every draw.
		gl.glClearColor(0, 0, 0, 0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		float ratio = (float) width / height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Near 3 and far 7 bracket the unit sphere drawn at z = -5, whose depth spans 4 to 6.
		// Scaling x by ratio keeps the sphere round on a view that isn't square.
		gl.glFrustumf(-ratio, ratio, -1, 1, 3, 7);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, -5);
		// With the fixed-function matrix stack, the rotation applied last acts on the vertices
		// first, so Y turns first, then X, then the Z twist.
		gl.glRotatef(degreeH, 0, 0, 1);
		gl.glRotatef(rotateX, 1, 0, 0);
		gl.glRotatef(rotateY, 0, 1, 0);
		gl.glColor4f(1, 1, 1, 1);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		// Each strip draws one circle from its own run of SEGMENTS+1 vertices. The last point
		// repeats the first, which closes the circle.
		for (int i = 0; i < 2 * LINES; i++) {
			gl.glDrawArrays(GL10.GL_LINE_STRIP, i * (SEGMENTS + 1), SEGMENTS + 1);
		}
	}

	public interface OnRotateListener {
		void onRotate(float degreeH, float rotateY, float rotateX);
	}
}
