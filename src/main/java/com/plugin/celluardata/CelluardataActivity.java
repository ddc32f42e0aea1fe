/*
 * Opens the cellular data scan screen: it shows the layout, starts the radar scan 600 ms later
 * with this activity as the scanning listener, sets up ad config only when ads are off, and logs
 * analytics.
 */
package com.plugin.celluardata;

import android.os.Bundle;

import com.plugin.ad.manager.AdManager;
import com.plugin.baseabs.AbsPluginAnimActivity;
import com.plugin.pluginoutad.R;
import com.plugin.util.view.RadarView;
import com.cydelor.common.eventcollector.EventCollector;

import java.util.HashMap;
import java.util.Map;

public class CelluardataActivity extends AbsPluginAnimActivity implements RadarView.ScanningListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celluardata);
        // onScanStart runs right after setContentView because it looks up radarView in this
        // layout.
        onScanStart();
        if (!AdManager.getInstance().isAdEnabled()) {
            initAdConfig();
        }
        // Only a noti_from extra of 3 logs note_features_click tagged Flow; a missing extra reads
        // as -1 and logs nothing.
        int notiFrom = getIntent().getIntExtra("noti_from", -1);
        if (3 == notiFrom) {
            Map<String, String> map = new HashMap<>(1);
            map.put("Features_ID", "Flow");
            EventCollector.onEvent(this, "note_features_click", map);
        }
    }

    @Override
    public void onScanStart() {
        setFeatureType(2);
        radarView = (RadarView) findViewById(R.id.radarView);
        radarView.setScanningListener(this);
        // plug type of the cellular data feature
        radarView.setPlugType(3);
        // startScan is posted to the radar view with a 600 ms delay, so it runs on the main thread
        // after onCreate has returned.
        radarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                radarView.startScan();
            }
        }, 600L);
        EventCollector.onEvent(this, "feature_flow_ani_show");
    }


}
