/*
 * Sets up one EGL display and one GLES 2 context in the constructor, then creates, binds, swaps,
 * timestamps and destroys window surfaces against them. Every surface method passes the stored
 * display, and createWindowSurface also passes the stored config, so a surface must be used with
 * the instance that made it. With FLAG_RECORDABLE, the chosen config carries the Android
 * recordable attribute, which lets its window surfaces feed a MediaCodec input surface. release
 * unbinds the calling thread, then destroys the context and terminates the display.
 */
package com.cyvetec.mediasdk.encoder.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * An EGL display and a GLES 2 context (sharing textures with another context if one is given),
 * and the surfaces made with them.
 */
public final class EglCore {
    private static final String TAG = "EglCore";

    /**
     * The surfaces of this context will feed a video encoder.
     */
    public static final int FLAG_RECORDABLE = 0x01;

    // Android-specific extension.
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * EGL_NO_DISPLAY means nothing is set up; release tears down only when the display differs
     * from it, and then restores it.
     */
    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig mEGLConfig = null;

    public EglCore(EGLContext sharedContext, int flags) {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL already set up");
        }
        // A null share context becomes EGL_NO_CONTEXT, so the new context shares nothing; with a
        // real context, textures made there can be sampled here.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }

        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        // eglInitialize writes the major version into index 0 and the minor version into index 1
        // of the same array.
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            mEGLDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // The EGL_NONE, 0 pair before the terminator ends the list as it stands; with
        // FLAG_RECORDABLE it is overwritten below.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,      // placeholder for recordable
                EGL14.EGL_NONE
        };
        // length - 3 and length - 2 are the placeholder pair: with 13 entries these are indices 10
        // and 11, and index 12 stays the terminating EGL_NONE.
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribList[attribList.length - 3] = EGL_RECORDABLE_ANDROID;
            attribList[attribList.length - 2] = 1;
        }
        // Only one config is asked for, and the first one EGL returns is used.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length,
                numConfigs, 0)) {
            throw new RuntimeException("unable to find RGB8888 / 2 EGLConfig");
        }
        mEGLConfig = configs[0];

        int[] attrib2List = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // Client version 2 makes a GLES 2 context, matching the ES2 renderable bit requested for
        // the config.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, sharedContext, attrib2List, 0);
        checkEglError("eglCreateContext");
    }

    /**
     * Releases the context and the display; surfaces must be released first.
     */
    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first means the context is no longer current on this thread, so destroying
            // it takes effect at once.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
        }
        // The fields are reset even when nothing was set up, so a second release does nothing.
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLConfig = null;
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(mEGLDisplay, eglSurface);
    }

    /**
     * A window surface on a Surface or SurfaceTexture.
     */
    public EGLSurface createWindowSurface(Object surface) {
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface,
                surfaceAttribs, 0);
        // eglGetError is read right after the call, so a failure throws with its hex code before
        // the null check runs.
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    public void makeCurrent(EGLSurface eglSurface) {
        if (!EGL14.eglMakeCurrent(mEGLDisplay, eglSurface, eglSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * A failed swap returns false rather than throwing; on an encoder's input surface, the swap is
     * what submits the frame.
     */
    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(mEGLDisplay, eglSurface);
    }

    /**
     * The time the encoder gives the next frame, in nanoseconds.
     */
    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        // This must be called before the swapBuffers that submits the frame it stamps.
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, eglSurface, nsecs);
    }

    /**
     * eglGetError returns and clears the calling thread's last error, so it only reflects the call
     * made just before.
     */
    private void checkEglError(String msg) {
        int error;
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            Log.e(TAG, msg + ": EGL error: 0x" + Integer.toHexString(error));
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
