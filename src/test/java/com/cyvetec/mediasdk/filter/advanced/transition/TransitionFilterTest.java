/*
 * Tests transition filters. A fade to black runs inside a MagicImageAdjustFilter chain, three raw
 * shaders are checked for the uniforms their filters set, and three shader transitions are each
 * built and drawn on their own. Before each test, setUp sets the static MagicParams.context to the
 * application.
 */
package com.cyvetec.mediasdk.filter.advanced.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cyvetec.mediasdk.R;
import com.cyvetec.mediasdk.filter.advanced.MagicImageAdjustFilter;
import com.cyvetec.mediasdk.utils.MagicParams;
import com.cyvetec.mediasdk.utils.OpenGLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Pattern;

/** Transitions between two clips drawn in the adjust chain. */
@RunWith(RobolectricTestRunner.class)
public class TransitionFilterTest {

    @Before
    public void setUp() {
        MagicParams.context = RuntimeEnvironment.getApplication();
    }

    /** A fade to black between the last picture of one clip and the next clip, half way through. */
    @Test
    public void fadeDrawsTheOutgoingPictureIntoTheChain() {
        MagicImageAdjustFilter chain = new MagicImageAdjustFilter();
        MagicFadetoblackFilter fade = new MagicFadetoblackFilter();
        // Adding at the index equal to the list size puts the fade after every filter already in
        // the chain.
        chain.addFilter(chain.getFilters().size(), fade);
        fade.setFromBitmap(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // A progress of 0.5 places the fade halfway between the outgoing picture and the next
        // clip.
        fade.setProgress(0.5f);

        chain.init();
        chain.onDisplaySizeChanged(640, 360);
        chain.onInputSizeChanged(640, 360);
        assertNotEquals(0, fade.getProgram());
        assertEquals(1, chain.onDrawFrame(3));
        // After a draw, the outgoing bitmap has been uploaded, so the fade's texture is no longer
        // -1.
        assertNotEquals(-1, fade.mFromTexture);
        assertEquals(0.5f, fade.progress, 0);
        // Progress is clamped, so 1.5 is stored as 1.
        fade.setProgress(1.5f);
        assertEquals(1f, fade.progress, 0);
    }

    /** The SDK's fixed raw ids open the app's shaders, and each declares the uniforms its filter sets. */
    @Test
    public void shadersDeclareTheUniformsTheirFiltersSet() {
        assertUniforms(R.raw.fadetocolor, "from", "to", "progress", "resolution", "color", "colorPhase");
        assertUniforms(R.raw.flyeye, "from", "to", "progress", "resolution", "size", "zoom");
        assertUniforms(R.raw.lumawipe_f, "from", "to", "progress", "resolution", "lumaTex", "invertLuma", "softness");
    }

    private static void assertUniforms(int rawId, String... names) {
        String shader = OpenGLUtils.readShaderFromRawResource(rawId);
        for (String name : names) {
            // The pattern needs "uniform", a type and the name followed by a semicolon, for
            // example "uniform float progress;". The uniform's name is the failure message.
            assertTrue(name, Pattern.compile("uniform\\s+\\w+\\s+" + name + ";").matcher(shader).find());
        }
    }

    @Test
    public void everyShaderTransitionBuildsAndDraws() {
        MagicTransitionFilter[] filters = {new MagicFlyeye1Filter(), new MagicFlyeye3Filter(), new GPUImageLumaWipeFilter()};
        ((GPUImageLumaWipeFilter) filters[2]).setTransitionBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        for (MagicTransitionFilter filter : filters) {
            // Each filter must get a program other than 0 from init, and drawing texture 3 must
            // return 1.
            filter.init();
            assertNotEquals(0, filter.getProgram());
            assertEquals(1, filter.onDrawFrame(3));
        }
    }
}
