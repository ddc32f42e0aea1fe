/*
 * Checks that a BaseActivity subclass reacts to its broadcasts. Screen records each hook it
 * receives as a tag in heard. The send helper looks up the receivers registered on the
 * application's shadow and calls each one whose filter matches, passing the screen as context. The
 * test sends four app actions, then two connectivity broadcasts with the networks cleared between
 * them. Its expected list has one "history" entry for the two list-change actions.
 */
package com.zalteto.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** A game center screen hears the experience, list and network broadcasts through its receivers. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterReceiversTest {

    /**
     * Public and static so Robolectric can create it by reflection without an outer instance; the
     * order of entries in heard is the order of the calls.
     */
    public static class Screen extends BaseActivity {
        final List<String> heard = new ArrayList<>();

        @Override public void onExpUpdated() { heard.add("exp"); }
        @Override public void onLevelUpgraded() { heard.add("level"); }
        @Override public void refreshHistory() { heard.add("history"); }
        @Override public void onNetworkStateChanged(boolean available) { heard.add("net " + available); }
    }

    /** Android hands a receiver registered by an activity that activity as its context. */
    private static void send(Screen screen, Intent intent) {
        // Receivers run synchronously here instead of through sendBroadcast, so heard is filled
        // before the assertion; a receiver whose filter lacks the action is skipped.
        for (ShadowApplication.Wrapper registered : shadowOf(screen.getApplication()).getRegisteredReceivers()) {
            if (registered.intentFilter.hasAction(intent.getAction())) {
                registered.broadcastReceiver.onReceive(screen, intent);
            }
        }
    }

    @Test
    public void broadcastsReachTheScreenThatRegisteredThem() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (String action : new String[] {"EXP_UPDATE", "LV_UPGRADE", "HISTORY_RECEIVER_LIST_CHANGED", "FAVORITE_RECEIVER_LIST_CHANGED"}) {
            send(screen, new Intent(action));
        }
        send(screen, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Before this line, Robolectric's default active network makes the broadcast give "net
        // true"; once all networks are cleared, the same broadcast is expected to give "net
        // false".
        shadowOf(connectivity).clearAllNetworks();
        send(screen, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(List.of("exp", "level", "history", "net true", "net false"), screen.heard);
    }
}
