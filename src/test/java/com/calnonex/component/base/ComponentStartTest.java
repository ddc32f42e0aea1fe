/*
 * Checks, under Robolectric, that the application's start fills the shared component factory, with
 * a bitmap pool and res, text and music components of the expected classes.
 */
package com.calnonex.component.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calnonex.music.component.MusicComponent;
import com.calnonex.res.component.ResComponentImpl;
import com.calnonex.text.component.widget.TextWidget;
import com.melnetor.faceeditor.MainApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start sets up the component factory and registers each module of the build. */
@RunWith(RobolectricTestRunner.class)
public class ComponentStartTest {

    @Test
    public void applicationStartRegistersTheModules() {
        // The remaining checks depend on the application's start code having run, so this confirms
        // Robolectric built MainApplication and not a plain Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        ComponentFactory factory = ComponentFactory.getInstance();
        assertNotNull(factory.getBitmapPool());
        assertTrue(factory.getResComponent() instanceof ResComponentImpl);
        assertTrue(factory.getTextComponent() instanceof TextWidget);
        assertTrue(factory.getMusicComponent() instanceof MusicComponent);
    }
}
