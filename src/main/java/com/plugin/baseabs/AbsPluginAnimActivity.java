/*
 * Base for the scanning animation screens. It registers with EventBus for the whole activity
 * lifetime, so the home-press message can finish it, and it syncs the out-ad rules on creation.
 * When the radar scan reports completion through navigateToResult, it opens the result screen
 * matching featureType, unless the lock screen is showing. Back presses send an analytics event
 * and then apply the back action from LockManager before finishing.
 */
package com.plugin.baseabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.plugin.celluardata.CelluardataResultActivity;
import com.plugin.charge.PowerResultActivity;
import com.plugin.cpu.CpuResultActivity;
import com.plugin.lockscreen.control.LockManager;
import com.plugin.lockscreen.ui.LockActivity;
import com.plugin.memory.MemoryResultActivity;
import com.plugin.outad.OutAdManager;
import com.plugin.util.view.RadarView;
import com.cydelor.common.eventcollector.EventSender;

import org.greenrobot.eventbus.EventBus;

public class AbsPluginAnimActivity extends AbsPluginActivity implements RadarView.ScanListener {

    protected RadarView radarView;

    private Context context = null;

    private LockManager lockController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Registration here is paired with unregister in onDestroy. Without it, the inherited
        // onEvent handler would never receive the home-press message.
        EventBus.getDefault().register(this);
        lockController = LockManager.getInstance(getApplicationContext());
        Log.i("PluginDebug", "AbsPluginAnimActivity  onCreate()");
        OutAdManager.getInstance(context.getApplicationContext()).syncRules();
    }

    @Override
    public void onBackPressed() {
        // Sends the back event for the four feature types. The call type and unset -1 send
        // nothing.
        switch (featureType) {
            case 0:
                EventSender.onEvent(AbsPluginAnimActivity.this, "feature_sto_ani_backup_click");
                break;
            case 1:
                EventSender.onEvent(AbsPluginAnimActivity.this, "feature_bat_ani_backup_click");
                break;
            case 2:
                EventSender.onEvent(AbsPluginAnimActivity.this, "feature_flow_ani_backup_click");
                break;
            case 3:
                EventSender.onEvent(AbsPluginAnimActivity.this, "feature_CPU_ani_backup_click");
                break;
        }
        int loadStrategy = lockController.getBackAction();

        // Same back actions as the result screen: 0 stays, 1 launches the host app, and 2 reopens
        // the lock screen in the mode LockManager reports.
        switch (loadStrategy) {
            case 0: // 什么都不做
                break;
            case 1: // 返回桌面
                launchHome();
                break;
            case 2: // 返回锁屏

                int opMode = lockController.getLockMode();
                if (opMode == 0) {//锁屏----显示/隐藏逻辑
                    LockActivity.launch(this, false, "lock_float_window");
                } else if (opMode == 1) {//悬浮锁屏----显示逻辑
                    LockActivity.launch(this, false, "lock_float_activity");
                }
                break;
        }

        // The default back handling finishes this activity after the chosen action has started.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onScanStart() {

    }

    @Override
    public void onScanProgress(float progress) {

    }

    @Override
    public void navigateToResult() {
        Log.i("PluginDebug", "!isFinishing()=" + !isFinishing() + "    !mLockShowController.isLockScreenVisible()=" + !lockController.isLockScreenVisible());
        if (!isFinishing()) {
            if (!lockController.isLockScreenVisible()) {
                Intent intent = null;
                switch (featureType) {
                    case TYPE_MEMORY:
                        intent = new Intent(this, MemoryResultActivity.class);
                        break;
                    case TYPE_BATTERY:
                        intent = new Intent(this, PowerResultActivity.class);
                        break;
                    case TYPE_FLOW:
                        intent = new Intent(this, CelluardataResultActivity.class);
                        break;
                    case TYPE_CPU:
                        intent = new Intent(this, CpuResultActivity.class);
                        break;
                    default:
                        break;
                }
                if (intent != null) {
                    // Passes on the placement extra, even when absent, so the result screen
                    // selects its ad ids from the same value.
                    intent.putExtra("Features_ID", getIntent().getStringExtra("Features_ID"));
                    startActivity(intent);
                }
            }
        }
        finish();
    }
}
