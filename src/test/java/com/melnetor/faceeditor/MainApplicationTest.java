/*
 * Checks that the process's application is MainApplication. It also checks that startup hands the
 * application context to AppState, SelfieSettings and AppHelper2 and installs MainApplication's
 * nested CrashHandler as the default uncaught-exception handler.
 */
package com.melnetor.faceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melnetor.selfie.SelfieSettings;
import com.melnetor.util.AppHelper2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startSetsUpProcessState() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertSame(app.getApplicationContext(), AppState.getInstance().context);
        assertSame(app.getApplicationContext(), SelfieSettings.getInstance().context);
        assertSame(app.getApplicationContext(), AppHelper2.getInstance().context);
        // "$" joins a nested class to its outer class in the runtime name, so this matches the
        // CrashHandler declared inside MainApplication.
        assertEquals(MainApplication.class.getName() + "$CrashHandler",
                Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
    }
}
