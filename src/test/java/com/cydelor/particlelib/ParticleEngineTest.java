/*
 * Parses an effect config into an ImageParticleBean and creates particle engine handles from it.
 * It then drives ParticleEngineManager as a stroke list with undo and redo. Undone strokes can be
 * brought back until a new stroke is added, after which nothing is left to redo. Releasing empties
 * the list.
 */
package com.cydelor.particlelib;

import static org.junit.Assert.assertEquals;

import com.cydelor.common.utils.JsonUtil;
import com.cydelor.particlelib.bean.ImageParticleBean;
import com.cydelor.particlelib.util.ParticleEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParticleEngineTest {

    @Test
    public void strokesAreUndoneRedoneAndANewStrokeDropsTheUndone() {
        // an effect's config.json, as the photo editor reads it
        ImageParticleBean bean = JsonUtil.fromJson(
                "{\"particleAttribute\":[{\"imageName\":\"particle/star/star.png\"}]}", ImageParticleBean.class);
        assertEquals("particle/star/star.png", bean.getParticleAttribute().get(0).getImageName());

        ParticleEngineManager strokes = new ParticleEngineManager();
        long first = BZParticleUtil.initParticleEngine(bean, true);
        long second = BZParticleUtil.initParticleEngine(bean, true);
        strokes.addParticleFragment(first);
        strokes.addParticleFragment(second);
        // no config, no engine: nothing is added
        strokes.addParticleFragment(BZParticleUtil.initParticleEngine(null, true));
        // The surface size is given to the strokes before the count is read.
        strokes.particlesOnSurfaceChanged(0, 0, 64, 48);
        assertEquals(2, strokes.getParticleFragmentSize());

        strokes.removeCurrentParticleFragment();
        // Undo removes the latest stroke first: second, then first.
        strokes.removeCurrentParticleFragment();
        assertEquals(0, strokes.getParticleFragmentSize());
        // redo brings back the last undone first
        assertEquals(1, strokes.revertParticleFragment());
        // first is back, and second is still undone.
        assertEquals(List.of(first), strokes.getParticleFragments());

        long third = BZParticleUtil.initParticleEngine(bean, true);
        strokes.addParticleFragment(third);
        // Adding third dropped the undone second, so redo returns 0 and the list stays first, then
        // third.
        assertEquals(0, strokes.revertParticleFragment());
        assertEquals(List.of(first, third), strokes.getParticleFragments());
        // releaseParticleFragment clears every remaining stroke.
        strokes.releaseParticleFragment();
        assertEquals(0, strokes.getParticleFragmentSize());
    }
}
