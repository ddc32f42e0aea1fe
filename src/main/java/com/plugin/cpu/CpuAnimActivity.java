/*
 * Plays a three-second CPU cooling animation and then moves on to the result screen.
 * startAnimation runs two animators side by side: the root layout's background blends through
 * three colors while the fan image spins. The end of the fan spin is the only thing that triggers
 * navigation. The ad hooks from the base class are overridden to do nothing, so this screen shows
 * no ads.
 */
package com.plugin.cpu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.plugin.ad.manager.AdManager;
import com.plugin.baseabs.AbsPluginActivity;
import com.plugin.pluginoutad.R;
import com.plugin.util.util.AppUtils;

/**
 * package_name: com.plugin.cpu
 */
public class CpuAnimActivity extends AbsPluginActivity {
    private RelativeLayout animRoot;
    private ImageView fanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_cup_anim_view);
        startAnimation();
    }

    public void startAnimation() {
        animRoot = findViewById(R.id.cup_total_view);
        fanView = findViewById(R.id.cup_fan_iv);
        int colorFrom = Color.parseColor("#FF7963");
        int colorTo = Color.parseColor("#FFEF57");
        int colorThree = Color.parseColor("#639EFF");
        // ArgbEvaluator blends the int colors channel by channel. Without it, ofInt would
        // interpolate the packed integers and show unrelated colors in between.
        ObjectAnimator backAnim = ObjectAnimator.ofInt(animRoot, "backgroundColor",
                colorFrom, colorTo, colorThree);
        backAnim.setDuration(3000);
        backAnim.setEvaluator(new ArgbEvaluator());
        backAnim.start();
        // 6*360 degrees gives six full turns in 3000 ms, eased in and out. This matches the
        // background duration, so both animations end together.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(fanView, "rotation", 0F, 6*360f);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setDuration(3000);
        rotate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity finishes first so it does not stay in the back stack.
                // startActivities then stacks two screens: the launch target below and
                // CpuResultActivity on top, so Back from the result lands in the launch target.
                finish();
                Intent[] intents = new Intent[2];
                intents[0] = AppUtils.getLaunchIntent(CpuAnimActivity.this,
                        AdManager.getInstance().getConfig().getLaunchTarget());
                intents[1] = new Intent(CpuAnimActivity.this, CpuResultActivity.class);
                startActivities(intents);
            }
        });
        rotate.start();
    }

    @Override
    public void renderAds(View lockLayout) {
    }

    @Override
    public void initAdConfig() {
    }

    @Override
    public void showBackAd(boolean hasAd) {
    }

}
