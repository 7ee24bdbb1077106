/*
 * Builds the vertex and texture-coordinate buffers used to draw an image into a surface with a
 * chosen rotation, flip, source rectangle and scale mode. Setters record these parameters and
 * raise the change flag; adjustSize recomputes both buffers from them and clears the flag. Callers
 * therefore check isChange, call adjustSize, and only then fetch the buffers with getCubeBuffer
 * and getTextureBuffer. Each recompute replaces the buffer objects, so a reference fetched earlier
 * keeps the old coordinates.
 */
package com.cyvetec.mediasdk.widget;

import com.cyvetec.mediasdk.psd.ViewRect;
import com.cyvetec.mediasdk.utils.Rotation;
import com.cyvetec.mediasdk.utils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLTextureCube {

    public enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP,
        FIT_XY
    }

    protected int surfaceWidth = 0;
    protected int surfaceHeight = 0;
    protected int imageWidth = 0;
    protected int imageHeight = 0;
    /**
     * The default rect spans the whole texture, 0 to 1 on both axes.
     */
    protected ViewRect viewRect = new ViewRect(0, 0, 1, 1);
    public int viewRotation = 0;
    public boolean flipH = false;
    public boolean flipV = false;
    public int mediaType = 0;
    /**
     * Set to 1 by every setter except setMediaType, and reset to 0 only when adjustSize gets past
     * its size check.
     */
    public int change = 0;
    protected ScaleType scaleType = ScaleType.CENTER_INSIDE;

    protected FloatBuffer gLCubeBuffer;
    protected FloatBuffer gLTextureBuffer;

    public GLTextureCube() {
        // Direct buffers in native byte order with 4 bytes per float, the layout OpenGL vertex
        // attribute arrays read. The position is reset to 0 so drawing starts at the first
        // coordinate.
        gLCubeBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        gLCubeBuffer.put(TextureRotationUtil.CUBE).position(0);
        gLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        gLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        change = 1;
    }

    /**
     * Copies the four edges into the owned rect, so later edits to the argument have no effect
     * here.
     */
    public void setViewRect(ViewRect viewRect) {
        this.viewRect.left = viewRect.left;
        this.viewRect.right = viewRect.right;
        this.viewRect.top = viewRect.top;
        this.viewRect.bottom = viewRect.bottom;
        change = 1;
    }

    public void setViewParam(int viewRotation, boolean flipH, boolean flipV) {
        this.viewRotation = viewRotation;
        this.flipH = flipH;
        this.flipV = flipV;
        change = 1;
    }

    /**
     * Non-positive values are ignored and the previous size is kept, but the change flag is still
     * raised.
     */
    public void setViewSize(int imageWidth, int imageHeight, int surfaceWidth, int surfaceHeight) {
        if (imageWidth > 0) this.imageWidth = imageWidth;
        if (imageHeight > 0) this.imageHeight = imageHeight;
        if (surfaceWidth > 0) this.surfaceWidth = surfaceWidth;
        if (surfaceHeight > 0) this.surfaceHeight = surfaceHeight;
        change = 1;
    }

    /**
     * Does not raise the change flag; the value takes effect at the next adjustSize.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void adjustSize() {
        final int viewRotation = this.viewRotation;
        boolean flipHorizontal = flipH;
        // Media type 0 inverts the requested vertical flip.
        boolean flipVertical = this.mediaType == 0 ? !flipV : flipV;
        // While any size is still zero, nothing is recomputed and change stays set, so a later
        // call retries.
        if ((imageWidth == 0) || (imageHeight == 0) || (surfaceHeight == 0) || (surfaceWidth == 0)) {
            return;
        }
        change = 0;

        int imageWidth = this.imageWidth;
        int imageHeight = this.imageHeight;
        float viewWidth = viewRect.right - viewRect.left;
        float viewHeight = viewRect.bottom - viewRect.top;
        // Quarter turns swap the image's width and height and the rect's two spans, so the ratios
        // below compare the rotated image with the surface.
        if (viewRotation == 90 || viewRotation == 270) {
            imageWidth = this.imageHeight;
            imageHeight = this.imageWidth;
            viewWidth = viewRect.bottom - viewRect.top;
            viewHeight = viewRect.right - viewRect.left;
        }

        float[] tex = TextureRotationUtil.getRotation(Rotation.fromInt(viewRotation), flipHorizontal, flipVertical, viewRect);
        float rw = surfaceWidth / (float)(imageWidth * viewWidth);
        float rh = surfaceHeight / (float)(imageHeight * viewHeight);
        // The larger ratio scales the visible region to cover the surface, so one of ratioWidth
        // and ratioHeight comes out about 1 and the other at least 1. Example: a 1000x500 image,
        // full rect and 500x500 surface give rw 0.5 and rh 1, so max 1, a new size of 1000x500,
        // ratioWidth 2 and ratioHeight 1.
        float maxRatio = Math.max(rw , rh);
        int newImageWidth = Math.round(imageWidth * viewWidth * maxRatio);
        int newImageHeight = Math.round(imageHeight * viewHeight * maxRatio);
        float ratioWidth = (float)newImageWidth / (float)surfaceWidth;
        float ratioHeight = (float)newImageHeight / (float)surfaceHeight;
        float[] cube = TextureRotationUtil.CUBE;

        // Each x entry is divided by ratioHeight and each y by ratioWidth; in the example every y
        // is halved and x kept, giving a quad with the image's 2:1 shape inside the surface.
        if (this.scaleType == ScaleType.CENTER_INSIDE) {
            cube = new float[]{
                    TextureRotationUtil.CUBE[0] / ratioHeight, TextureRotationUtil.CUBE[1] / ratioWidth,
                    TextureRotationUtil.CUBE[2] / ratioHeight, TextureRotationUtil.CUBE[3] / ratioWidth,
                    TextureRotationUtil.CUBE[4] / ratioHeight, TextureRotationUtil.CUBE[5] / ratioWidth,
                    TextureRotationUtil.CUBE[6] / ratioHeight, TextureRotationUtil.CUBE[7] / ratioWidth
            };
        } else if (this.scaleType == ScaleType.FIT_XY){
            // stretched to the surface: cube and texture coordinates stay as they are
        } else if (this.scaleType == ScaleType.CENTER_CROP){
            // The fraction of the view rect's span trimmed from each side, e.g. ratioWidth 2 gives
            // 0.25, so only the middle half of it is sampled.
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            // Bounds of the rotated coordinates on each axis, which cropCoordinate uses to tell
            // which corners sit at the low end.
            float minX = Math.min(Math.min(tex[0], tex[2]), Math.min(tex[4], tex[6]));
            float maxX = Math.max(Math.max(tex[0], tex[2]), Math.max(tex[4], tex[6]));
            float minY = Math.min(Math.min(tex[1], tex[3]), Math.min(tex[5], tex[7]));
            float maxY = Math.max(Math.max(tex[1], tex[3]), Math.max(tex[5], tex[7]));

            tex = new float[]{
                    cropCoordinate(tex[0], distHorizontal, minX, maxX), cropCoordinate(tex[1], distVertical, minY, maxY),
                    cropCoordinate(tex[2], distHorizontal, minX, maxX), cropCoordinate(tex[3], distVertical, minY, maxY),
                    cropCoordinate(tex[4], distHorizontal, minX, maxX), cropCoordinate(tex[5], distVertical, minY, maxY),
                    cropCoordinate(tex[6], distHorizontal, minX, maxX), cropCoordinate(tex[7], distVertical, minY, maxY),
            };
        }

        gLCubeBuffer.clear();
        // New buffer objects replace the fields, so the getters must be called again after this
        // method.
        gLCubeBuffer = ByteBuffer.allocateDirect(cube.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        gLCubeBuffer.put(cube).position(0);

        gLTextureBuffer.clear();
        gLTextureBuffer = ByteBuffer.allocateDirect(tex.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        gLTextureBuffer.put(tex).position(0);
    }

    // Moves a texture coordinate inward by the given fraction of the span between low and high.
    private float cropCoordinate(float coordinate, float distance, float low, float high) {
        // A coordinate not exactly equal to low is treated as the high end; a zero span leaves the
        // coordinate unchanged.
        float span = high - low;
        return coordinate == low ? low + distance * span : high - distance * span;
    }


    public FloatBuffer getCubeBuffer() {
        return this.gLCubeBuffer;
    }

    public FloatBuffer getTextureBuffer() {
        return this.gLTextureBuffer;
    }

    /**
     * True when a setter has run since the last adjustSize that passed its size check.
     */
    public boolean isChange() {
        return change != 0;
    }

    public int getMediaType() {
        return mediaType;
    }
}
