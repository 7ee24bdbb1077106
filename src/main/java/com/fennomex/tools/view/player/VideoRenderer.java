/*
 * Draws the latest Y, U and V planes through a YuvProgram on every render-thread frame.
 * updateFrame can be called from any thread and stores references to the arrays without copying
 * them. A size change is only recorded when it arrives; it is applied as a viewport at the next
 * onDrawFrame, so the GL call happens on the render thread.
 */
package com.fennomex.tools.view.player;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Render YUV.
 * 
 *
 */

public class VideoRenderer implements RenderThread.RenderListener {

	private byte[] yData = null;
	private byte[] uData = null;
	private byte[] vData = null;

	private YuvProgram program = null;

	private int yStride = -1;
	private int uvStride = -1;
	private int width = -1;
	private int height = -1;
	/**
	 * Written by onSizeChanged on a caller thread, read and cleared on the render thread.
	 */
	private volatile boolean sizeChanged = false;

	public VideoRenderer(int w, int h) {
		width = w;
		height = h;
	}

	@Override
	public void onStart() {
		// onStart runs with the GL context current, so the program is built here; the viewport is
		// set only when a positive size was passed in.
		program = new YuvProgram(0);
		boolean res = program.isBuilt();
		if (!res) {
			program.build();
		}
		if (width > 0 && height > 0) {
			GLES20.glViewport(0, 0, width, height);
		}
		program.setVertices(YuvProgram.DEFAULT_VERTICES);
	}

	@Override
	public void onSizeChanged(int w, int h) {
		width = w;
		height = h;
		sizeChanged = true;
	}

	/**
	 * If any plane is null, the whole update is dropped and the previous frame keeps being drawn.
	 * The arrays are wrapped later without copying, so the caller's later writes show up in the
	 * next draw.
	 */
	public void updateFrame(byte[] y, byte[] u, byte[] v, int yStride,
			int uvStride) {
		if (y == null || u == null || v == null)
			return;
		yData = y;
		uData = u;
		vData = v;
		this.yStride = yStride;
		this.uvStride = uvStride;

	}

	@Override
	public void onDrawFrame() {
		if (sizeChanged) {
			sizeChanged = false;
			GLES20.glViewport(0, 0, width, height);
		}
		// Until the first frame arrives, nothing is drawn or cleared.
		if (yData == null || uData == null || vData == null) {
			return;
		}
		if (program == null)
			return;
		program.bindFrame(ByteBuffer.wrap(yData), ByteBuffer.wrap(uData),
				ByteBuffer.wrap(vData), yStride, uvStride);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		program.draw();
	}

	@Override
	public void onStop() {
		if (program != null) {

		}
	}

}
