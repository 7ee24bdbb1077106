package com.cyvetec.mediasdk.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;


import com.cyvetec.mediasdk.psd.PsdVideo;
import com.cyvetec.mediasdk.psd.ViewParam;
import com.cyvetec.mediasdk.psd.ViewRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

/** Frame geometry of a clip (rotation, flips, crop, fit) as the GL view computes it. */
@RunWith(RobolectricTestRunner.class)
public class GLTextureCubeTest {
    /**
     * Tolerance for float coordinates such as 364.5 / 1920.
     */
    private static final float D = 1e-3f;
    // bottom left, bottom right, top left, top right; a bitmap upload has its top row at t = 0
    private static final float[] UPRIGHT = {0, 1, 1, 1, 0, 0, 1, 0};

    private static float[] read(FloatBuffer buffer) {
        // The read goes by capacity, so all 8 values come back whatever the position. The position
        // is reset afterwards so the cube can still use the buffer.
        float[] out = new float[buffer.capacity()];
        buffer.position(0);
        buffer.get(out);
        buffer.position(0);
        return out;
    }

    /**
     * mediaType 0 is a video frame (t runs from the bottom) and 1 is a bitmap upload (t from the
     * top), as the cases below show.
     */
    private static GLTextureCube cube(int imageW, int imageH, int surfaceW, int surfaceH, int mediaType) {
        GLTextureCube cube = new GLTextureCube();
        cube.setMediaType(mediaType);
        cube.setViewSize(imageW, imageH, surfaceW, surfaceH);
        return cube;
    }

    /** A landscape video clip in a portrait view: full width, letterboxed height, crop and rotation applied. */
    @Test
    public void clipParamsGiveLetterboxedCroppedGeometry() {
        ViewParam param = new ViewParam();
        // Left 0.25, top 0.1, right 0.75, bottom 0.4 are fractions of the frame. Of 1920 x 1080
        // that is 0.5 * 1920 = 960 by 0.3 * 1080 = 324 px.
        param.setViewRect(0.25f, 0.1f, 0.75f, 0.4f);
        PsdVideo video = new PsdVideo("/clip.mp4", 0, 1000);
        video.setViewParam(param);

        GLTextureCube cube = cube(1920, 1080, 1080, 1920, 0);
        ViewParam p = video.getViewParam();
        cube.setViewParam(p.getRotate(), p.getFlipH(), p.getFlipV());
        cube.setViewRect(p.getViewRect());
        cube.adjustSize();

        // visible part 960 x 324 px (aspect 2.96) shown 1080 wide: 364.5 of 1920 high
        float y = 364.5f / 1920f;
        // y = 364.5 / 1920 ≈ 0.19: full width, centred vertically.
        assertArrayEquals(new float[]{-1, -y, 1, -y, -1, y, 1, y}, read(cube.getCubeBuffer()), D);
        // a video frame's t runs from the bottom, so the rect was mirrored to 0.6..0.9 and not turned over
        assertArrayEquals(new float[]{0.25f, 0.6f, 0.75f, 0.6f, 0.25f, 0.9f, 0.75f, 0.9f},
                read(cube.getTextureBuffer()), D);
        // adjustSize applied the pending geometry, so nothing is left to change.
        assertTrue(!cube.isChange());
    }

    @Test
    public void fitModes() {
        GLTextureCube inside = cube(200, 100, 100, 100, 1);
        inside.adjustSize();
        // A 2:1 picture in a square view has full width and half height: y ±0.5.
        assertArrayEquals(new float[]{-1, -0.5f, 1, -0.5f, -1, 0.5f, 1, 0.5f}, read(inside.getCubeBuffer()), D);
        assertArrayEquals(UPRIGHT, read(inside.getTextureBuffer()), D);

        GLTextureCube portrait = cube(100, 200, 100, 100, 1);
        portrait.adjustSize();
        assertArrayEquals(new float[]{-0.5f, -1, 0.5f, -1, -0.5f, 1, 0.5f, 1}, read(portrait.getCubeBuffer()), D);

        GLTextureCube crop = cube(200, 100, 100, 100, 1);
        crop.setScaleType(GLTextureCube.ScaleType.CENTER_CROP);
        crop.adjustSize();
        assertArrayEquals(new float[]{-1, -1, 1, -1, -1, 1, 1, 1}, read(crop.getCubeBuffer()), D);
        // Centre crop of 2:1 in a square takes the middle half of the width, s 0.25 to 0.75. t
        // runs 1 to 0 because a bitmap's top row is at t = 0.
        assertArrayEquals(new float[]{0.25f, 1, 0.75f, 1, 0.25f, 0, 0.75f, 0}, read(crop.getTextureBuffer()), D);

        GLTextureCube fit = cube(200, 100, 100, 100, 1);
        fit.setScaleType(GLTextureCube.ScaleType.FIT_XY);
        fit.adjustSize();
        assertArrayEquals(new float[]{-1, -1, 1, -1, -1, 1, 1, 1}, read(fit.getCubeBuffer()), D);
        // FIT_XY stretches the picture over the whole quad and leaves the texture coordinates as
        // they are.
        assertArrayEquals(UPRIGHT, read(fit.getTextureBuffer()), D);
    }

    @Test
    public void rotationSwapsAxesAndTurnsTexture() {
        // a portrait picture turned 90 degrees fills a landscape view of its aspect
        GLTextureCube cube = cube(1080, 1920, 1920, 1080, 1);
        cube.setViewParam(90, false, false);
        cube.adjustSize();
        assertArrayEquals(new float[]{-1, -1, 1, -1, -1, 1, 1, 1}, read(cube.getCubeBuffer()), D);
        // Turned 90 degrees, each corner takes the texture coordinate of the next corner round.
        assertArrayEquals(new float[]{1, 1, 1, 0, 0, 1, 0, 0}, read(cube.getTextureBuffer()), D);

        cube.setViewParam(180, false, false);
        cube.adjustSize();
        assertArrayEquals(new float[]{1, 0, 0, 0, 1, 1, 0, 1}, read(cube.getTextureBuffer()), D);
        // not turned: the portrait picture is pillarboxed
        float x = (1080f * 1080 / 1920) / 1920f;
        assertArrayEquals(new float[]{-x, -1, x, -1, -x, 1, x, 1}, read(cube.getCubeBuffer()), D);

        cube.setViewParam(270, false, false);
        cube.adjustSize();
        assertArrayEquals(new float[]{0, 0, 0, 1, 1, 0, 1, 1}, read(cube.getTextureBuffer()), D);
    }

    @Test
    public void flipsAndMediaTypes() {
        GLTextureCube picture = cube(100, 100, 100, 100, 1);
        picture.setViewParam(0, true, false);
        picture.adjustSize();
        // A horizontal flip swaps s, 0 and 1, within each row of corners.
        assertArrayEquals(new float[]{1, 1, 0, 1, 1, 0, 0, 0}, read(picture.getTextureBuffer()), D);
        picture.setViewParam(0, false, true);
        picture.adjustSize();
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 1, 1}, read(picture.getTextureBuffer()), D);

        // a video frame's vertical flip is the other way round
        GLTextureCube video = cube(100, 100, 100, 100, 0);
        video.setViewParam(0, false, true);
        video.adjustSize();
        // For a video frame, flipping vertically cancels the bottom-up t and gives the bitmap
        // order.
        assertArrayEquals(UPRIGHT, read(video.getTextureBuffer()), D);
    }

    @Test
    public void cropIsSampledInsideTheRect() {
        GLTextureCube cube = cube(200, 100, 100, 100, 1);
        cube.setViewRect(new ViewRect(0.25f, 0, 0.75f, 1));
        cube.adjustSize();
        // the square middle of a 2:1 picture fills a square view
        assertArrayEquals(new float[]{-1, -1, 1, -1, -1, 1, 1, 1}, read(cube.getCubeBuffer()), D);
        assertArrayEquals(new float[]{0.25f, 1, 0.75f, 1, 0.25f, 0, 0.75f, 0}, read(cube.getTextureBuffer()), D);

        // turned 90 degrees, the crop still picks the same part of the picture
        cube.setViewParam(90, false, false);
        cube.adjustSize();
        // Turned 90 degrees, s still spans 0.25 to 0.75, so the crop stays on the same part of the
        // picture.
        assertArrayEquals(new float[]{0.75f, 1, 0.75f, 0, 0.25f, 1, 0.25f, 0}, read(cube.getTextureBuffer()), D);
    }

    @Test
    public void geometryWaitsForAllSizes() {
        GLTextureCube cube = new GLTextureCube();
        // With no image size, adjustSize does nothing and the change stays pending.
        cube.setViewSize(0, 0, 100, 100);
        cube.adjustSize();
        assertTrue(cube.isChange());
        // Zero surface sizes keep the earlier 100 x 100. The geometry is computed for 200 x 100 in
        // that square.
        cube.setViewSize(200, 100, 0, 0);
        cube.adjustSize();
        assertTrue(!cube.isChange());
        assertArrayEquals(new float[]{-1, -0.5f, 1, -0.5f, -1, 0.5f, 1, 0.5f}, read(cube.getCubeBuffer()), D);
    }
}
