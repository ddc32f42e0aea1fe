/*
 * Reports a shortcut event to StatsReporter with the game and scene ids from the intent extras,
 * then shows a success toast.
 */
package com.zalteto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalteto.R;
import com.zalteto.utils.StatsReporter;

import org.json.JSONObject;

public class ShortcutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// With no extras there is nothing to report, so neither the stats event nor the toast
		// happens.
		if (bundle == null) {
			return;
		}
		
		CharSequence game_id = bundle.getCharSequence("gameid");
		CharSequence scenes_id = bundle.getCharSequence("scenes");
		String app_id = game_id.toString();
		String scenes = scenes_id.toString();
		
		try {
			JSONObject jobj = new JSONObject();
			// Both branches send the scene as sc; only the non-matching case adds gid, with type 2
			// instead of 1.
			if ("111111".equals(app_id)) {
				jobj.put("type", "1");
				jobj.put("sc", scenes);
			} else {
				jobj.put("type", "2");
				jobj.put("gid", app_id);
				jobj.put("sc", scenes);
			}
			// 统计点
			StatsReporter.report(context, StatsReporter.EVENT_SHORTCUT,
					jobj);
		} catch (Exception e) {
		}
		// Shown even when building or sending the report threw, since that exception is swallowed
		// above.
		Toast.makeText(context, context.getString(R.string.shortcut_success), Toast.LENGTH_SHORT).show();
	}
}
