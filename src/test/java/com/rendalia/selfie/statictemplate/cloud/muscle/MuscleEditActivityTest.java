/*
 * Exercises the muscle edit screen under Robolectric with a generated plain photo and an Action
 * extra. The first test hands the render view its surface by hand, then checks the starting
 * intensity, the male tab and the loaded image size. It taps a muscle in the male list, checks the
 * resulting params, and saves through to the share screen. The second test checks that an action
 * naming a specific abs resource opens with that resource set. tearDown zeroes the tap throttle,
 * so the next test's taps are not ignored.
 */
package com.rendalia.selfie.statictemplate.cloud.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonex.component.staticedit.bean.Action;
import com.lanrovo.renderlite.param.ParamMuscle;
import com.lanrovo.renderlite.view.EditRenderView;
import com.rendalia.selfie.statictemplate.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The muscle style screen: the template's photo and action, a muscle picked, saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class MuscleEditActivityTest {

    @After
    public void tearDown() throws Exception {
        // Zeroes the private static last-pass time, so the next test's first tap is not ignored by
        // the throttle.
        java.lang.reflect.Field last = com.melnetor.util.ClickThrottle.class.getDeclaredField("sLastPass");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 2500 passes, each a real 10 ms sleep plus 50 ms of simulated main-looper time.
        // That gives background work wall time and runs its posted callbacks, for about 25 s in
        // all.
        for (int i = 0; i < 2500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The device's compositor hands the render view its surface. */
    private static void giveSurfaces(View view) {
        // Walks the view tree depth first and calls onSurfaceTextureAvailable at 400x300 on each
        // TextureView that has a listener. TextureViews without a listener are skipped.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 300);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) giveSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Searches only the group's direct children and returns null when none is an EditRenderView.
     */
    private static EditRenderView renderView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditRenderView) return (EditRenderView) group.getChildAt(i);
        }
        return null;
    }

    private static File photo(Application app) throws Exception {
        Bitmap photo = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        // A plain skin-coloured fill. Its 320 width is what the render view is later checked
        // against.
        photo.eraseColor(Color.rgb(224, 172, 140));
        // The file name is fixed, so each call overwrites the previous photo.
        File file = new File(app.getFilesDir(), "body.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void freeTemplateAppliesMuscleSavesAndShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = photo(app);
        // An intensity of 0.6f should appear as seek bar progress 60 and as params alpha 0.6.
        Action action = new Action("muscle", null, "style_abs", 0, 0.6f, "1");
        Intent intent = new Intent(app, MuscleEditActivity.class)
                .putExtra("key_id", "9").putExtra("source", file.getAbsolutePath())
                .putExtra("action", action).putExtra("free_template", true);
        MuscleEditActivity activity = Robolectric.buildActivity(MuscleEditActivity.class, intent).setup().get();

        TemplateViewMuscle muscle = activity.findViewById(R.id.activity_root);
        giveSurfaces(muscle);
        SeekBar intensity = activity.findViewById(R.id.editor_filter_seek);
        assertEquals(60, intensity.getProgress());
        assertTrue(activity.findViewById(R.id.tv_muscle_male).isSelected());
        // An image width of 320 shows the render view has loaded the source photo.
        waitFor(() -> renderView(muscle).getImageWidth() == 320);

        RecyclerView list = activity.findViewById(R.id.rv_muscle_male);
        // More than one child must be bound, because the item at index 1 is tapped.
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        ParamMuscle params = (ParamMuscle) muscle.getParams();
        // The resource path is the failure message, so a wrong path shows its value.
        assertTrue(params.resPath, params.resPath.endsWith("m.png"));
        assertEquals(0.6f, params.alpha, 0.001f);

        activity.findViewById(R.id.fl_save).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melnetor.share.ShareActivity", share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("shareImagePath"));
        // The saved file must sit under a DCIM path and have content.
        assertTrue(saved.getPath(), saved.getPath().contains("DCIM") && saved.length() > 0);
    }

    /** A template naming its abs (male04, the male list's second) opens on that abs, not the first. */
    @Test
    public void templateOpensOnItsOwnAbs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MuscleEditActivity.class).putExtra("source", photo(app).getAbsolutePath())
                .putExtra("action", new Action("muscle", null, "muscle_abs/male04", 0, 0.6f, "1"));
        MuscleEditActivity activity = Robolectric.buildActivity(MuscleEditActivity.class, intent).setup().get();
        TemplateViewMuscle muscle = activity.findViewById(R.id.activity_root);
        // Checked with no waiting, so the params from the action are already set by the end of
        // setup.
        assertEquals("muscle/abs/male/male04/m.png", ((ParamMuscle) muscle.getParams()).resPath);
    }
}
