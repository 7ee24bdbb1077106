/*
 * A GLSurfaceView that acts as its own OpenGL ES 2.0 renderer and redraws only on request. It owns
 * a MagicImageAdjustFilter and a GLTextureCube. Each surface size change is passed to both of
 * them. DrawFilterFrame re-initialises the filter, pushes the current sizes and draws a given
 * texture through it. Subclasses supply savePicture, and texture cleanup is queued onto the GL
 * thread.
 */
package com.cyvetec.mediasdk.widget.base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cyvetec.mediasdk.filter.advanced.MagicImageAdjustFilter;
import com.cyvetec.mediasdk.helper.SavePictureTask;
import com.cyvetec.mediasdk.widget.GLTextureCube;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class MagicBaseView extends GLSurfaceView implements GLSurfaceView.Renderer {

    protected MagicImageAdjustFilter filter = null;
    /**
     * -1 marks "no texture"; deleteTextures checks for it and restores it after deleting.
     */
    protected int mTextureId = -1;

    /**
     * These stay 0 unless a subclass sets them; they are passed as the input size to the cube and
     * to the filter.
     */
    protected int imageWidth = 0;
    protected int imageHeight = 0;
    protected int surfaceWidth;
    protected int surfaceHeight;

    public boolean flipH = false;
    public boolean flipV = true;

    public GLTextureCube glTextureCube = null;

    public MagicBaseView(Context context) {
        this(context, null);
    }

    public MagicBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glTextureCube = new GLTextureCube();
        // The client version has to be chosen before setRenderer; GLSurfaceView rejects it once a
        // renderer is set.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Called after setRenderer because the render thread is created there; in this mode frames
        // are drawn only on requestRender or on a surface change.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        filter = new MagicImageAdjustFilter();
    }

    /* (non-Javadoc)
     * @see android.opengl.GLSurfaceView.Renderer#onSurfaceCreated
     * (javax.microedition.khronos.opengles.GL10, javax.microedition.khronos.egl.EGLConfig)
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);

        // Back-face culling and depth testing are turned on once per surface, for all later draws
        // on this context.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    /* (non-Javadoc)
     * @see android.opengl.GLSurfaceView.Renderer#onSurfaceChanged
     * (javax.microedition.khronos.opengles.GL10, int, int)
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        // The cube receives both the image size and the surface size together, so it can fit one
        // inside the other.
        glTextureCube.setViewSize(imageWidth, imageHeight,
                surfaceWidth, surfaceHeight);
        onFilterChanged();
    }

    /* (non-Javadoc)
     * @see android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.khronos.opengles.GL10)
     */
    @Override
    public void onDrawFrame(GL10 gl) {
    }

    public void DrawFilterFrame(int TextureId) {
        if (filter != null) {
            // The filter is re-initialised and given fresh sizes on every call, before the texture
            // is drawn.
            filter.init();
            onFilterChanged();
            filter.onDrawFrame(TextureId);
        }
    }

    public boolean HasFilter() {
        // True only when the adjust filter holds at least one sub-filter.
        return filter != null && filter.getFilters().size() > 0;
    }

    protected void onFilterChanged() {
        if (filter != null) {
            filter.onDisplaySizeChanged(surfaceWidth, surfaceHeight);
            filter.onInputSizeChanged(imageWidth, imageHeight);
        }
    }

    protected void deleteTextures() {
        if (mTextureId != -1) {
            // The GL calls run through queueEvent so they execute on the render thread, where the
            // EGL context is current.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    GLES20.glDeleteTextures(1, new int[]{
                            mTextureId
                    }, 0);
                    mTextureId = -1;
                }
            });
        }
    }

    public abstract void savePicture(SavePictureTask savePicture);

    public MagicImageAdjustFilter getFilter() {
        // The filter's list is emptied before it is returned, so callers get an empty filter to
        // fill.
        filter.clearFilters();
        return filter;
    }

    public void setGPUImageScale(int width, int height) {
        // This requires the view to already have layout params; the new size is applied through
        // setLayoutParams.
        ViewGroup.LayoutParams mLayoutParams = this.getLayoutParams();
        mLayoutParams.height = height;
        mLayoutParams.width = width;
        this.setLayoutParams(mLayoutParams);
    }

    public int getTextureId() {
        return mTextureId;
    }
}
