/*
 * Checks the app's Router singleton. build(key) gives a builder whose putExtra values ride on the
 * Intent; exec starts that Intent from an activity, and getIntent returns it without starting it.
 * find maps a key straight to a class name, and an unknown key yields a null Intent and starts
 * nothing.
 */
package com.melnetor.selfie.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Test
    public void routesKeysThroughTheTablesWithTheirExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Intent is read back from what Robolectric recorded as started, so no real screen is
        // launched.
        Router.getInstance().build("camera").putExtra("from", "test").exec(activity, 7);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.camera.CameraActivity", started.getComponent().getClassName());
        assertEquals("test", started.getStringExtra("from"));
        assertEquals("com.melnetor.selfie.editor.advance.AdvanceEditorActivity",
                Router.getInstance().build("editor").getIntent(activity).getComponent().getClassName());
        // find returns the class name as a string without building an Intent, and the class may
        // sit outside the app's own package.
        assertEquals("com.cydelor.editor.crop.CropActivity", Router.getInstance().find("image_fixed_crop"));
    }

    @Test
    public void anUnknownKeyOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(Router.getInstance().build("nowhere").getIntent(activity));
        // exec on an unknown key must not throw, and the null below shows that no Intent was
        // queued.
        Router.getInstance().build("nowhere").exec(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
