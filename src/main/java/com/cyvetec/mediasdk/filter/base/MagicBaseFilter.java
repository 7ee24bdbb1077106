package com.cyvetec.mediasdk.filter.base;

import android.opengl.GLES20;

import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * Draws a texture with the caller's geometry into its own offscreen texture at the input size,
 * for the adjust chain to take it from there.
 */
public class MagicBaseFilter extends GPUImageFilter {
    private int[] mFrameBuffers = null;
    private int[] mFrameBufferTextures = null;
    private int mFrameWidth = -1;
    private int mFrameHeight = -1;

    public MagicBaseFilter() {
        super();
    }

    /**
     * init() runs in a new GL context: the framebuffers made in the former one are gone with it.
     */
    @Override
    protected void onInit() {
        super.onInit();
        mFrameBuffers = null;
        mFrameBufferTextures = null;
    }

    /**
     * The offscreen texture follows the input size; it is made again only when that changes.
     */
    @Override
    public void onInputSizeChanged(int width, int height) {
        super.onInputSizeChanged(width, height);
        // A size change deletes the old framebuffer first; the same size keeps it.
        if (mFrameBuffers != null && (mFrameWidth != width || mFrameHeight != height)) {
            destroyFramebuffers();
        }
        if (mFrameBuffers == null) {
            mFrameWidth = width;
            mFrameHeight = height;
            mFrameBuffers = new int[1];
            mFrameBufferTextures = new int[1];
            createFramebuffer(mFrameBuffers, mFrameBufferTextures, width, height);
        }
    }

    /**
     * Returns the offscreen texture holding the drawing, or the given texture when there is no
     * offscreen texture yet. The viewport is set back to the display size afterwards.
     */
    public int onDrawToTexture(final int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Before the first onInputSizeChanged after init, the input passes through undrawn.
        if (mFrameBuffers == null) {
            return textureId;
        }
        // The viewport matches the offscreen texture, so the drawing fills it whatever the display
        // size.
        GLES20.glViewport(0, 0, mFrameWidth, mFrameHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        // Opaque black shows where the caller's geometry leaves gaps, instead of the former frame.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        onDrawFrame(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // mOutputWidth and mOutputHeight are 0 until onDisplaySizeChanged.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        return mFrameBufferTextures[0];
    }

    public void destroyFramebuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(1, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
        mFrameWidth = -1;
        mFrameHeight = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFramebuffers();
    }

    /**
     * An RGBA texture of the given size attached to a new framebuffer.
     */
    static void createFramebuffer(int[] frameBuffers, int[] frameBufferTextures, int width, int height) {
        // Used by the camera input filter too. Leaves texture and framebuffer 0 bound on return.
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glGenTextures(1, frameBufferTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[0]);
        // Null data allocates the storage with undefined content until something is drawn into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // GLES 2 requires clamp to edge and no mipmap filter for a texture whose size is not a
        // power of two, else it cannot be sampled.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameBufferTextures[0], 0);
        // Unbinding leaves later drawing aimed at the default framebuffer.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
