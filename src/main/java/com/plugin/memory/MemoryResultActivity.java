/*
 * Result screen shown after a memory scan: it binds the result layout's views into fields
 * inherited from AbsPlugAnimResultActivity, wires click listeners, renders ads into the ad root
 * view and sets the headline. The headline depends on the last clean time kept in the MEMORY
 * preferences, and every visit rewrites that time, so a second visit within three minutes always
 * shows the perfect-condition text.
 */
package com.plugin.memory;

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

import java.util.Random;

public class MemoryResultActivity extends AbsPlugAnimResultActivity {

    private SharedPreferenceUtil prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_plugins_result_view);
        onAdShown();
        initAnimation(this);
        renderAds(findViewById(R.id.ad_root_view));
        EventCollector.onEvent(this,"feature_sto_review_show");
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

        setupClickListeners(1);

        findViewById(R.id.result_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventCollector.onEvent(MemoryResultActivity.this,"feature_sto_backup_btn_click");
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.result_txt_iv);
        exitWithAd();
		ProcessKiller.getInstance().killOtherProcesses(getApplicationContext());
	}

    private void exitWithAd() {
        long currentTime = System.currentTimeMillis();
        // Within three minutes (180000 ms) of the stored clean time the phone is reported as in
        // perfect condition; a first visit reads 0 and so always takes the else branch.
        if (currentTime - getPrefs().getLastCleanTime() <= 3 * 60 * 1000) {
            titleView.setText(R.string.str_phone_in_perfect_condition);
        } else {
            // Fallback figure: nextInt(200) gives 0..199, and % 151 folds 151..199 down to 0..48,
            // so result lies in 50..200; for example 180 gives 50 + 29 = 79.
            int random = (new Random()).nextInt(200);
            // 50 ~  200 M
            int result = 50 + (random % 151);
            int cleanedSize = MemoryUsage.getInstance().getCleanedSize();
            // A size stored in the MemoryUsage singleton is shown instead of the random figure; 0
            // means none was set.
            if (cleanedSize != 0) {
				titleView.setText(getString(R.string.str_cleaned, cleanedSize));
			} else {
				titleView.setText(getString(R.string.str_cleaned, result));
			}
        }
        // Written on both branches, so each visit restarts the three-minute window.
        getPrefs().setLastCleanTime(currentTime);
    }

    /**
     * Created lazily on first use with the application context rather than the activity.
     */
    private SharedPreferenceUtil getPrefs() {
        if (prefs == null) {
            prefs = new SharedPreferenceUtil(getApplicationContext());
        }
        return prefs;
    }

}
