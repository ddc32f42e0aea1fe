/*
 * Custom RelativeLayout that plays a gift animation. Inflating gift_layout fills the image and
 * scroller fields. showGift then loads the car drawable with Glide, shows the money and gas
 * images, starts looping float and move animations and sets both CylinderImageView scrollers
 * running. stopScrolling halts only the two scrollers. The context kept by initViews is later used
 * by animateFloat for dp conversion, so initViews must run before any animation starts.
 */
package com.melnetor.selfie.giftbox;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.common.R;

import java.util.ArrayList;
import java.util.List;

public class GiftView extends RelativeLayout {
    private ImageView gasFirstImage, gasSecondImage, moneyImage, carImage;
    private AnimatorSet animatorSet;
    private final List<AnimatorSet> runningAnimatorSets = new ArrayList<>();
    private TranslateAnimation moveAnimation;
    private CylinderImageView behindScroller;
    private CylinderImageView frontScroller;
    private Context context;

    public GiftView(Context context) {
        // the two-argument constructor already inflates the views
        this(context, null);
    }

    /**
     * Only this constructor calls initViews, so a view built with the three-argument constructor
     * alone has null child fields.
     */
    public GiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initViews(context);
    }

    public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds 0.5 before the int cast so the result rounds: 30 dip at density 2.75 is 82.5, giving 83
     * px.
     */
    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * showGift posts this one second after the first gas image starts, so the two gas images run
     * the same 2000 ms loop half a cycle apart.
     */
    private Runnable animateRunnable = new Runnable() {
        public void run() {
            animateFloat(gasSecondImage);
        }
    };

    /**
     * Slides the view 30 dp right from its current translationX while its scale swells from 0 to
     * 1.5 and back, with all three animators repeating forever at 2000 ms.
     */
    private void animateFloat(View target) {
        float translateX = target.getTranslationX();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "translationX", translateX, translateX + dipToPx(context, 30f));
        objectAnimator.setDuration(2000);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(target, "scaleY", new float[]{0f, 1.5f, 0f});
        objectAnimator2.setDuration(2000);
        objectAnimator2.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(target, "scaleX", new float[]{0f, 1.5f, 0f});
        objectAnimator3.setDuration(2000);
        objectAnimator3.setRepeatCount(ObjectAnimator.INFINITE);

        // Each call replaces animatorSet, so the field only refers to the most recently started
        // set.
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());

        animatorSet.playTogether(objectAnimator, objectAnimator2, objectAnimator3);
        runningAnimatorSets.add(animatorSet);
        animatorSet.start();
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.gift_layout, this);
        carImage = root.findViewById(R.id.car_gif);
        moneyImage = root.findViewById(R.id.iv_money);
        gasSecondImage = root.findViewById(R.id.gas_second_iv);
        gasFirstImage = root.findViewById(R.id.gas_first_iv);
        frontScroller = root.findViewById(R.id.scrollingView_front);
        behindScroller = root.findViewById(R.id.scrollingView_behind);

        // TranslateAnimation takes offsets from the view's own position, and getX and getY are
        // read here right after inflation, so the loop covers 140 dp right and 70 dp down from
        // those values.
        moveAnimation = new TranslateAnimation(moneyImage.getX(), moneyImage.getX() + dipToPx(context, 140f), moneyImage.getY(), moneyImage.getY() + dipToPx(context, 70f));
        moveAnimation.setDuration(2000);
        moveAnimation.setRepeatCount(TranslateAnimation.INFINITE);
    }

    public void stopScrolling() {
        behindScroller.stopScrolling();
        frontScroller.stopScrolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gasFirstImage != null) {
            gasFirstImage.removeCallbacks(animateRunnable);
        }
        for (AnimatorSet set : runningAnimatorSets) {
            set.cancel();
        }
        runningAnimatorSets.clear();
    }

    public void showGift(Context context) {
        Glide.with(context).load(R.drawable.gift_car).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(carImage);
        moneyImage.setVisibility(VISIBLE);
        gasFirstImage.setVisibility(VISIBLE);
        gasSecondImage.setVisibility(VISIBLE);
        animateFloat(gasFirstImage);
        gasFirstImage.postDelayed(animateRunnable, 1000);
        moneyImage.startAnimation(moveAnimation);
        moveAnimation.setStartOffset(2015);
        behindScroller.startScrolling();
        frontScroller.startScrolling();
    }
}
