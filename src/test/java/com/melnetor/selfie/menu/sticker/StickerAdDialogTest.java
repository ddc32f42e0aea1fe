package com.melnetor.selfie.menu.sticker;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.selfie.R;
import com.melnetor.selfie.manager.StickerManager;
import com.minovik.sdk.MinovikSdkTest;
import com.cydelor.sticker.server.response.Sticker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class StickerAdDialogTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        System.setProperty("minovik.server", "http://localhost:9/");
        server.shutdown();
    }

    @Test
    public void showsTheStickersDownloadBesideABanner() throws Exception {
        Activity activity = MinovikSdkTest.freshSdk();
        MinovikSdkTest.startFromServer(activity, server, "rewarded-1");
        StickerManager.getInstance().init(activity.getApplicationContext());
        String url = "https://cdn.example/sticker/7.7z";
        StickerAdDialog dialog = new StickerAdDialog(activity, new Sticker(7, "", url, 0));
        dialog.show();
        dialog.onWindowFocusChanged(true);

        ViewGroup adRoot = dialog.findViewById(R.id.ll_adrootview);
        await(() -> adRoot.getChildCount() == 1 && adRoot.getVisibility() == View.VISIBLE);

        TextView status = dialog.findViewById(R.id.tv_resourcedownload_status);
        ProgressBar progress = dialog.findViewById(R.id.progressbar);
        StickerManager.getInstance().updateProgress(url, 42, 100);
        assertEquals(activity.getString(R.string.preview_bottom_downloading) + "...42%", status.getText().toString());
        assertEquals(42, progress.getProgress());
        StickerManager.getInstance().notifyDownloadSuccess(url, "/stickers/7", null);
        await(() -> "Downloaded".contentEquals(status.getText()));
        assertEquals(100, progress.getProgress());

        dialog.findViewById(R.id.iv_resource_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
