/*
 * Checks that a load task started on a view with a local PNG path does two things: it stores the
 * decoded picture in the disk cache and it puts the picture on the view. The red 8x8 picture is
 * written to the cache directory and the cache gets a 1 MiB budget. The cache is then looked up by
 * the same absolute path that was passed to execute.
 */
package com.cydelor.shop.b;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;

import com.cydelor.shop.model.DiskCache;
import com.cydelor.shop.ui.wideget.AsyncImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapLoadTaskTest {

    @Test
    public void aLocalPictureIsCachedOnDiskAndShownInItsView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File picture = new File(context.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DiskCache diskCache = DiskCache.open(context, new File(context.getCacheDir(), "images"), 1024 * 1024);
        AsyncImageView view = new AsyncImageView(context);

        new BitmapLoadTask(view, diskCache, false).execute(picture.getAbsolutePath());

        // The view's drawable changes after execute returns, so the test waits for it instead of
        // reading it at once. A TransitionDrawable is taken as the sign that the load reached the
        // view.
        await(() -> view.getDrawable() instanceof TransitionDrawable);
        assertNotNull(diskCache.getBitmap(picture.getAbsolutePath()));
    }
}
