/*
 * A RelativeLayout that hosts a full-size TextureView and drives a RenderThread / VideoRenderer
 * pair drawing YUV frames into its SurfaceTexture. The first updateYUVData after the texture
 * becomes available starts the thread, and destroying the texture interrupts it. Each
 * SurfaceTextureListener callback does its own work and then forwards to an optional outer
 * listener; size changes also go to the render thread.
 */
package com.fennomex.tools.view.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.RelativeLayout;

/**
 * porting {@link TextureView}
 * 
 *
 */

@SuppressLint("NewApi")
public class VideoView extends RelativeLayout implements
		TextureView.SurfaceTextureListener {

	private TextureView textureView = null;

	/**
	 * Set true and false only by the texture callbacks; startRenderThread does nothing while it is
	 * false.
	 */
	private boolean textureAvailable = false;

	private TextureView.SurfaceTextureListener surfaceListener = null;

	private RenderThread renderThread = null;

	private VideoRenderer renderer = null;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	/**
	 * Synchronized with stopRenderThread, so creating the pair and nulling it cannot interleave.
	 * The renderer's starting size is the view's current size. If the texture is not available
	 * yet, no thread is started and frames passed meanwhile are dropped.
	 */
	private synchronized void startRenderThread() {
		if (textureAvailable) {
			if (renderThread == null) {
				renderer = new VideoRenderer(textureView.getWidth(),
						textureView.getHeight());
				renderThread = new RenderThread(textureView.getSurfaceTexture(),
						renderer);
				renderThread.start();
			}
		}
	}

	/**
	 * interrupt only asks the thread to leave its loop; the thread then calls onStop and releases
	 * EGL itself. The fields are cleared at once, so a later updateYUVData can start a fresh pair
	 * once a new texture is available.
	 */
	private synchronized void stopRenderThread() {
		if (renderThread != null) {
			this.renderThread.interrupt();
			renderThread = null;
		}
		renderer = null;
	}

	@SuppressLint("NewApi")
	private void initView(final Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textureView = new TextureView(context);
		textureView.setLayoutParams(params);
		setBackgroundColor(Color.BLACK);
		addView(textureView);
		// Registering here is what lets textureAvailable ever become true.
		textureView.setSurfaceTextureListener(this);
	}

	public void clear() {

	}

	public Bitmap getBitmap() {
		if (textureView == null)
			return null;
		return textureView.getBitmap();
	}

	public SurfaceTexture getSurfaceTexture() {
		return textureView.getSurfaceTexture();
	}

	public boolean isTextureAvailable() {
		return textureAvailable;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		textureAvailable = true;
		if (surfaceListener != null) {
			surfaceListener.onSurfaceTextureAvailable(surface, width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		textureAvailable = false;
		stopRenderThread();
		if (surfaceListener != null) {
			surfaceListener.onSurfaceTextureDestroyed(surface);
		}
		// Returning true lets the TextureView release the SurfaceTexture after this callback.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		if (renderThread != null) {
			renderThread.onSizeChanged(width, height);
		}
		if (surfaceListener != null) {
			surfaceListener.onSurfaceTextureSizeChanged(surface, width, height);
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		if (surfaceListener != null) {
			surfaceListener.onSurfaceTextureUpdated(surface);
		}

	}

	/**
	 * Has no effect before a thread exists, and each new thread starts with rendering enabled
	 * whatever was passed earlier.
	 */
	public void render(boolean render) {
		if (renderThread != null) {
			renderThread.setRendering(render);
		}
	}

	public void setSurfaceTextureListener(
			TextureView.SurfaceTextureListener listener) {
		surfaceListener = listener;
	}

	/**
	 * The first call with an available texture starts the thread. renderer is read after that, so
	 * the same frame reaches the renderer that was just created. With no texture, renderer stays
	 * null and the frame is dropped.
	 */
	public void updateYUVData(byte[] yData, byte[] uData, byte[] vData,
			int yStride, int uvStride) {
		if (renderThread == null) {
			startRenderThread();
		}
		if (renderer != null) {
			renderer.updateFrame(yData, uData, vData, yStride, uvStride);
		}
	}

}
