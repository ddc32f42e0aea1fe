/*
 * Checks that StatHelper's events reach the layer that logs under the "EventSender" tag, with the
 * parameter written as a map. It also checks that a position call with an empty string logs
 * nothing.
 */
package com.melnetor.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StatHelperTest {

    /**
     * Collects the logged messages for one event name. The space added to the prefix keeps out
     * events whose names merely begin with this name.
     */
    private static List<String> sent(String event) {
        return ShadowLog.getLogsForTag("EventSender").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(event + " ")).collect(Collectors.toList());
    }

    @Test
    public void eventsReachTheEventLayerWithTheirParameterAndEmptyPositionsSendNothing() {
        Application app = RuntimeEnvironment.getApplication();
        StatHelper.onEventWithParam(app, "gallery_open", "from", "home");
        StatHelper.onEventPosition(app, "gallery_ad", "");
        StatHelper.onEventPosition(app, "gallery_ad", "top");

        assertEquals(1, sent("gallery_open").size());
        assertEquals("gallery_open {from=home}", sent("gallery_open").get(0));
        // Joining with "|" would expose any second gallery_ad message, so this proves the empty
        // position produced none.
        assertEquals("gallery_ad {position=top}", String.join("|", sent("gallery_ad")));
    }
}
