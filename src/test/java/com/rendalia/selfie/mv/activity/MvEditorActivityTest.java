package com.rendalia.selfie.mv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;

import com.cydelor.slideplayersdk.view.SPSlideView;
import com.calnonex.player.component.PlayerView;
import com.melnetor.bean.TemplateItem;
import com.rendalia.selfie.mv.R;
import com.rendalia.selfie.mv.utils.MvResManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The MV editor: a template's slideshow made from the user's photo, previewed, saved as MP4 and shared. */
@RunWith(RobolectricTestRunner.class)
public class MvEditorActivityTest {

    /** The tap throttles keep this test's clock, which the next test's clock starts behind. */
    @After
    public void tearDown() throws Exception {
        MvResManager.INSTANCE.getTemplateDataList().clear();
        for (java.lang.reflect.Field last : new java.lang.reflect.Field[]{com.melnetor.util.ClickThrottle.class.getDeclaredField("sLastPass"),
                com.cydelor.common.utils.ClickUtils.class.getDeclaredField("lastClick")}) {
            last.setAccessible(true);
            last.setLong(null, 0);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void previewsThePhotosSlideshowThenSavesAndSharesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "mvtemplate");
        root.mkdirs();
        Files.write(new File(root, "layout.json").toPath(), ("{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"1\",\"type\":\"media\",\"editable\":1,"
                + "\"path\":\"1\",\"constraints\":[0,0,0,0]}]}").getBytes(StandardCharsets.UTF_8));
        // the slideshow's description, stored inverted as the player's template files are
        byte[] compose = ("{\"w\":64,\"h\":64,\"lifetime\":500,\"fps\":10,"
                + "\"layers\":[{\"index\":1,\"type\":\"slide\",\"path\":\"slide1\"}]}").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < compose.length; i++) compose[i] = (byte) ~compose[i];
        Files.write(new File(root, "compose.json").toPath(), compose);
        File photo = new File(app.getFilesDir(), "mv_photo.png");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MvResManager.INSTANCE.getTemplateDataList().add(new TemplateItem(1, 11, 0, null, 0, 0, null, null, null,
                null, null, 0, 0, "", 999999, 0, "http://templates/11.7z", 0L, 0, 1, null, null, "", null, false, false));
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        Intent intent = new Intent(app, MvEditorActivity.class).putExtra("key_res_index", 0)
                .putExtra("key_path", root.getPath()).putExtra("key_mv_user_photos", photos);

        MvEditorActivity activity = Robolectric.buildActivity(MvEditorActivity.class, intent).setup().visible().get();
        PlayerView playerView = activity.findViewById(R.id.mv_animview);
        ((SPSlideView) playerView.getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 64);
        View bottom = activity.findViewById(R.id.mv_layout_bottom);
        waitFor(() -> bottom.getVisibility() == View.VISIBLE);
        assertEquals(1, activity.photoAdjustView.maxSelectCount);

        activity.findViewById(R.id.mv_bt_save).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melnetor.share.ShareActivity", share.getComponent().getClassName());
        File video = new File(share.getStringExtra("shareImagePath"));
        assertTrue(video.getPath(), video.getPath().contains("DCIM") && video.getName().endsWith(".mp4") && video.length() > 0);
    }
}
