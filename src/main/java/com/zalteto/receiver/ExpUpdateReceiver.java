/*
 * Forwards experience broadcasts to the hosting activity: EXP_UPDATE calls onExpUpdated,
 * LV_UPGRADE calls onLevelUpgraded, and any other action is ignored.
 */
package com.zalteto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalteto.base.BaseActivity;

/**
 * 经验更新广播接收器，接收经验更新、升级等事件的通知。
 */
public class ExpUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The cast requires the receiver to be registered from a BaseActivity context.
		if ("EXP_UPDATE".equals(intent.getAction())) {
			((BaseActivity) context).onExpUpdated();
		} else if ("LV_UPGRADE".equals(intent.getAction())) {
			((BaseActivity) context).onLevelUpgraded();
		}
	}
}
