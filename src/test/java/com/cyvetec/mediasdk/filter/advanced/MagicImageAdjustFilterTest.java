package com.cyvetec.mediasdk.filter.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageBrightnessFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageContrastFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageHueFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageSaturationFilter;
import com.cyvetec.mediasdk.psd.ViewParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The colour-adjust chain of the GL view and of the encoder. */
@RunWith(RobolectricTestRunner.class)
public class MagicImageAdjustFilterTest {

    /** A clip's colour parameters build the chain in the order they were set, and it draws. */
    @Test
    public void clipColoursBuildAChainThatDraws() {
        ViewParam param = new ViewParam();
        param.contrast = 0.4f;
        param.hue = 0.25f;
        MagicImageAdjustFilter filter = new MagicImageAdjustFilter();
        // Brightness and saturation keep the ViewParam defaults, which add no filter. That is why
        // the chain is only the plain pass plus contrast and hue.
        filter.setBrightness(param.brightness);
        filter.setContrast(param.contrast);
        filter.setHue(param.hue);
        filter.setSaturation(param.saturation);

        List<GPUImageFilter> chain = filter.getFilters();
        assertEquals(3, chain.size());
        // The check is for the exact class, not a subclass. The plain pass stays first, and the
        // adjustments follow it in the order they were set.
        assertEquals(GPUImageFilter.class, chain.get(0).getClass());
        assertTrue(chain.get(1) instanceof GPUImageContrastFilter);
        assertTrue(chain.get(2) instanceof GPUImageHueFilter);

        filter.init();
        // The display size is given before the input size. The framebuffers count is read after
        // the input size change.
        filter.onDisplaySizeChanged(1080, 1920);
        filter.onInputSizeChanged(1920, 1080);
        // two offscreen passes feed the last one
        assertEquals(2, filter.frameBuffers.length);
        assertEquals(1, filter.onDrawFrame(7));
    }

    /** The chain is never empty, so the first size change (before any colour is set) works and the picture is drawn. */
    @Test
    public void plainChainDrawsWithoutFramebuffers() {
        MagicImageAdjustFilter filter = new MagicImageAdjustFilter();
        filter.init();
        // A 0 x 0 size before the real one must not throw. With only the plain pass, no
        // framebuffer is made at either size.
        filter.onInputSizeChanged(0, 0);
        filter.onInputSizeChanged(640, 360);
        assertEquals(0, filter.frameBuffers.length);
        assertEquals(1, filter.onDrawFrame(7));
    }

    @Test
    public void zeroRemovesAndNonZeroAddsOnce() {
        MagicImageAdjustFilter filter = new MagicImageAdjustFilter();
        filter.setBrightness(0.5f);
        // Index 1, because index 0 is always the plain pass.
        GPUImageFilter brightness = filter.getFilters().get(1);
        filter.setBrightness(0.7f);
        assertEquals(2, filter.getFilters().size());
        // A second non-zero value reuses the filter already in the chain instead of adding another
        // one.
        assertSame(brightness, filter.getFilters().get(1));
        // Zero removes the filter, so a later non-zero value builds a new instance.
        filter.setBrightness(0);
        assertEquals(1, filter.getFilters().size());
        filter.setBrightness(0.1f);
        assertTrue(filter.getFilters().get(1) instanceof GPUImageBrightnessFilter);
        assertNotSame(brightness, filter.getFilters().get(1));
    }

    /** clearFilters drops effects and adjustments; the setters add theirs again afterwards. */
    @Test
    public void clearKeepsAPlainPassAndSettersStillAdd() {
        MagicImageAdjustFilter filter = new MagicImageAdjustFilter();
        GPUImageFilter effect = new GPUImageFilter();
        filter.setSaturation(0.3f);
        // Index 0 puts the effect ahead of the plain pass.
        filter.addFilter(0, effect);
        assertSame(effect, filter.getFilters().get(0));
        filter.removeFilter(effect);
        // After the effect is removed, the plain pass and saturation remain: 2 filters.
        assertEquals(2, filter.getFilters().size());

        filter.clearFilters();
        // Only the plain pass survives clearFilters. Setting the same 0.3 again must therefore add
        // the filter anew rather than be taken as unchanged.
        assertEquals(1, filter.getFilters().size());
        filter.setSaturation(0.3f);
        assertTrue(filter.getFilters().get(1) instanceof GPUImageSaturationFilter);
    }

    /** The view inits the chain before every frame: only new filters are built, and all again after a destroy (new GL context). */
    @Test
    public void initBuildsOnlyWhatIsNew() {
        MagicImageAdjustFilter filter = new MagicImageAdjustFilter();
        filter.init();
        GPUImageFilter plain = filter.getFilters().get(0);
        // The program id shows whether a later init rebuilt the plain pass.
        int program = plain.getProgram();
        filter.setExposure(0.5f);
        filter.init();
        // A second init leaves filters that are already built alone, and builds only the new
        // exposure filter.
        assertEquals(program, plain.getProgram());
        assertTrue(filter.getFilters().get(1).isInitialized());

        filter.destroy();
        filter.init();
        // After destroy, init compiles again, so the plain pass gets a different program id.
        assertNotEquals(program, plain.getProgram());
    }

    /** The preview's and the encoder's chains run in different GL contexts: each keeps its framebuffers. */
    @Test
    public void chainsKeepTheirOwnFramebuffers() {
        MagicImageAdjustFilter preview = new MagicImageAdjustFilter();
        MagicImageAdjustFilter encoder = new MagicImageAdjustFilter();
        preview.setContrast(0.2f);
        preview.setHue(0.2f);
        // Framebuffers belong to each instance. The encoder chain, with only its plain pass, has
        // none, even after the preview made two.
        preview.onInputSizeChanged(640, 360);
        encoder.onInputSizeChanged(640, 360);
        assertEquals(2, preview.frameBuffers.length);
        assertEquals(0, encoder.frameBuffers.length);
        // a longer chain gets new framebuffers on the next size change
        preview.setBeauty(3);
        preview.onInputSizeChanged(640, 360);
        // Plain, contrast, hue and beauty make four passes, so three framebuffers.
        assertEquals(3, preview.frameBuffers.length);
    }

    /** A colour enabled after the size is known (the user moves a slider while the preview runs) is drawn on the next frame. */
    @Test
    public void effectEnabledAfterTheSizeChangeDraws() {
        MagicImageAdjustFilter filter = new MagicImageAdjustFilter();
        filter.init();
        filter.onInputSizeChanged(640, 360);
        filter.setContrast(0.4f);
        // This init builds the contrast filter added after the size change.
        filter.init();
        assertEquals(1, filter.onDrawFrame(7));
        // Two passes need one framebuffer. It is made at draw time without another
        // onInputSizeChanged.
        assertEquals(1, filter.frameBuffers.length);
    }
}
