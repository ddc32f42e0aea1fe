/*
 * Points the shared cloud algorithm settings and the segmentation host at a local CloudAlgoServer
 * over plain HTTP. It then runs FaceSegmentEngine.doFaceFilter twice. The first picture is green
 * with a skin-toned oval, and the returned mask lands in dst. The second is flat green, and face
 * detection fails. The server is stopped in a finally block, so a failed assertion doesn't leave
 * it running.
 */
package com.cydelor.facesegment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cydelor.cloudalgo.segment.SegmentAlgoHost;
import com.lanrovo.cloudalgo.server.CloudAlgoServer;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode;
import com.lanrovo.compoent.cloudalgo.common.CloudResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceSegmentEngineTest {

    /** The app's cloud algorithms (segmentation included) go to server, the stand-in on this machine. */
    public static void useCloud(CloudAlgoServer server) {
        // Both singletons get the server's host and HTTPS is turned off, so either kind of cloud
        // call reaches the plain-HTTP address; the singletons keep these settings for later tests
        // in the process.
        CloudAlgoConfig.getInstance().setHost(server.getHost());
        CloudAlgoConfig.getInstance().setUseHttps(false);
        SegmentAlgoHost.getInstance().setHost(server.getHost());
    }

    @Test
    public void faceFilterPutsTheCloudMaskIntoDstAndKeepsDstWhenThereIsNoFace() throws Exception {
        CloudAlgoServer server = new CloudAlgoServer();
        try {
            useCloud(server);
            Application app = RuntimeEnvironment.getApplication();
            Bitmap src = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(src);
            canvas.drawColor(Color.rgb(20, 120, 40));
            Paint paint = new Paint();
            paint.setColor(Color.rgb(224, 172, 140));
            // The oval spans x 15 to 45 and y 15 to 60 on the 60x80 source. dst is half that size,
            // so dst pixel (15, 18) lines up with source (30, 36) inside the oval, and (1, 1)
            // lines up with the green background.
            canvas.drawOval(15, 15, 45, 60, paint);
            Bitmap dst = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
            dst.eraseColor(Color.RED);   // the mask colour, which dst keeps

            FaceSegmentEngine engine = new FaceSegmentEngine(app);
            CloudResult result = engine.doFaceFilter(src, dst, true);
            assertTrue(result.isSuccess());
            assertEquals(Color.RED, dst.getPixel(15, 18));       // face
            assertEquals(0, Color.alpha(dst.getPixel(1, 1)));    // background
            // Exactly one request reached the segment endpoint for the face picture.
            assertEquals(1, (int) server.hits.get("/algo/v1/pic/segment"));

            Bitmap grass = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            grass.eraseColor(Color.rgb(20, 120, 40));
            CloudResult none = engine.doFaceFilter(grass, dst, true);
            // With no face the result carries FACE_DETECT_FAIL and hands back the very dst object
            // passed in, not a new bitmap.
            assertEquals(CloudErrorCode.FACE_DETECT_FAIL, none.getErrorCode());
            assertSame(dst, none.getBitmap());
            // The engine is destroyed while the server is still running; the server stops in the
            // finally block.
            engine.destroy();
        } finally {
            server.stop();
        }
    }
}
