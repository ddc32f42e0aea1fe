/*
 * Result screen shown after the battery scan. onCreate inflates the shared result layout, lets
 * onAdShown bind the inherited view fields, then starts the parent's animation, renders ads into
 * ad_root_view and logs the screen-show event. onAdShown also wires the back button with its own
 * event, sets the battery-optimized title and kills other packages' background processes through
 * ProcessKiller.
 */
package com.plugin.charge;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.plugin.baseabs.AbsPlugAnimResultActivity;
import com.plugin.baseabs.util.ProcessKiller;
import com.plugin.pluginoutad.R;
import com.cydelor.common.eventcollector.EventCollector;

public class PowerResultActivity extends AbsPlugAnimResultActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_plugins_result_view);
        // Binding runs first so the inherited view fields are set before initAnimation and
        // renderAds are called.
        onAdShown();
        initAnimation(this);
        renderAds(findViewById(R.id.ad_root_view));
        EventCollector.onEvent(this, "feature_bat_review_show");
    }

    @Override
    public void onAdShown() {
        lockLayout = (RelativeLayout) findViewById(R.id.ad_root_view);
        mainLayout = (LinearLayout) findViewById(R.id.ll_result_jump);
        cpuIcon = (ImageView) findViewById(R.id.tv_result_cpu_choose);
        memoryIcon = (ImageView) findViewById(R.id.tv_result_battery_choose);
        batteryIcon = (ImageView) findViewById(R.id.tv_result_flow_choose);
        flowIcon = (ImageView) findViewById(R.id.tv_result_memory_choose);
        memoryItem = (LinearLayout) findViewById(R.id.ll_result_memory);
        batteryItem = (LinearLayout) findViewById(R.id.ll_result_battery);
        flowItem = (LinearLayout) findViewById(R.id.ll_result_flow);
        cpuItem = (LinearLayout) findViewById(R.id.ll_result_cup);
        // The 0 passed here is the same value the battery scan screen uses as its radar plug type.
        setupClickListeners(0);
        findViewById(R.id.result_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventCollector.onEvent(PowerResultActivity.this, "feature_bat_backup_btn_click");
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.result_txt_iv);
        titleView.setText(R.string.str_battery_has_been_optimized);
        // This call does its system queries on the main thread every time onAdShown runs.
        ProcessKiller.getInstance().killOtherProcesses(getApplicationContext());
    }
}
