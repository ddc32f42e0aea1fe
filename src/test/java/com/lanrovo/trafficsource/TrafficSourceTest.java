/*
 * Verifies that traffic source attribution, started with no campaign data, reports the organic
 * channel and stores it. The singleton is initialised, given a listener and bound to an activity.
 * The main looper is then drained so posted attribution callbacks reach the listener before the
 * assertions run.
 */
package com.lanrovo.trafficsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.cydelor.storagesdk.StorageSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficSourceTest {

    @Test
    public void anInstallWithoutCampaignSettlesOnAdjustsOrganicChannel() {
        // A one-element array lets the lambda write the result, because captured locals must be
        // effectively final.
        ChannelAttributionBean[] result = {null};
        TrafficSource source = TrafficSource.Companion.getInstance();
        source.init(RuntimeEnvironment.getApplication(), new ChannelSetting("app-token", false, true, true, true));
        source.setAttributionListener(bean -> result[0] = bean);
        source.bindActivity(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Organic", result[0].getChannel());
        assertEquals("AdjustSource", result[0].getSource());
        assertNull(result[0].getCampaign());
        // the attribution is kept for the next start
        assertEquals("Organic", source.getAttribution().getChannel());
        // The stored value is read under the "AdjustSource" key with an empty default, so a
        // missing entry fails the contains check instead of throwing.
        String stored = StorageSdk.Companion.getDefaultStorage().getString("AdjustSource", "");
        assertEquals(true, stored.contains("Organic"));
    }
}
