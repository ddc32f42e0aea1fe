/*
 * Base result screen shown after a feature's animation finishes. When the native ad is ready, it
 * slides the main layout out and the ad layout in. Four shortcut items open the other feature
 * screens. Each shortcut is greyed out and disabled for two minutes after its feature was last
 * used, with timestamps kept in PluginResultSharedPreferenceUtil. Leaving through back runs the
 * configured back action, tries to show an interstitial, and finishes half a second later.
 * Subclasses must bind the views (titleView, the icons, items and layouts) before
 * setupClickListeners or exitWithAd run.
 */
package com.plugin.baseabs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.plugin.baseabs.util.PluginResultSharedPreferenceUtil;
import com.plugin.celluardata.CelluardataActivity;
import com.plugin.charge.PowerActivity;
import com.plugin.cpu.CpuActivity;
import com.plugin.ad.manager.InterstitialAdManager;
import com.plugin.lockscreen.control.LockManager;
import com.plugin.lockscreen.ui.LockActivity;
import com.plugin.lockscreen.ui.ShimmerCallback;
import com.plugin.memory.MemoryActivity;
import com.plugin.pluginoutad.R;
import com.plugin.lockscreen.tools.ScreenUtil;
import com.cydelor.common.eventcollector.EventSender;

import java.util.HashMap;
import java.util.Map;

public class AbsPlugAnimResultActivity extends AbsPluginActivity implements ShimmerCallback {
    protected TextView titleView;
    protected ImageView memoryIcon, batteryIcon, flowIcon, cpuIcon;
    protected LinearLayout mainLayout,  memoryItem, batteryItem, flowItem, cpuItem;
    protected RelativeLayout lockLayout;
    /**
     * A 2-minute window, 120,000 ms, during which a recently used feature's shortcut stays
     * disabled.
     */
    private final long timeoutMillis = 120000;
    /**
     * Cleared while an exit is in progress so a second back press cannot start another exit. It is
     * set again by onResume and after the delayed finish.
     */
    protected boolean backEnabled = true;
    /**
     * When true, exiting overrides the activity transition with anim_show.
     */
    protected boolean transitionEnabled = false;

    protected final int TYPE_MEMORY2 = 0;
    protected final int TYPE_BATTERY2 = 1;
    protected final int TYPE_FLOW2 = 2;
    protected final int TYPE_CPU2 = 3;

    /**
     * Created lazily by setupClickListeners. updateItemStates and the click handlers assume it is
     * already set.
     */
    private PluginResultSharedPreferenceUtil sharedPrefs;

    private boolean memoryClickable = true;
    private boolean flowClickable = true;
    private boolean cpuClickable = true;
    private boolean batteryClickable = true;

    @Override
    public void onBackPressed() {
        // Back presses are ignored while an exit is already in progress.
        if (backEnabled) {
            exitWithAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        backEnabled = true;
    }

    private void exitWithAd() {
        backEnabled = false;
        // The back action comes from LockManager: 0 stays, 1 launches the host app's launcher
        // activity, and 2 reopens the lock screen. The lock mode then chooses the float-window or
        // float-activity variant. Other values fall through to the ad and finish steps.
        int loadStrategy = LockManager.getInstance(this).getBackAction();

        switch (loadStrategy) {
            case 0: // 什么都不做
                break;
            case 1: // 返回桌面
                launchHome();
                break;
            case 2: // 返回锁屏
                    int opMode = LockManager.getInstance(this).getLockMode();
                    if (opMode == 0) {//锁屏----显示/隐藏逻辑
                        LockActivity.launch(this, false, "lock_float_window");
                    } else if (opMode == 1) {//悬浮锁屏----显示逻辑
                        LockActivity.launch(this, false, "lock_float_activity");
                    }
                break;
        }

        // Shows the interstitial only if one is already loaded, behind a loading dialog.
        showBackAd(true);
        if (transitionEnabled) {
            overridePendingTransition(R.anim.anim_show, 0);
        }
        // Finishing is delayed 500 ms so the loading dialog or ad can appear first. titleView must
        // be attached for the posted runnable to run.
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                backEnabled = true;
            }
        }, 500);
    }

    /**
     * Runs both slides together for 400 ms. The outgoing layout moves from 0 to one screen width
     * to the right, and the incoming one moves from one width to the left back to 0. For example,
     * on a 1080-pixel screen, out goes 0 to 1080 while in goes -1080 to 0.
     */
    public void animateSwitch(final LinearLayout outLayout, final RelativeLayout inLayout) {
        PropertyValuesHolder translationHolder1 = PropertyValuesHolder.ofFloat("translationX", 0f, ScreenUtil.getScreenWidth(this));
        PropertyValuesHolder translationHolder2 = PropertyValuesHolder.ofFloat("translationX", -ScreenUtil.getScreenWidth(this), 0f);
        ObjectAnimator objectAnimatorOut = ObjectAnimator.ofPropertyValuesHolder(outLayout, translationHolder1);
        ObjectAnimator objectAnimatorIn = ObjectAnimator.ofPropertyValuesHolder(inLayout, translationHolder2);

        objectAnimatorOut.setDuration(400);
        objectAnimatorOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After sliding away, the outgoing layout is put back at x 0 but hidden, so it can
                // be shown again without a leftover offset.
                outLayout.setX(0);
                outLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimatorOut.start();

        objectAnimatorIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The incoming layout becomes visible only when its slide starts, so it never
                // appears at its final position first.
                inLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimatorIn.setDuration(400);
        objectAnimatorIn.start();

    }

    /**
     * now is captured once and shared by updateItemStates and every handler, so a click stores the
     * time the screen was set up, not the time of the click.
     */
    public void setupClickListeners(final int feature) {
        if (sharedPrefs == null)
            sharedPrefs = new PluginResultSharedPreferenceUtil(AbsPlugAnimResultActivity.this);
        final long now = System.currentTimeMillis();

        // Must run before any click, because the handlers read the clickable flags it sets.
        updateItemStates(feature, now);

        // Setup click listeners
        memoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item does nothing on its own feature's screen, and nothing while its flag
                // is false. A click opens the target screen (which finishes this one) and stores
                // now under the same timestamp key updateItemStates reads for that flag. That
                // blocks the shortcut for the next two minutes.
                if (feature != TYPE_MEMORY2) {
                    if (cpuClickable) {
                        openFeature(0);
                        sharedPrefs.setBatteryTime(now);
                    }
                }
            }
        });

        batteryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feature != TYPE_BATTERY2) {
                    if (memoryClickable) {
                        openFeature(1);
                        sharedPrefs.setMemoryTime(now);
                    }
                }
            }
        });

        flowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feature != TYPE_FLOW2) {
                    if (batteryClickable) {
                        openFeature(2);
                        sharedPrefs.setCpuTime(now);
                    }
                }
            }
        });

        cpuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feature != TYPE_CPU2) {
                    if (flowClickable) {
                        openFeature(3);
                        sharedPrefs.setFlowTime(now);
                    }
                }
            }
        });
    }

    /**
     * Each of the four blocks pairs the current feature with one icon, one clickable flag and one
     * stored timestamp. On the matching feature's screen, the item is greyed out, disabled and
     * stamped with now. Otherwise it is disabled only if its timestamp is under two minutes old.
     * For example, stored 1,000,000 and now 1,090,000 gives 90,000 < 120,000, so it stays greyed.
     * A missing timestamp reads as 0, which is always old enough.
     */
    private void updateItemStates(int feature, long now) {
        if (feature == TYPE_BATTERY2) {
            memoryIcon.setBackgroundResource(R.drawable.result_plugin_chose_little);
            memoryClickable = false;
            sharedPrefs.setMemoryTime(now);
        } else if ((now - sharedPrefs.getMemoryTime(0)) < timeoutMillis) {
            memoryIcon.setBackgroundResource(R.drawable.result_plugin_chose_little);
            memoryClickable = false;
        } else {
            memoryIcon.setBackgroundResource(R.drawable.result_plugin_jump_icon);
            memoryClickable = true;
        }

        if (feature == TYPE_CPU2) {
            cpuIcon.setBackgroundResource(R.drawable.result_plugin_chose_little);
            flowClickable = false;
            sharedPrefs.setFlowTime(now);
        } else if ((now - sharedPrefs.getFlowTime(0)) < timeoutMillis) {
            cpuIcon.setBackgroundResource(R.drawable.result_plugin_chose_little);
            flowClickable = false;
        } else {
            cpuIcon.setBackgroundResource(R.drawable.result_plugin_jump_icon);
            flowClickable = true;
        }

        if (feature == TYPE_FLOW2) {
            batteryIcon.setBackgroundResource(R.drawable.result_plugin_chose_little);
            batteryClickable = false;
            sharedPrefs.setCpuTime(now);
        } else if ((now - sharedPrefs.getCpuTime(0)) < timeoutMillis) {
            batteryIcon.setBackgroundResource(R.drawable.result_plugin_chose_little);
            batteryClickable = false;
        } else {
            batteryIcon.setBackgroundResource(R.drawable.result_plugin_jump_icon);
            batteryClickable = true;
        }

        if (feature == TYPE_MEMORY2) {
            flowIcon.setBackgroundResource(R.drawable.result_plugin_chose_little);
            cpuClickable = false;
            sharedPrefs.setBatteryTime(now);
        } else if ((now - sharedPrefs.getBatteryTime(0)) < timeoutMillis) {
            flowIcon.setBackgroundResource(R.drawable.result_plugin_chose_little);
            cpuClickable = false;
        } else {
            flowIcon.setBackgroundResource(R.drawable.result_plugin_jump_icon);
            cpuClickable = true;
        }
    }

    /**
     * Maps 0 to 3 to a target screen plus an analytics event carrying a Features_ID label. Any
     * other value builds no intent, so nothing starts and this screen stays open.
     */
    private void openFeature(int feature) {
        Map<String, String> evProperties = new HashMap<>(1);
        Intent intent = null;
        switch (feature) {
            case 0:
                intent = new Intent(getApplicationContext(), PowerActivity.class);
                evProperties.put("Features_ID", "Cpu");
                EventSender.onEvent(getApplicationContext(), "feature_bat_function_btn_click", evProperties);
                break;
            case 1:
                intent = new Intent(getApplicationContext(), MemoryActivity.class);
                evProperties.put("Features_ID", "Memory");
                EventSender.onEvent(getApplicationContext(), "feature_sto_function_btn_click", evProperties);
                break;
            case 2:
                intent = new Intent(getApplicationContext(), CpuActivity.class);
                evProperties.put("Features_ID", "Battery");
                EventSender.onEvent(getApplicationContext(), "feature_CPU_function_btn_click", evProperties);
                break;
            case 3:
                intent = new Intent(getApplicationContext(), CelluardataActivity.class);
                evProperties.put("Features_ID", "Flow");
                EventSender.onEvent(getApplicationContext(), "feature_flow_function_btn_click", evProperties);
                break;
            default:
                break;
        }

        if (intent != null) {
            // Passes on the ad placement extra this screen was opened with, so the next screen
            // picks the same ad ids.
            if (getIntent().hasExtra("Features_ID")) {
                Log.i("PluginDebug", "广告位====" + getIntent().getStringExtra("Features_ID"));
                intent.putExtra("Features_ID", getIntent().getStringExtra("Features_ID"));
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Called through ShimmerCallback once the native ad has loaded. It swaps the main content for
     * the ad layout.
     */
    @Override
    public void onAdReady() {
        Log.i("PowerResultActivity", "成功拉取到广告，开始播放动画");
        animateSwitch(mainLayout, lockLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native ad loaded under this screen's nativeAdId.
        InterstitialAdManager.getInstance().destroyNativeAd(nativeAdId);
    }

    /**
     * Turns on the exit transition of the result screen.
     */
    protected void initAnimation(Activity activity) {
        transitionEnabled = true;
    }

    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {

    }
}
