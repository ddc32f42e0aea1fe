package com.zalteto.activity;

import com.zalteto.base.BaseActivity;

/**
 * The game center's personal page; its favorites are refreshed when they change.
 */
public class UserCenterActivity extends BaseActivity {

    public void refreshFavorites() {
    }
}
