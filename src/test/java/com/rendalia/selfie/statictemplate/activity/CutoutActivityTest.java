package com.rendalia.selfie.statictemplate.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.effect.layer.BodyLayerProperties;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.static_edit.ProcessMode;
import com.calnonex.component.staticedit.bean.StaticEditConfig;
import com.rendalia.selfie.statictemplate.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import kotlin.Pair;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The mask editor opened on a one-cell template's photo: confirm keeps the cut-out on the layer. */
@RunWith(RobolectricTestRunner.class)
public class CutoutActivityTest {

    @Test
    public void confirmSavesTheCutoutToTheLayer() throws Exception {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "cutout_template");
        root.mkdirs();
        Files.write(new File(root, "layout.json").toPath(), ("{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":["
                + "{\"id\":\"1\",\"type\":\"media\",\"editable\":1,\"path\":\"1\",\"constraints\":[0,0,0,0]}]}")
                .getBytes(StandardCharsets.UTF_8));
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File photoFile = new File(app.getFilesDir(), "cutout_photo.png");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, "1", null, true, 100, 100, true,
                ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(editor);
        host.addView(component.getStaticEditView(), new FrameLayout.LayoutParams(100, 100));
        editor.setContentView(host);
        component.setResToLayer(new Pair<>(photoFile.getPath(), ""), "1", () -> Unit.INSTANCE);
        waitFor(() -> component.getCellViewViaLayerId("1").getStaticElement().getLocalImageTargetPath() != null);

        Intent intent = new Intent(app, CutoutActivity.class).putExtra("layer_id", "1");
        ActivityController<CutoutActivity> controller = Robolectric.buildActivity(CutoutActivity.class, intent).setup();
        CutoutActivity activity = controller.get();
        // the segment view shows the photo with its mask, the preview image is hidden
        waitFor(() -> activity.findViewById(R.id.iv_cutout_mask).getVisibility() == View.GONE);
        View splitView = ComponentFactory.getInstance().getSegmentComponent().getSplitView();
        assertTrue(((FrameLayout) activity.findViewById(R.id.fl_segment_container)).indexOfChild(splitView) >= 0);

        activity.findViewById(R.id.editor_button_confirm).performClick();
        waitFor(activity::isFinishing);
        BodyLayerProperties cutout = component.getCutoutEditParam("1");
        assertNotNull(cutout);
        assertTrue(new File(cutout.getMaskPath()).isFile());
        assertNotNull(component.getCutoutOrginEditParam("1"));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
