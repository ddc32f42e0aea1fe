/*
 * Routes a prepared intent through StEffectIntentRouter from a bare activity and reads back the
 * intent it started, checking that the init type and the current template's extra pick the screen
 * and the extras passed on. The template helper puts a single item into MvResManager's list and
 * selects it, and the router reads that item. So template must run before route wherever the extra
 * matters.
 */
package com.rendalia.selfie.statictemplate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.bean.TemplateItem;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.statictemplate.cloud.CloudCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The template router: the init type and the template's extra pick the next screen and its extras. */
@RunWith(RobolectricTestRunner.class)
public class StEffectIntentRouterTest {

    /**
     * MvResManager.INSTANCE is shared, so its list is emptied here; otherwise the item a test adds
     * would remain for a later test to read.
     */
    @After
    public void tearDown() {
        MvResManager.INSTANCE.getTemplateDataList().clear();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so several routes in one
     * test each read their own result, and null means nothing was started.
     */
    private static Intent route(Activity activity, int initType) {
        Intent intent = new Intent()
                .putStringArrayListExtra("key_element", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg")))
                .putExtra("KEY_INIT_TYPE", initType).putExtra("key_path", "/template")
                .putExtra("key_id", 7).putExtra("KEY_EXTRA", "{\"multi\":1}");
        StEffectIntentRouter.routeIntent(activity, intent);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clearing first leaves exactly one item, so index 0 is the template the router sees.
     */
    private static void template(String extra) {
        MvResManager.INSTANCE.getTemplateDataList().clear();
        MvResManager.INSTANCE.getTemplateDataList().add(new TemplateItem(1, 7, 0, null, 0, 0, null, null, null,
                null, null, 0, 0, "", 999999, 0, null, 0L, 0, 1, extra, null, "", null, false, false));
        MvResManager.INSTANCE.setCurrentIndex(0);
    }

    @Test
    public void routesByInitType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        template(null);
        Intent editor = route(activity, 1);
        assertEquals(StEffectIntentRouter.class.getPackage().getName() + ".StEditorActivity",
                editor.getComponent().getClassName());
        assertEquals("/template", editor.getStringExtra("key_path"));
        assertEquals(7, editor.getIntExtra("key_id", -1));

        // The same init type 1 now goes to the effect editor as init type 3, because the
        // template's extra holds a dispersionCfg key.
        template("{\"dispersionCfg\":{}}");
        Intent dispersion = route(activity, 1);
        assertEquals(StEffectIntentRouter.class.getPackage().getName() + ".StEffectEditorActivity",
                dispersion.getComponent().getClassName());
        assertEquals(3, dispersion.getIntExtra("KEY_INIT_TYPE", 0));

        // Init type 3 becomes 2, and the caller's KEY_EXTRA is passed on unchanged.
        Intent multiExposure = route(activity, 3);
        assertEquals(2, multiExposure.getIntExtra("KEY_INIT_TYPE", 0));
        assertEquals("{\"multi\":1}", multiExposure.getStringExtra("KEY_EXTRA"));

        // Init types 10 and 6 both open the crop screen on the first element, with crop mode 0 and
        // 1 respectively.
        Intent cloud = route(activity, 10);
        assertEquals(CloudCropActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals("/a.jpg", cloud.getStringExtra("element"));
        assertEquals(0, cloud.getIntExtra("crop_mode", -1));
        assertEquals(1, route(activity, 6).getIntExtra("crop_mode", -1));

        // Init type 5, with no other extras, starts nothing.
        StEffectIntentRouter.routeIntent(activity, new Intent().putExtra("KEY_INIT_TYPE", 5));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
