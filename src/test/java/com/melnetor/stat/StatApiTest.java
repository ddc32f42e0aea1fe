package com.melnetor.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanrovo.trafficsource.ChannelAttributionBean;
import com.lanrovo.trafficsource.TrafficSource;
import com.melnetor.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Application starts the traffic source (StatApi.init) and every created screen is bound to it
 * (StatApi.onCreate): a launch through a Google Ads link is attributed to its campaign, a later
 * link of another channel takes that attribution back.
 */
@RunWith(RobolectricTestRunner.class)
public class StatApiTest {

    private static Intent launch(String link) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
    }

    @Test
    public void aGoogleAdsLinkLaunchIsAttributedToItsCampaign() {
        Robolectric.buildActivity(MainActivity.class, launch("https://sweetselfie.example/open?channel_id=google&campaign_id=c9")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ChannelAttributionBean bean = TrafficSource.Companion.getInstance().getAttribution();
        assertEquals("google", bean.getChannel());
        assertEquals("c9", bean.getCampaign());

        Robolectric.buildActivity(MainActivity.class, launch("https://sweetselfie.example/open?channel_id=mail")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ChannelAttributionBean after = TrafficSource.Companion.getInstance().getAttribution();
        assertNotEquals("google", after == null ? null : after.getChannel());
    }
}
