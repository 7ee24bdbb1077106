/*
 * Runs an EGL / OpenGL ES 2.0 render loop on its own thread, drawing into the SurfaceTexture given
 * at construction. run first builds the display, config, context and window surface and makes them
 * current here. It then calls the listener's onStart and, while rendering is enabled, repeats
 * onDrawFrame followed by a buffer swap. Once interrupted it calls onStop and tears EGL down.
 * setRendering and onSizeChanged are called from other threads: the first flips an AtomicBoolean
 * that the loop reads on each pass, and the second calls the listener directly on the caller's
 * thread.
 */
package com.fennomex.tools.view.player;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLUtils;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * opengl thread.
 *
 */

@TargetApi(14)
public class RenderThread extends Thread {

	public interface RenderListener {
		public void onDrawFrame();

		public void onStart();

		public void onStop();

		public void onSizeChanged(int width, int height);
	}

	private EGL10 egl = null;

	private EGLDisplay display = EGL10.EGL_NO_DISPLAY;

	private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;

	private EGLSurface surface = EGL10.EGL_NO_SURFACE;

	private GL gl = null;

	private SurfaceTexture surfaceTexture = null;

	private RenderListener listener = null;

	/**
	 * The loop reads this on every pass while other threads set it, so it is atomic; it starts
	 * true, so drawing begins as soon as the thread runs.
	 */
	private AtomicBoolean renderEnabled = null;

	/**
	 * Pairs initGL with releaseGL so each body runs once per setup; run calls both on the render
	 * thread.
	 */
	private boolean initialized = false;

	public RenderThread(final SurfaceTexture surfaceTexture,
			final RenderListener listener) {
		super();
		this.surfaceTexture = surfaceTexture;
		this.listener = listener;
		renderEnabled = new AtomicBoolean(true);

	}

	/**
	 * Each EGL step needs the one before it: display, initialize, config, context, window surface,
	 * make current. A failure throws RuntimeException out of run before onStart, so the listener
	 * never sees onStart or onStop. The context becomes current on the calling thread, so this
	 * must run on the render thread.
	 */
	private void initGL() {
		if (initialized)
			return;
		initialized = true;

		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (display == EGL10.EGL_NO_DISPLAY) {
			throw new RuntimeException(
					"eglGetdisplay failed : "
							+ GLUtils.getEGLErrorString(egl.eglGetError()));
		}
		int[] version = new int[2];
		if (!egl.eglInitialize(display, version)) {
			throw new RuntimeException(
					"eglInitialize failed : "
							+ GLUtils.getEGLErrorString(egl.eglGetError()));
		}
		// Asks for an RGBA8888 config.
		int[] configAttribs = { EGL10.EGL_BUFFER_SIZE, 32, EGL10.EGL_ALPHA_SIZE,
				8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_RED_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_NONE };
		// At most one matching config is requested, and only configs[0] is used for both the
		// context and the surface.
		int[] numconfigs = new int[1];
		EGLConfig[] configs = new EGLConfig[1];

		// 决定使用哪个最接近最佳的配置
		if (!egl.eglChooseConfig(display, configAttribs, configs, 1, numconfigs)) {
			throw new RuntimeException(
					"eglChooseConfig failed : "
							+ GLUtils.getEGLErrorString(egl.eglGetError()));
		}

		// 创建OpenGL ES上下文
		int[] contextAttributes = new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION,
				2, EGL10.EGL_NONE };
		eglContext = egl.eglCreateContext(display, configs[0],
				EGL10.EGL_NO_CONTEXT, contextAttributes);

		// The SurfaceTexture itself is passed as the native window; if EGL rejects it, the error
		// is EGL_BAD_NATIVE_WINDOW, which gets its own message below.
		surface = egl.eglCreateWindowSurface(display, configs[0],
				surfaceTexture, null);
		if (surface == EGL10.EGL_NO_SURFACE
				|| eglContext == EGL10.EGL_NO_CONTEXT) {
			// The error code read here belongs to whichever EGL call failed last, surface creation
			// or context creation.
			int error = egl.eglGetError();
			if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
				throw new RuntimeException(
						"eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
			}
			throw new RuntimeException(
					"eglCreateWindowSurface failed : "
							+ GLUtils.getEGLErrorString(egl.eglGetError()));
		}

		// 激活上下文
		if (!egl.eglMakeCurrent(display, surface, surface, eglContext)) {
			throw new RuntimeException(
					"eglMakeCurrent failed : "
							+ GLUtils.getEGLErrorString(egl.eglGetError()));
		}
		gl = eglContext.getGL();
	}

	/**
	 * Destroys the context and the surface, logs both return values under the tag destroyGL, then
	 * resets the handles to their EGL_NO_ sentinels.
	 */
	private void releaseGL() {
		if (!initialized)
			return;
		initialized = false;
		boolean contentRet = egl.eglDestroyContext(display, eglContext);
		boolean surfaceRet = egl.eglDestroySurface(display, surface);
		Log.d("destroyGL", "contentRet = " + contentRet + ", surfaceRet = "
				+ surfaceRet);
		eglContext = EGL10.EGL_NO_CONTEXT;
		surface = EGL10.EGL_NO_SURFACE;
	}

	/**
	 * Runs on the caller's thread, not the render thread, so the listener must hand the size over
	 * itself; VideoRenderer does this with a volatile flag.
	 */
	public void onSizeChanged(int width, int height) {
		if (null != listener) {
			listener.onSizeChanged(width, height);
		}
	}

	/**
	 * The change takes effect on the loop's next pass; while false, the loop sleeps instead of
	 * drawing or swapping.
	 */
	public void setRendering(boolean rendering) {
		renderEnabled.set(rendering);
	}

	@Override
	public void run() {
		// EGL is set up before onStart, so the listener can already issue GL calls there.
		initGL();
		if (null != listener) {
			listener.onStart();
		}
		// While rendering is disabled, the loop polls every 1 ms. If the interrupt lands during
		// sleep, the exception is logged and the interrupt flag is set again, so the loop exits.
		while (!this.isInterrupted()) {
			if (renderEnabled != null && renderEnabled.get()) {
				if (null != listener) {
					listener.onDrawFrame();
				}
				// The swap follows every onDrawFrame, even when the listener returned without
				// drawing.
				egl.eglSwapBuffers(display, surface);
			} else {
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					interrupt();
				}
			}
		}
		// onStop runs while the context is still current, before releaseGL destroys it.
		if (null != listener) {
			listener.onStop();
		}
		releaseGL();
	}
}
