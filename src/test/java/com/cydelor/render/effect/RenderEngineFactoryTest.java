/*
 * Sets up a RenderEngine with a file-backed resource provider and a 64x48 size, adds one filter
 * effect, and runs it through start, persistEffects and flushCache. It then checks the frame size
 * and the effect map. It also checks how an unknown type and an unknown id are handled. Finally it
 * checks that releaseEffects resets parameters without removing effects.
 */
package com.cydelor.render.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydelor.render.param.FilterParam;
import com.cydelor.render.provider.impl.ResProviderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderEngineFactoryTest {

    @Test
    public void engineKeepsItsEffectsAndRenderSize() {
        Application app = RuntimeEnvironment.getApplication();
        // as the component image renderer sets it up
        RenderEngine engine = RenderEngineFactory.createEngine(app);
        engine.setResProvider(new ResProviderImpl(app));
        engine.setSize(64, 48);
        // Type 0x1000 creates an effect and returns its id. The param object from getEffect is
        // edited in place and then pushed with updateEffect.
        int filter = engine.addEffect(0x1000, 0);
        FilterParam param = engine.getEffect(filter);
        param.path = "filters/default/Girly";
        engine.updateEffect(filter);
        engine.start();
        engine.persistEffects();
        engine.flushCache();

        assertEquals(64, engine.getFrameSize().x);
        assertEquals(48, engine.getFrameSize().y);
        assertEquals(1, engine.getEffectMap().size());
        // Type 0 creates no effect and returns 0.
        assertEquals(0, engine.addEffect(0, 0));
        // An id that was never returned gives null.
        assertNull(engine.getEffect(filter + 100));
        // releasing resets the params in place; the effect stays
        param.resUpdated = false;
        engine.releaseEffects();
        assertTrue(param.resUpdated);
        assertEquals(1, engine.getEffectMap().size());
        engine.stop();
    }
}
