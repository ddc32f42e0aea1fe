/*
 * Shows the result screen after the CPU animation, with entries for the other features and an ad
 * area. onCreate sets the layout, then onAdShown binds views into fields held by the base class.
 * renderAds then uses lockLayout, so it must run after onAdShown has bound that field.
 */
package com.plugin.cpu;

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

/**
 * package_name: com.plugin.cpu
 */
public class CpuResultActivity extends AbsPlugAnimResultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_plugins_result_view);
        onAdShown();
        initAnimation(this);
        renderAds(lockLayout);
        EventCollector.onEvent(this, "feature_CPU_review_show");
    }

    /**
     * 初始化结果页视图
     */
    @Override
    public void onAdShown() {
        lockLayout = findViewById(R.id.ad_root_view);
        mainLayout = findViewById(R.id.ll_result_jump);
        cpuIcon = findViewById(R.id.tv_result_cpu_choose);
        memoryIcon = findViewById(R.id.tv_result_battery_choose);
        batteryIcon = findViewById(R.id.tv_result_flow_choose);
        flowIcon = findViewById(R.id.tv_result_memory_choose);
        memoryItem = findViewById(R.id.ll_result_memory);
        batteryItem = findViewById(R.id.ll_result_battery);
        flowItem = findViewById(R.id.ll_result_flow);
        cpuItem = findViewById(R.id.ll_result_cup);
        // setupClickListeners(2) works on the item and icon fields bound just above, so it must
        // come after those findViewById calls.
        setupClickListeners(2);

        findViewById(R.id.result_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button logs its event and then goes through onBackPressed, so it
                // behaves the same as the system Back key.
                EventCollector.onEvent(CpuResultActivity.this, "feature_CPU_backup_btn_click");
                onBackPressed();
            }
        });

        titleView = findViewById(R.id.result_txt_iv);
        titleView.setText(R.string.str_phone_in_great_condition);

        // killOtherProcesses runs every time this view setup runs, as its last step. It gets the
        // application context rather than the activity.
        ProcessKiller.getInstance().killOtherProcesses(getApplicationContext());
    }

}
