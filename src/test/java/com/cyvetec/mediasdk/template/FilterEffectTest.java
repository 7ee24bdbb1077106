/*
 * Checks that FilterEffect puts clip filters and transitions on the encode chain of
 * MagicMediaCodecView, the chain that getEncodeFilter returns. The list is read once into chain,
 * and later asserts on it still see each add and remove, so it is the filter's own list and not a
 * copy. A colour adjustment joins the same list after the effects, and FilterEffect.clear brings
 * the chain back to a single entry.
 */
package com.cyvetec.mediasdk.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.cyvetec.mediasdk.filter.advanced.MagicBeautyFilter;
import com.cyvetec.mediasdk.filter.advanced.transition.MagicFadetoblackFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageHueFilter;
import com.cyvetec.mediasdk.widget.MagicMediaCodecView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A clip's filter effect and transition on the export chain of the GL view. */
@RunWith(RobolectricTestRunner.class)
public class FilterEffectTest {

    @Test
    public void exportEffectsGoOnTheEncoderChain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagicMediaCodecView view = new MagicMediaCodecView(activity);
        // the encoder is shared by all views: start from a plain chain
        view.getEncodeFilter().clearFilters();
        List<GPUImageFilter> chain = view.getEncodeFilter().getFilters();

        FilterEffect effect = new FilterEffect();
        GPUImageFilter clipFilter = new MagicBeautyFilter();
        GPUImageFilter transition = new MagicFadetoblackFilter();
        effect.addEffect(clipFilter, false, false);
        effect.addEffect(transition, true, false);
        // Adding clipFilter a second time does not add a copy. The three entries are the clip
        // filter, the pass that clearFilters keeps, and the transition.
        effect.addEffect(clipFilter, true, false);
        assertEquals(3, chain.size());
        assertSame(clipFilter, chain.get(0));
        assertSame(transition, chain.get(2));

        // Removing the transition leaves the clip filter and the plain pass.
        effect.removeEffect(transition, false);
        assertEquals(2, chain.size());
        // a colour adjustment of the clip joins the same chain
        view.getEncodeFilter().setHue(0.2f);
        // The hue filter goes after both remaining entries, at index 2.
        assertEquals(GPUImageHueFilter.class, chain.get(2).getClass());

        effect.clear();
        // clear removes the effects and the hue filter, which leaves the single pass that
        // clearFilters also keeps.
        assertEquals(1, view.getEncodeFilter().getFilters().size());
    }
}
