/*
 * Opens the battery scan screen: it shows its layout, starts the radar scan 600 ms later with this
 * activity as the scanning listener, logs analytics, and sets up ad config only when ads are off.
 */
package com.plugin.charge;

import android.os.Bundle;

import com.plugin.ad.manager.AdManager;
import com.plugin.baseabs.AbsPluginAnimActivity;
import com.plugin.pluginoutad.R;
import com.plugin.util.view.RadarView;
import com.cydelor.common.eventcollector.EventCollector;

import java.util.HashMap;
import java.util.Map;

public class PowerActivity extends AbsPluginAnimActivity implements RadarView.ScanningListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power);
        onScanStart();
        // Only a noti_from extra of 0 logs note_features_click tagged Battery; a missing extra
        // reads as -1 and logs nothing.
        int notiFrom = getIntent().getIntExtra("noti_from", -1);
        if (0 == notiFrom) {
            Map<String, String> map = new HashMap<>(1);
            map.put("Features_ID", "Battery");
            EventCollector.onEvent(this, "note_features_click", map);
        }
        if (!AdManager.getInstance().isAdEnabled())
        {
            initAdConfig();
        }

    }

    @Override
    public void onScanStart() {
        setFeatureType(1);
        radarView = (RadarView) findViewById(R.id.radarView);
        radarView.setScanningListener(this);
        // plug type of the battery feature
        radarView.setPlugType(0);
        // startScan is posted to the radar view with a 600 ms delay, so it runs on the main thread
        // after onCreate has returned.
        radarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                radarView.startScan();
            }
        }, 600L);
        EventCollector.onEvent(this, "feature_bat_ani_show");
    }

}
