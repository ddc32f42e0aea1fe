package com.melnetor.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.R;
import com.melnetor.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {

    @Test
    public void theCollageShowsThePhotosSaveWritesItAndOpensShareBackLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a downloaded two-cell template, side by side, listed in the app's template list
        File template = new File(app.getFilesDir(), "collage/1_1_2");
        template.mkdirs();
        Files.write(new File(template, "config.json").toPath(),
                "{\"aspect_ratio\":1,\"cells\":[[0,0,0.5,1],[0.5,0,1,1]]}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(app.getFilesDir(), "collage_list").toPath(),
                (template.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        photos.add(photo(app, "left.png", Color.RED));
        photos.add(photo(app, "right.png", Color.BLUE));

        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class,
                new Intent(app, CollageActivity.class).putParcelableArrayListExtra("key_photos", photos)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int w = activity.collageView.getWidth(), h = activity.collageView.getHeight();
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        activity.collageView.draw(new Canvas(shown));
        int d = Math.min(w, h) / 4;
        assertEquals(Color.RED, shown.getPixel(w / 2 - d, h / 2));
        assertEquals(Color.BLUE, shown.getPixel(w / 2 + d, h / 2));

        activity.findViewById(R.id.iv_sure).performClick();
        ShadowActivity.IntentForResult share = null;
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.intent.getStringExtra("shareImagePath"));
        assertEquals(saved.getWidth(), saved.getHeight());
        int left = saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2);
        int right = saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);

        activity.findViewById(R.id.pre_collage_editor_back_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    private static PhotoInfo photo(Application app, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoInfo info = new PhotoInfo();
        info._data = file.getAbsolutePath();
        return info;
    }
}
