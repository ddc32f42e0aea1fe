/*
 * Memory-scan screen: on creation it inflates the layout, starts the radar scan animation, logs an
 * analytics event when opened from a notification, and loads ad configuration only when AdManager
 * reports ads disabled.
 */
package com.plugin.memory;

import android.os.Bundle;

import com.plugin.ad.manager.AdManager;
import com.plugin.baseabs.AbsPluginAnimActivity;
import com.plugin.pluginoutad.R;
import com.plugin.util.view.RadarView;
import com.cydelor.common.eventcollector.EventCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * Memory activity
 *
 */
public class MemoryActivity extends AbsPluginAnimActivity implements RadarView.ScanningListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memory);
		onScanStart();
		// A noti_from extra of 1 marks a launch from a notification; the default -1 skips the
		// event.
		if (1 == getIntent().getIntExtra("noti_from",-1)) {
			Map<String, String> fbEvent_noti = new HashMap<>(1);
			fbEvent_noti.put("Features_ID", "Memory");
			EventCollector.onEvent(this,"note_features_click",fbEvent_noti);
		}

        if (!AdManager.getInstance().isAdEnabled()) {
            initAdConfig();
        }
	}

	@Override
	public void onScanStart() {
		setFeatureType(0);
		radarView = ((RadarView) findViewById(R.id.radarView));
		radarView.setScanningListener(this);
		radarView.setPlugType(2);
		// Defers startScan by 600 ms through the view's message queue, so it runs after onCreate
		// and this method have returned.
		radarView.postDelayed(new Runnable() {
			@Override
			public void run() {
				radarView.startScan();
			}
		}, 600);
		EventCollector.onEvent(this,"feature_sto_ani_show");
	}

}
