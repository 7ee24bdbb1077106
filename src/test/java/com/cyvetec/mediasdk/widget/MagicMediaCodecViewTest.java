/*
 * Drives MagicMediaCodecView under Robolectric by calling its renderer callbacks directly, so the
 * test thread stands in for the GL thread. A snapshot, a picture clip with colour params, or the
 * start or stop of an encode is only queued when asked for. It takes effect in the next
 * onDrawFrame call, so every test draws a frame after each request. Requests made through the
 * ContextHolder singleton's codec engine reach this view, so that singleton's state is shared by
 * all tests.
 */
package com.cyvetec.mediasdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageBrightnessFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;
import com.cyvetec.mediasdk.psd.ViewParam;
import com.cyvetec.mediasdk.util.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.List;

/** The GL view as the SDK drives it; the test thread plays the GL thread's part. */
@RunWith(RobolectricTestRunner.class)
public class MagicMediaCodecViewTest {
    private Activity activity;
    private MagicMediaCodecView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new MagicMediaCodecView(activity);
        // The surface is created before it is sized, in the order a renderer receives these
        // callbacks; the GL arguments are passed as null.
        view.onSurfaceCreated(null, null);
        // 1080x608 is the surface size that the snapshot's dimensions and the letterbox numbers
        // below follow from.
        view.onSurfaceChanged(null, 1080, 608);
    }

    /** A snapshot of the view is written as a PNG of the view's size after the next frame. */
    @Test
    public void savePictureWritesTheFrame() {
        File png = new File(activity.getCacheDir(), "snapshot.png");
        view.savePicture(png.getPath());
        // savePicture only queues the snapshot, so nothing is on disk until a frame has been
        // drawn.
        assertFalse(png.exists());
        view.onDrawFrame(null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the PNG header, which fills outWidth and outHeight without allocating the
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), options);
        assertEquals(1080, options.outWidth);
        assertEquals(608, options.outHeight);
    }

    /** A picture clip with its colours is shown letterboxed, and the export chain gets the same colours. */
    @Test
    public void pictureClipIsShownWithItsParams() {
        ViewParam param = new ViewParam();
        param.brightness = 0.3f;
        ContextHolder.getInstance().getCodecEngine().applyViewParam(param, 0);
        // A square 300x300 bitmap fitted to the 608 px height is 608 px wide. On the 1080 px
        // surface its quad therefore spans x from -608/1080 ≈ -0.563 to 0.563, and y from -1 to 1.
        ContextHolder.getInstance().getCodecEngine().drawABitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        view.onDrawFrame(null);

        FloatBuffer cube = view.glTextureCube.getCubeBuffer();
        assertEquals(-608f / 1080, cube.get(0), 1e-3);
        assertEquals(-1f, cube.get(1), 1e-3);
        List<GPUImageFilter> export = view.getEncodeFilter().getFilters();
        // The brightness set through the codec engine above ends up as the last filter of the
        // encode chain.
        assertTrue(export.get(export.size() - 1) instanceof GPUImageBrightnessFilter);
        assertSame(view, ContextHolder.getInstance().getSurfaceView());
    }

    /** Encoding started and stopped through the codec engine writes the export file. */
    @Test
    public void encodeWritesTheExportFile() throws InterruptedException {
        File out = new File(activity.getCacheDir(), "export.mp4");
        ContextHolder.getInstance().setExportParam(1280, 720, out.getPath());
        ContextHolder.getInstance().getCodecEngine().startEncode();
        // The encoder reports recording only after the frame that follows startEncode.
        view.onDrawFrame(null);
        assertTrue(ContextHolder.getInstance().getTextureEncoder().isRecording());

        view.drawABitmap(Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        view.onDrawFrame(null);
        view.encodeFrame(40000000L, 1);
        ContextHolder.getInstance().getCodecEngine().stopEncode();
        view.onDrawFrame(null);
        // Stopping completes asynchronously, so the loop polls every 10 ms for at most 3000 × 10
        // ms = 30 s.
        for (int i = 0; i < 3000 && ContextHolder.getInstance().getTextureEncoder().isRecording(); i++) {
            Thread.sleep(10);
        }
        assertFalse(ContextHolder.getInstance().getTextureEncoder().isRecording());
        assertTrue(out.exists());
    }
}
