/*
 * Tests StickerAdDialog during a sticker download. One mock server feeds the SDK's startup and
 * banner, and a second serves the sticker's 7z pack. After the banner appears in the dialog, the
 * camera's sticker menu downloads the pack. The dialog is expected to show a percentage, then
 * "Downloaded" with a full progress bar, while the pack's config.json lands in the temp sticker
 * folder. idleUntil advances the main looper's clock because the end of a download is held back.
 */
package com.melnetor.selfie.menu.sticker;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.CameraActivityTest;
import com.melnetor.selfie.manager.StickerManager;
import com.melnetor.util.StickerDirHelper;
import com.minovik.sdk.MinovikSdkTest;
import com.cydelor.sticker.server.response.Sticker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class StickerAdDialogTest {
    /**
     * Serves the SDK's start responses and the banner.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Serves only the sticker pack, so its URL is independent of the SDK server.
     */
    private final MockWebServer packServer = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        // After each test the server property is pointed at a fixed local address, so later SDK
        // use does not reach the server shut down below.
        System.setProperty("minovik.server", "http://localhost:9/");
        server.shutdown();
        packServer.shutdown();
    }

    /** Runs the main looper's clock on while waiting (a download's end is held back some 2.5 s). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 2500 rounds of 10 ms real sleep plus 50 ms of looper time: about 25 s of real
        // time and 125 s of simulated time.
        for (int i = 0; i < 2500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void showsTheStickersDownloadBesideABanner() throws Exception {
        Activity activity = MinovikSdkTest.freshSdk();
        MinovikSdkTest.startFromServer(activity, server, "rewarded-1");
        StickerManager.getInstance().init(activity.getApplicationContext());
        // The sticker's pack, a 7z, on this machine.
        packServer.enqueue(new MockResponse().setBody(new Buffer().write(CameraActivityTest.stickerPack())));
        // The sticker id 7 matches both the pack URL and the "/7" folder checked at the end.
        Sticker sticker = new Sticker(7, "", packServer.url("/7.7z").toString(), 0);
        StickerAdDialog dialog = new StickerAdDialog(activity, sticker);
        dialog.show();
        // The dialog is given window focus by hand, as a shown dialog would get it on a device.
        dialog.onWindowFocusChanged(true);

        ViewGroup adRoot = dialog.findViewById(R.id.ll_adrootview);
        // The banner is ready once the ad root holds exactly one child and is visible.
        await(() -> adRoot.getChildCount() == 1 && adRoot.getVisibility() == View.VISIBLE);

        TextView status = dialog.findViewById(R.id.tv_resourcedownload_status);
        ProgressBar progress = dialog.findViewById(R.id.progressbar);
        // The camera's sticker menu downloads the pack into its folder (set as the camera's scene
        // loader sets it); the dialog shows its percentage, then its end.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        StickerDirHelper.initStickerDir(activity);
        new StickerMenu(activity).onStickerDownload(sticker);
        String downloading = activity.getString(R.string.preview_bottom_downloading) + "...";
        idleUntil(() -> status.getText().toString().startsWith(downloading));
        // The \Q and \E quotes make the status text match literally, followed by digits and a
        // percent sign.
        assertTrue(status.getText().toString(), status.getText().toString().matches("\\Q" + downloading + "\\E\\d+%"));
        idleUntil(() -> "Downloaded".contentEquals(status.getText()));
        assertEquals(100, progress.getProgress());
        // The pack is unpacked under the temp path in a folder named by the sticker id.
        assertTrue(new File(AppConfig.sTempPath + "/7", "config.json").exists());

        dialog.findViewById(R.id.iv_resource_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
