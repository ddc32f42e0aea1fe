/*
 * Runs two Robolectric checks on game-center code. The first starts PingService with a JSON config
 * for two local hosts and waits for its static summary. The second calls
 * ShortcutReceiver.onReceive directly and compares the latest toast with the shortcut_success
 * string.
 */
package com.zalteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.zalteto.receiver.ShortcutReceiver;
import com.zalteto.service.PingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The game center's latency service and its shortcut callback. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterServicesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pingServiceMeasuresBothHosts() throws Exception {
        Intent start = new Intent(app, PingService.class).putExtra("ping_config",
                "{\"standard_ip\":\"127.0.0.1\",\"cdn_ip\":\"localhost\",\"ping_count\":2,\"ping_timeout\":500}");
        Robolectric.buildService(PingService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // The summary can appear after startCommand returns, so the loop polls every 10 ms for up
        // to 300 rounds, about 3 s, before the assertions run.
        for (int i = 0; i < 300 && PingService.getPingSummary() == null; i++) {
            Thread.sleep(10);
        }
        String summary = PingService.getPingSummary();
        assertNotNull(summary);
        // Passing summary as the message shows the actual value on failure; the pattern wants two
        // groups of three comma-separated numbers joined by '|', such as 1.2,0.8,2.0|1.1,0.9,1.5.
        assertTrue(summary, summary.matches("[\\d.]+,[\\d.]+,[\\d.]+\\|[\\d.]+,[\\d.]+,[\\d.]+"));
    }

    @Test
    public void shortcutCallbackConfirmsTheShortcut() {
        new ShortcutReceiver().onReceive(app, new Intent().putExtra("gameid", "1024").putExtra("scenes", "home"));
        assertEquals(app.getString(R.string.shortcut_success), ShadowToast.getTextOfLatestToast());
    }
}
