/*
 * Renders a camera frame from an external OES texture into a 2D offscreen texture, so that later
 * passes with ordinary 2D samplers can read it. The vertex shader multiplies each texture
 * coordinate by the SurfaceTexture transform before sampling. The calls run in this order: init()
 * in the GL context, then initCameraFrameBuffer(width, height) to build the target, then
 * setTextureTransformMatrix as frames arrive, then onDrawToTexture for each frame. Until the
 * target exists, onDrawToTexture hands back the input id unchanged. The framebuffer arrays and
 * size fields are the state these methods share, and destroyFramebuffers and onDestroy clear it.
 */
package com.cyvetec.mediasdk.filter.base;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;

/**
 * Draws the external (OES) texture a SurfaceTexture streams into, under that SurfaceTexture's
 * transform matrix, into an offscreen 2D texture at the frame size.
 */
public class MagicCameraInputFilter extends GPUImageFilter {
    private static final String CAMERA_INPUT_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\ttextureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "\tgl_Position = position;\n" +
            "}";

    private static final String CAMERA_INPUT_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Kept by reference, and the array is read at each draw. A caller that refills the same array
     * in place therefore changes the next frame's transform without calling the setter again.
     */
    private float[] mTextureTransformMatrix;
    private int mTextureTransformMatrixLocation;

    private int[] mFrameBuffers = null;
    private int[] mFrameBufferTextures = null;
    private int mFrameWidth = -1;
    private int mFrameHeight = -1;

    public MagicCameraInputFilter() {
        super(CAMERA_INPUT_VERTEX_SHADER, CAMERA_INPUT_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The location is looked up only after super.onInit has linked the program. Nulling the
        // arrays makes the next initCameraFrameBuffer build a new target even at the same size.
        // Until that call, onDrawToTexture returns its input.
        mTextureTransformMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "textureTransform");
        mFrameBuffers = null;
        mFrameBufferTextures = null;
    }

    public void setTextureTransformMatrix(float[] mtx) {
        mTextureTransformMatrix = mtx;
    }

    /**
     * Draws the OES texture into the offscreen texture and returns that; returns the given texture
     * when there is no offscreen texture yet or the filter is not initialized.
     */
    public int onDrawToTexture(final int textureId) {
        if (mFrameBuffers == null || !mIsInitialized) {
            return textureId;
        }
        // The viewport follows the frame size while drawing offscreen and goes back to the display
        // size at the end. glUseProgram comes before the queued uniform writes so that they land
        // in this program.
        GLES20.glViewport(0, 0, mFrameWidth, mFrameHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        // Draws with the filter's own fixed full-frame buffers and ignores caller geometry, so any
        // rotation or crop for a frame has to come through the transform matrix.
        mGLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mGLCubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        mGLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mGLTextureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // When no matrix has been set, the uniform keeps whatever value the program last held for
        // it.
        if (mTextureTransformMatrix != null) {
            GLES20.glUniformMatrix4fv(mTextureTransformMatrixLocation, 1, false, mTextureTransformMatrix, 0);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Binds the external OES target, not GL_TEXTURE_2D, to match the samplerExternalOES in the
        // fragment shader. The same target is unbound after the draw.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        return mFrameBufferTextures[0];
    }

    /**
     * Makes the offscreen texture at the frame size, again when the size changes or after the
     * filter is initialized anew.
     */
    public void initCameraFrameBuffer(int width, int height) {
        // Example: asking for 1280x720 twice keeps the first target. Switching to 720x1280 deletes
        // it and builds a new one at the new size.
        if (mFrameBuffers != null && (mFrameWidth != width || mFrameHeight != height)) {
            destroyFramebuffers();
        }
        if (mFrameBuffers == null) {
            mFrameWidth = width;
            mFrameHeight = height;
            mFrameBuffers = new int[1];
            mFrameBufferTextures = new int[1];
            MagicBaseFilter.createFramebuffer(mFrameBuffers, mFrameBufferTextures, width, height);
        }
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
        // -1 marks that no offscreen target exists. The null arrays are what the other methods
        // actually test.
        mFrameWidth = -1;
        mFrameHeight = -1;
    }

    /**
     * The input pass has no beauty stage of its own (the adjust chain's setBeauty has): nothing to
     * change here.
     */
    public void onBeautyLevelChanged() {
    }

    @Override
    public void onDestroy() {
        // The base destroy() deletes the program before calling this, so the offscreen texture and
        // framebuffer are released last.
        super.onDestroy();
        destroyFramebuffers();
    }
}
