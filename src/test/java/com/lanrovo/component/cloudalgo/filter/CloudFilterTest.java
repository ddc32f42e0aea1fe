/*
 * Runs CloudFilter.applyFilter and CombinationFilter.combine against a local CloudAlgoServer,
 * whose host setUp writes into three config singletons. The tests check result codes, bitmaps and
 * the per-path hit counts the server records. The cases are a successful style, a faceless image
 * refused before any request, an unreachable server, and the combination call that also returns a
 * mask.
 */
package com.lanrovo.component.cloudalgo.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanrovo.cloudalgo.combination.AlgoHostConfig;
import com.lanrovo.cloudalgo.combination.CombinationFilter;
import com.lanrovo.cloudalgo.combination.CombinationResult;
import com.lanrovo.cloudalgo.server.CloudAlgoServer;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode;
import com.lanrovo.compoent.cloudalgo.common.CloudResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudFilterTest {
    private CloudAlgoServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new CloudAlgoServer();
        // All three config objects get the server's host so requests from both packages reach it,
        // and HTTPS is switched off to talk to it.
        CloudConfig.getInstance().setHost(server.getHost());
        CloudAlgoConfig.getInstance().setHost(server.getHost());
        CloudAlgoConfig.getInstance().setUseHttps(false);
        AlgoHostConfig.getInstance().setHost(server.getHost());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A skin-coloured face on a blue background; uploads are cached by pixels, so each test draws its own. */
    static Bitmap portrait(int blue) {
        // The bitmap is 80 x 100 with an oval spanning x 20 to 60 and y 20 to 75. The asserts
        // sample (40, 45), which lies inside the oval, and (2, 2), which lies on the background.
        Bitmap bitmap = Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 60, blue));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(20, 20, 60, 75, paint);
        return bitmap;
    }

    @Test
    public void applyFilterUploadsStylesAndDownloadsTheResult() {
        Bitmap in = portrait(205);
        CloudResult result = CloudFilter.applyFilter(app, in, "cartoon", "algo/v1/pic/style");
        assertTrue(result.isSuccess());
        assertNull(result.getErrorCode());
        assertEquals(80, result.getBitmap().getWidth());
        assertEquals(100, result.getBitmap().getHeight());
        // The pixel at the face centre changed, so the styled image came back, and at the input's
        // 80 x 100 size.
        assertNotEquals(in.getPixel(40, 45), result.getBitmap().getPixel(40, 45));
        // One upload, then one style request; the path passed without a leading slash is counted
        // with one.
        assertEquals(1, (int) server.hits.get("/algo/v1/pic/upload"));
        assertEquals(1, (int) server.hits.get("/algo/v1/pic/style"));
    }

    @Test
    public void faceStyleWithoutFaceNeverReachesTheServer() {
        Bitmap sky = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        sky.eraseColor(Color.rgb(30, 60, 200));
        // A uniform blue square has no face, so the call stops at face detection:
        // FACE_DETECT_FAIL, the same bitmap object back, and no request recorded.
        CloudResult result = CloudFilter.applyFilter(app, sky, "cartoon", null);
        assertFalse(result.isSuccess());
        assertEquals(CloudErrorCode.FACE_DETECT_FAIL, result.getErrorCode());
        assertSame(sky, result.getBitmap());
        assertTrue(server.hits.isEmpty());
    }

    @Test
    public void serverDownGivesUploadFailureAndTheInput() {
        server.stop();
        Bitmap in = portrait(210);
        // With the server stopped, the upload fails and is reported as IMAGE_UPLOAD_FAIL, and the
        // input object is returned as it was.
        CloudResult result = CloudFilter.applyFilter(app, in, "oil", null);
        assertEquals(CloudErrorCode.IMAGE_UPLOAD_FAIL, result.getErrorCode());
        assertSame(in, result.getBitmap());
    }

    @Test
    public void combineGivesStyledImageAndMaskInTheSolidColour() {
        Bitmap in = portrait(215);
        // Color.MAGENTA is the mask colour: face pixels come back fully opaque in it, and
        // background pixels fully transparent.
        CombinationResult result = CombinationFilter.combine(Color.MAGENTA, app, in, "cartoon", null);
        assertTrue(result.isSuccess());
        assertEquals(80, result.getExtraBitmap().getWidth());
        int face = result.getExtraBitmap().getPixel(40, 45);
        int background = result.getExtraBitmap().getPixel(2, 2);
        assertEquals(255, Color.alpha(face));
        assertEquals(Color.MAGENTA, face); // red and blue alike: the host keeps pixels as BGRA, Android as RGBA
        assertEquals(0, Color.alpha(background));
        assertEquals(1, (int) server.hits.get("/algo/v1/pic/combination"));
    }
}
