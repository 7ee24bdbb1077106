/*
 * Base shader pass that holds a linked program, its attribute and uniform locations, the input and
 * display sizes, and two direct float buffers for a full-frame quad. The lifecycle is init() in a
 * GL context, then onDrawFrame for each frame, then destroy(). Uniform setters make no GL calls
 * themselves; they append Runnables to a synchronized queue. onDrawFrame drains that queue after
 * glUseProgram, so setters can be called from any thread and take effect in call order on the next
 * draw. Subclasses hook in through onInit, onInitialized, onDrawArraysPre/After and onDestroy.
 */
package com.cyvetec.mediasdk.filter.base.gpuimage;

import android.opengl.GLES20;

import com.cyvetec.mediasdk.utils.OpenGLUtils;
import com.cyvetec.mediasdk.utils.Rotation;
import com.cyvetec.mediasdk.utils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A GLES 2 shader pass: draws a texture through its program with a vertex and a texture
 * coordinate buffer. Without its own shaders it draws the texture unchanged. Uniform setters run
 * on the draw thread, before the next draw.
 */
public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Queue of pending GL calls, guarded by its own monitor. Only the draw methods empty it.
     */
    private final LinkedList<Runnable> mRunOnDraw;
    private final String mVertexShader;
    private final String mFragmentShader;
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    /**
     * Input size is whatever onInputSizeChanged last received. The display size from
     * onDisplaySizeChanged is what the Magic filters restore the viewport to after drawing
     * offscreen.
     */
    protected int mIntputWidth;
    protected int mIntputHeight;
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected boolean mIsInitialized;
    protected FloatBuffer mGLCubeBuffer;
    protected FloatBuffer mGLTextureBuffer;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    /**
     * The own buffers draw the full frame without turning it over, so a pass from one offscreen
     * texture into another keeps the picture's orientation.
     */
    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
        mRunOnDraw = new LinkedList<Runnable>();
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;

        // glVertexAttribPointer reads client memory, which needs direct, native-order buffers.
        // Each float takes 4 bytes, hence length * 4, and position(0) rewinds the buffer after the
        // put.
        mGLCubeBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLCubeBuffer.put(TextureRotationUtil.CUBE).position(0);

        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer.put(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true)).position(0);
    }

    /**
     * Builds the program in the current GL context.
     */
    public void init() {
        onInit();
        // onInitialized runs after onInit has looked up the locations, so the uniform values it
        // queues target valid locations.
        mIsInitialized = true;
        onInitialized();
    }

    /**
     * Links the program and leaves it in use, so uniforms written by a subclass's onInit land in it.
     */
    protected void onInit() {
        mGLProgId = OpenGLUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        GLES20.glUseProgram(mGLProgId);
    }

    protected void onInitialized() {
    }

    public final void destroy() {
        // Clearing the flag first makes a later onDrawFrame return -1 without drawing. Subclasses
        // release their own GL objects in onDestroy.
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onInputSizeChanged(final int width, final int height) {
        mIntputWidth = width;
        mIntputHeight = height;
    }

    public void onDisplaySizeChanged(final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * Draws the texture with the given buffers into the bound framebuffer. Returns -1 when not
     * initialized, else 1.
     */
    public int onDrawFrame(final int textureId, final FloatBuffer cubeBuffer,
                           final FloatBuffer textureBuffer) {
        // Pending tasks run even when the filter is not initialized. They run after glUseProgram
        // so that each glUniform call targets this program. With the flag false, the method
        // returns -1 before touching any attributes.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return -1;
        }

        // Rewound because a caller may have moved the position. Two floats per vertex and four
        // vertices drawn as a triangle strip make the quad.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // When the caller passes NO_TEXTURE, nothing is bound and the sampler uniform is not
        // rewritten, so the draw uses whatever is already bound to the active unit.
        if (textureId != OpenGLUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        onDrawArraysAfter();
        // Unbinds GL_TEXTURE_2D on the active unit, so the next pass starts without this input
        // bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return 1;
    }

    /**
     * Draws with the filter's own full-frame buffers.
     */
    public int onDrawFrame(final int textureId) {
        return onDrawFrame(textureId, mGLCubeBuffer, mGLTextureBuffer);
    }

    protected void onDrawArraysPre() {
    }

    protected void onDrawArraysAfter() {
    }

    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            // Runs under the lock, so a setter called from another thread during the drain waits
            // until the queue is empty. Tasks run in the order they were queued, so the last value
            // set for a uniform wins.
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getProgram() {
        return mGLProgId;
    }

    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // FloatBuffer.wrap is backed by the array, so the values sent are those in the
                // array when the task runs, not when the setter was called.
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }
}
