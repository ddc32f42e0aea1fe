/*
 * Routes list-change broadcasts to the hosting activity: favorite changes refresh only a
 * UserCenterActivity, while history changes refresh any BaseActivity.
 */
package com.zalteto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalteto.base.BaseActivity;
import com.zalteto.activity.UserCenterActivity;

/**
 * 收藏变化广播，通知个人中心刷新
 */
public class FavoriteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("FAVORITE_RECEIVER_LIST_CHANGED".equals(intent
				.getAction())) {

			// Other activities may receive this action too; the instanceof check turns it into a
			// no-op for them instead of a cast failure.
			if (context instanceof UserCenterActivity) {
				((UserCenterActivity) context).refreshFavorites();
			}
			
		} else if ("HISTORY_RECEIVER_LIST_CHANGED"
				.equals(intent.getAction())) {

			((BaseActivity) context).refreshHistory();

		}
	}
}
