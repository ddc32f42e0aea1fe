package com.zalteto.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import com.zalteto.receiver.ExpUpdateReceiver;
import com.zalteto.receiver.FavoriteReceiver;
import com.zalteto.utils.NetStateChangeReceiver;

/**
 * Base of the game center's screens: the hooks its broadcast receivers call on the screen that
 * registered them (experience and level changes, history and network changes). Each screen
 * registers the receivers while it lives, and overrides the hooks it shows.
 */
public class BaseActivity extends Activity {

    private final BroadcastReceiver expReceiver = new ExpUpdateReceiver();
    private final BroadcastReceiver listReceiver = new FavoriteReceiver();
    private final BroadcastReceiver netReceiver = new NetStateChangeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register(expReceiver, "EXP_UPDATE", "LV_UPGRADE");
        register(listReceiver, "FAVORITE_RECEIVER_LIST_CHANGED", "HISTORY_RECEIVER_LIST_CHANGED");
        register(netReceiver, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    private void register(BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(expReceiver);
        unregisterReceiver(listReceiver);
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    public void onExpUpdated() {
    }

    public void onLevelUpgraded() {
    }

    public void refreshHistory() {
    }

    public void onNetworkStateChanged(boolean available) {
    }
}
