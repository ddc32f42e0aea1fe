/*
 * Checks that refreshing the gallery data server in photo-only mode groups the store into one
 * bucket per bucket id. Ahead of these it places an "All photos" bucket holding every photo,
 * newest first. The server tells each registered listener, passing itself, once the refresh is
 * done.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryDataServerTest {

    @Test
    public void refreshGroupsTheStoreIntoBucketsBehindTheAllBucket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreRule.install();
        MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        String newest = MediaStoreRule.addPhoto(app, "Camera", 7, 300);
        MediaStoreRule.addPhoto(app, "Screenshots", 9, 200);

        GalleryDataServer server = GalleryDataServer.getInstance(app);
        final GalleryDataServer[] told = new GalleryDataServer[1];
        // The listener records the server that notified it; a non-null value ends the wait below.
        server.addClientListener(dataServer -> told[0] = dataServer);
        server.setMediaMode(Property.ONLY_PHOTO);
        server.refreshData();
        // The refresh finishes asynchronously, so the test polls up to 200 times at 20 ms each,
        // about 4 seconds, running the main looper to deliver the listener call.
        for (int i = 0; i < 200 && told[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(server, told[0]);

        List<GalleryUtil.BucketInfo> buckets = server.getDataBuckets();
        // Three buckets: the all bucket, Camera (id 7, two photos) and Screenshots (id 9, one
        // photo).
        assertEquals(3, buckets.size());
        assertSame(server.getCustomBucket(), buckets.get(0));
        assertEquals("All photos", buckets.get(0).bucket_display_name);
        assertEquals(3, buckets.get(0).innerItem.size());
        // Date 300 is the largest of 100, 300 and 200, so its path heads the all bucket.
        assertEquals(newest, buckets.get(0).innerItem.get(0)._data);
        assertEquals(2, server.getBucket(7).innerItem.size());
        assertEquals("Screenshots", server.getBucket(9).bucket_display_name);
        // No photo uses id 8, so no such bucket exists and the lookup returns null.
        assertTrue(server.getBucket(8) == null);
    }
}
