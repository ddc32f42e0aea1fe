/*
 * Opens ShareActivity for a saved JPEG and clicks the first entry of its share grid twice. Before
 * the package com.whatsapp is installed, nothing is started and the not-installed message appears
 * as a toast. After it is installed through the shadow package manager, a send intent goes to that
 * package. A second test checks that a toast text containing a percent sign is shown unchanged.
 */
package com.cydelor.share.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;

import com.cydelor.share.R;
import com.cydelor.share.ui.activity.ShareActivity;
import com.melnetor.gallery.MediaStoreRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A platform share target hands the picture to its app, or says the app is missing. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void whatsAppGetsThePictureOnlyWhenInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreRule.forgetFileProviderRoots();
        File picture = new File(app.getFilesDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picture is passed both as the intent's data URI and as the shareImagePath extra.
        Intent intent = new Intent(app, ShareActivity.class).setData(Uri.fromFile(picture))
                .putExtra("shareImagePath", picture.getPath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.share_overlay_grid);
        // Drains every activity started during setup, so the next check sees only what the click
        // starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the screen's own ad
        }

        // Position 0 is the entry whose target is com.whatsapp, as the assertions below show.
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.whatsapp_notinstall_alert), ShadowToast.getTextOfLatestToast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        grid.performItemClick(null, 0, 0);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The picture is shared as a content URI, not the file URI it arrived with.
        assertEquals("content", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
    }

    @Test
    public void aToastShowsItsTextWithAPercentSignAsItIs() {
        // The % in the text must reach the toast as it is, not be read as a format specifier.
        ToastUtil.showToast(RuntimeEnvironment.getApplication(), "100% done");
        assertEquals("100% done", ShadowToast.getTextOfLatestToast());
    }
}
