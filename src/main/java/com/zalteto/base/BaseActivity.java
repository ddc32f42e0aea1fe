package com.zalteto.base;

import android.app.Activity;

/**
 * Base of the game center's screens: the hooks its broadcast receivers call on the screen that
 * registered them (experience and level changes, history and network changes). A screen overrides
 * the ones it shows.
 */
public class BaseActivity extends Activity {

    public void onExpUpdated() {
    }

    public void onLevelUpgraded() {
    }

    public void refreshHistory() {
    }

    public void onNetworkStateChanged(boolean available) {
    }
}
