/*
 * Opens the CPU feature screen, runs a radar scan animation and sends analytics events. onCreate
 * sets the layout before calling onScanStart, which needs that layout to find the radar view.
 * onScanStart registers this activity as the radar's scanning listener and starts the scan after a
 * short delay.
 */
package com.plugin.cpu;

import android.os.Bundle;

import com.plugin.ad.manager.AdManager;
import com.plugin.baseabs.AbsPluginAnimActivity;
import com.plugin.pluginoutad.R;
import com.plugin.util.view.RadarView;
import com.cydelor.common.eventcollector.EventCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * package_name: com.plugin.cpu
 */
public class CpuActivity extends AbsPluginAnimActivity implements RadarView.ScanningListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cup);
        onScanStart();
        // Ad setup runs only when AdManager reports ads as not enabled.
        if (!AdManager.getInstance().isAdEnabled()) {
            initAdConfig();
        }
        // A noti_from extra of 2 sends the notification click event. The default of -1 means
        // launches without the extra never send it.
        if (2 == getIntent().getIntExtra("noti_from", -1)) {
            Map<String, String> map = new HashMap<>(1);
            map.put("Features_ID", "Cpu");
            EventCollector.onEvent(this, "note_features_click", map);
        }
    }

    @Override
    public void onScanStart() {
        setFeatureType(3);
        radarView = findViewById(R.id.radarView);
        radarView.setScanningListener(this);
        radarView.setPlugType(1);
        // The scan starts 600 ms after being posted to the radar view, not directly during
        // onCreate.
        radarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                radarView.startScan();
            }
        }, 600);

        EventCollector.onEvent(this, "feature_CPU_ani_show");
    }
}
