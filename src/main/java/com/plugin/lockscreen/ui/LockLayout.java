/*
 * Builds the full-screen lock view and manages two stacked feature notices (memory, battery,
 * network, CPU) that can be tapped or swiped away. The constructor inflates a background layer and
 * a content layer, wires feature-icon clicks, and creates three ViewDragHelpers: one drags the
 * whole content right, the other two drag either notice sideways. onTouchEvent picks one helper
 * per gesture from where ACTION_DOWN lands, and computeScroll drives all their settle animations.
 * showNotice, the tap handlers and the swipe callbacks share firstNoticeType and secondNoticeType,
 * shift the second notice up into the first slot, and call openFeature, which launches the
 * matching screen and reports analytics events.
 */
package com.plugin.lockscreen.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.plugin.celluardata.CelluardataActivity;
import com.plugin.charge.BatteryState;
import com.plugin.charge.PowerActivity;
import com.plugin.cpu.BatteryTemperature;
import com.plugin.cpu.CpuActivity;
import com.plugin.lockscreen.control.LockManager;
import com.plugin.lockscreen.notification.NotificationSp;
import com.plugin.lockscreen.tools.BitmapBlurUtil;
import com.plugin.lockscreen.tools.CommonUtil;
import com.plugin.lockscreen.tools.NotchUtil;
import com.plugin.memory.MemoryActivity;
import com.plugin.memory.MemoryUsage;
import com.plugin.pluginoutad.R;
import com.plugin.util.util.AppUtils;
import com.cydelor.common.eventcollector.EventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * lock screen UI layout
 */

public class LockLayout extends FrameLayout {
    /**
     * Event names passed to EventReporter for notice shows, taps, swipes, feature-icon taps and
     * the settings tap.
     */
    private static final String KEY_LOCKSCREEN_FEATURES_SHOW = "locker_notes_show";
    private static final String KEY_LOCKSCREEN_FEATURES_CLICK = "locker_notes_click";
    private static final String KEY_LOCKSCREEN_FEATURES_SLIDE = "locker_notes_slide";
    private static final String KEY_LOCKSCREEN_FEATURES_ICON_CLICK = "locker_features_click";
    private static final String KEY_LOCKSCREEN_SETTING_CLICK = "locker_setting_btn_click";

    /**
     * Put as the KEY_FEATURES_ID extra on every Intent started by openFeature.
     */
    private static final String KEY_LOCKSCREEN_FEATURES_FROM = "lock_notify";

    /**
     * Parameter key for the feature tag in analytics events; the tags below are its values, and
     * openFeature also reuses the key as an Intent extra name.
     */
    private static final String KEY_FEATURES_ID = "Features_ID";
    private static final String KEY_FEATURES_CPU = "Cpu";
    private static final String KEY_FEATURES_MEMORY = "Memory";
    private static final String KEY_FEATURES_BATTERY = "Battery";
    private static final String KEY_FEATURES_FLOW = "Flow";

    /**
     * Parameter key for the swipe direction in reportNoticeSlide: 0 for a swipe off to the left, 1
     * for off to the right.
     */
    private static final String KEY_SLIDE_ID = "Slide_ID";
    /**
     * Minimum gap between notices checked by showNotice: 15 * 60 * 1000 = 900000 ms, or 15
     * minutes.
     */
    private static final int SHOW_DURATION = 15 * 60 * 1000;

    /**
     * Cached in onSizeChanged, so both stay 0 until the first layout; drag release thresholds
     * compare against halfScreenWidth.
     */
    private int screenWidth;
    private int halfScreenWidth;

    /**
     * Index into touchableViews hit by the last ACTION_DOWN, or -1 for none; later MOVE and UP
     * events reuse it, so one whole gesture goes to one drag helper.
     */
    private int touchedSlot = 0;
    /**
     * Last junk figure shown by a memory notice, i.e. used memory in MB halved; openFeature(0)
     * passes it to MemoryUsage.setCleanedSize.
     */
    private int junkCount = 0;
    /**
     * Order is significant: indices 0, 1 and 2 are the slot numbers that onTouchEvent switches on.
     */
    private List<View> touchableViews = new ArrayList<>();

    /**
     * Feature type in each notice slot: 0 memory, 1 battery, 2 network, 3 CPU, or -1 for empty.
     * The second slot is filled only while the first is occupied.
     */
    private int firstNoticeType = -1;
    private int secondNoticeType = -1;

    private View lockView;
    private TextView timeText;
    private TextView dateText;
    private LinearLayout firstNoticeLayout;
    private LinearLayout secondNoticeLayout;
    private LinearLayout pluginsLayout;
    private ImageView firstNoticeIcon;
    private TextView firstNoticeTitle;
    private TextView firstNoticeContent;
    private TextView firstNoticeJump;
    private ImageView secondNoticeIcon;
    private TextView secondNoticeTitle;
    private TextView secondNoticeContent;
    private TextView secondNoticeJump;
    private ImageView noticeDashed;
    private ImageView settingIcon;
    private ImageView memoryIcon;
    private ImageView cupIcon;
    private ImageView batteryIcon;
    private ImageView flowIcon;
    private ShimmerTextView adText;
    private ExpandLayout adLayout;
    private ImageView adDashed;
    private ViewStub batteryTopStub;
    private ViewStub batteryBottomStub;
    private BatteryProgressBar batteryProgressBar;

    /**
     * Shared lock state; openFeature and finishLock mark the lock as no longer showing, and
     * refreshSettingVisibility reads the settings flag.
     */
    private LockManager lockStateManager;//锁屏状态管理类
    private NotificationSp notificationSp;


    /**
     * Three independent drag helpers: the first moves lockView inside this layout, the other two
     * move a notice inside lockView.
     */
    private ViewDragHelper contentDragHelper;
    private ViewDragHelper firstNoticeDragHelper;
    private ViewDragHelper secondNoticeDragHelper;



    /**
     * Two stacked copies of the same background bitmap, the blurred one visible and the plain one
     * fully transparent.
     */
    private ImageView blurBackground;
    private ImageView originBackground;

    public LockLayout(Context context) {
        this(context,null);
    }

    public LockLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * lock layout - show time/date/power list...
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public LockLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.TRANSPARENT);
        // Inflated without a parent, so the MATCH_PARENT params are applied only when addView
        // attaches it below.
        lockView = LayoutInflater.from(context).inflate(R.layout.layout_lock_view,null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

        View backgroundLayout = LayoutInflater.from(context).inflate(R.layout.layout_lock_bg, null);
        blurBackground = backgroundLayout.findViewById(R.id.iv_blur_bg);
        originBackground = backgroundLayout.findViewById(R.id.iv_origin_bg);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lockscreen_background);
        // When RenderScript is unavailable, the blurred layer just shows the sharp bitmap.
        if (BitmapBlurUtil.supportsRenderScript()) {
            blurBackground.setImageBitmap(BitmapBlurUtil.blur(context, bitmap));
        } else {
            blurBackground.setImageBitmap(bitmap);
        }
        originBackground.setImageBitmap(bitmap);
        // Alpha 0 hides the sharp copy, so only the blurred layer is seen until some caller raises
        // this alpha.
        originBackground.setAlpha(0);

        timeText =  lockView.findViewById(R.id.tv_lock_time);
        dateText =  lockView.findViewById(R.id.tv_lock_date);
        adText = lockView.findViewById(R.id.tv_ad_facebook_todo);
        firstNoticeLayout = lockView.findViewById(R.id.ll_lock_notice_first);
        secondNoticeLayout = lockView.findViewById(R.id.ll_lock_notice_second);
        settingIcon = lockView.findViewById(R.id.iv_lock_setting);
        firstNoticeIcon = lockView.findViewById(R.id.iv_lock_notice_icon_first);
        firstNoticeTitle = lockView.findViewById(R.id.tv_lock_notice_title_first);
        firstNoticeContent = lockView.findViewById(R.id.tv_lock_notice_content_first);
        firstNoticeJump = lockView.findViewById(R.id.tv_lock_notice_jump_first);
        secondNoticeIcon = lockView.findViewById(R.id.iv_lock_notice_icon_second);
        secondNoticeTitle = lockView.findViewById(R.id.tv_lock_notice_title_second);
        secondNoticeContent = lockView.findViewById(R.id.tv_lock_notice_content_second);
        secondNoticeJump = lockView.findViewById(R.id.tv_lock_notice_jump_second);
        noticeDashed = lockView.findViewById(R.id.iv_lock_notice_dashed);//申明提示view的分割线

        memoryIcon = lockView.findViewById(R.id.iv_lock_memory);
        cupIcon = lockView.findViewById(R.id.iv_lock_cup);
        batteryIcon = lockView.findViewById(R.id.iv_lock_battery);
        flowIcon = lockView.findViewById(R.id.iv_lock_flow);
        adLayout = lockView.findViewById(R.id.cl_lock_ad);
        pluginsLayout = lockView.findViewById(R.id.ll_lock_plugins);
        adDashed = lockView.findViewById(R.id.iv_ad_dashed);//申明广告上方view的虚线
        batteryTopStub = lockView.findViewById(R.id.viewstub_battery_top);
        batteryBottomStub = lockView.findViewById(R.id.viewstub_battery_bottom);

        lockStateManager = LockManager.getInstance(getContext().getApplicationContext());
        Typeface dateTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/lato_regular.ttf");
        dateText.setText(CommonUtil.getWeekdayAndDate());
        timeText.setTypeface(dateTypeface);
        timeText.setText(CommonUtil.getCurrentTime(getContext()));

        bindFeatureClicks(context);

        // Slot 0 is the ad text, slot 1 the first notice, slot 2 the second notice; onTouchEvent
        // maps these to the content, first-notice and second-notice helpers.
        touchableViews.add(adText);
        touchableViews.add(firstNoticeLayout);
        touchableViews.add(secondNoticeLayout);
        // The background is added first, so lockView draws above it.
        addView(backgroundLayout,layoutParams);
        addView(lockView, layoutParams);


        // A sensitivity of 10f divides ViewDragHelper's touch slop by ten, so a drag starts after
        // very little movement.
        contentDragHelper = ViewDragHelper.create(this, 10f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int i) {
                return child == lockView;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return 0;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int left = releasedChild.getLeft();
                if (left > 0) {
                    if (left > halfScreenWidth) {
                        contentDragHelper.settleCapturedViewAt(screenWidth, 0);
                    } else {
                        contentDragHelper.settleCapturedViewAt(0, 0);
                    }
                } else {
                    contentDragHelper.settleCapturedViewAt(0, 0);
                }
                // settleCapturedViewAt only starts the slide; computeScroll carries it on only
                // while redraws keep being requested.
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE && screenWidth > 0 && lockView.getLeft() >= screenWidth) {
                    finishLock();
                }
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (left > 0) {
                    return left;
                } else {
                    return 0;
                }
            }
        });

        // Its parent is lockView, so lockView's root must be a ViewGroup or this cast fails at
        // construction.
        firstNoticeDragHelper = ViewDragHelper.create((ViewGroup) lockView, 10f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int i) {
                return child == firstNoticeLayout;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int left = releasedChild.getLeft();
                if(left < 0 && Math.abs(left) > halfScreenWidth){
                    firstNoticeDragHelper.settleCapturedViewAt(-screenWidth, releasedChild.getTop());
                    //处理内部数据,并清除提示
                    reportNoticeSlide(firstNoticeType,0);
                    promoteSecondNotice();
                }else if(left > halfScreenWidth){
                    firstNoticeDragHelper.settleCapturedViewAt(screenWidth, releasedChild.getTop());
                    //处理内部数据,并清除提示
                    reportNoticeSlide(firstNoticeType,1);
                    promoteSecondNotice();
                }else{
                    firstNoticeDragHelper.settleCapturedViewAt(CommonUtil.dpToPx(context, 16f), releasedChild.getTop());
                }
                invalidate();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return left;
            }
        } );


        secondNoticeDragHelper = ViewDragHelper.create((ViewGroup) lockView, 10f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int i) {
                return child == secondNoticeLayout;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int left = releasedChild.getLeft();
                if(left < 0 && Math.abs(left) > halfScreenWidth){
                    secondNoticeDragHelper.settleCapturedViewAt(-screenWidth, releasedChild.getTop());
                    if(releasedChild == secondNoticeLayout){
                        noticeDashed.setVisibility(View.GONE);
                    }
                    openFeature(secondNoticeType);
                    reportNoticeSlide(secondNoticeType,0);
                    secondNoticeType = -1;
                    setSecondNoticeContent(secondNoticeType);
                }else if(left > halfScreenWidth){
                    secondNoticeDragHelper.settleCapturedViewAt(screenWidth, releasedChild.getTop());
                    if(releasedChild == secondNoticeLayout){
                        noticeDashed.setVisibility(View.GONE);
                    }
                    openFeature(secondNoticeType);
                    reportNoticeSlide(secondNoticeType,1);
                    secondNoticeType = -1;
                    setSecondNoticeContent(secondNoticeType);

                }else{
                    secondNoticeDragHelper.settleCapturedViewAt(CommonUtil.dpToPx(context, 16f), releasedChild.getTop());
                }
                invalidate();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return left;
            }
        } );

        notificationSp = new NotificationSp(context.getApplicationContext());
    }

    /**
     * Both widths are recomputed on every resize, so drag thresholds follow the view's current
     * width.
     */
    @Override
    protected void onSizeChanged(int i, int i1, int i2, int i3) {
        super.onSizeChanged(i, i1, i2, i3);
        screenWidth = getWidth();
        halfScreenWidth = screenWidth / 2;
    }

    /**
     * bind Layout With Listeners
     */
    private void bindFeatureClicks(final Context context) {
        cupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type codes used here match openFeature: 3 CPU, 0 memory, 2 network, 1 battery.
                openFeature(3);
                Map<String,String> params = new HashMap<>(1);
                params.put(KEY_FEATURES_ID,KEY_FEATURES_CPU);
                EventReporter.onEvent(context,KEY_LOCKSCREEN_FEATURES_ICON_CLICK,params);
            }
        });
        memoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeature(0);
                Map<String,String> params = new HashMap<>(1);
                params.put(KEY_FEATURES_ID,KEY_FEATURES_MEMORY);
                EventReporter.onEvent(context,KEY_LOCKSCREEN_FEATURES_ICON_CLICK,params);
            }
        });
        flowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeature(2);
                Map<String,String> params = new HashMap<>(1);
                params.put(KEY_FEATURES_ID,KEY_FEATURES_FLOW);
                EventReporter.onEvent(context,KEY_LOCKSCREEN_FEATURES_ICON_CLICK,params);
            }
        });
        batteryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeature(1);
                Map<String,String> params = new HashMap<>(1);
                params.put(KEY_FEATURES_ID,KEY_FEATURES_BATTERY);
                EventReporter.onEvent(context,KEY_LOCKSCREEN_FEATURES_ICON_CLICK,params);
            }
        });
        firstNoticeJump.setOnClickListener(new View.OnClickListener() {
            // The notice is reported and opened before the slots shift. The second notice, if any,
            // becomes the first and the second slot empties. Both views are redrawn from the
            // fields 2000 ms later, so the old text stays visible until then.
            @Override
            public void onClick(View v) {
                reportNoticeClick(firstNoticeType);
                openFeature(firstNoticeType);
                if(secondNoticeType != -1){
                    firstNoticeType = secondNoticeType;
                    secondNoticeType = -1;
                }else{
                    firstNoticeType = -1;
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFirstNoticeContent(firstNoticeType);
                        setSecondNoticeContent(secondNoticeType);
                    }
                },2000);
            }
        });
        secondNoticeJump.setOnClickListener(new View.OnClickListener() {
            // The second slot is cleared at once, but its view is hidden only when the delayed
            // setSecondNoticeContent(-1) runs 2000 ms later.
            @Override
            public void onClick(View v) {
                reportNoticeClick(secondNoticeType);
                openFeature(secondNoticeType);
                secondNoticeType = -1;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSecondNoticeContent(secondNoticeType);
                    }
                },2000);
            }
        });
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is resolved by class name through AppUtils. The extra marks
                // the launch as coming from the lock screen, and the lock activity then finishes.
                Intent intent = AppUtils.getActivityIntent(context, "com.melnetor.selfie.setting.SettingActivity");
                intent.putExtra("IS_FROM_LOCK", true);
                context.startActivity(intent);
                finishLock();
                EventReporter.onEvent(context,KEY_LOCKSCREEN_SETTING_CLICK);
            }
        });
    }

    /**
     * the desire effect of unlock
     *
     */
    private void finishLock() {
        if (getContext() instanceof Activity) {
            setVisibility(GONE);
            ((Activity) getContext()).finish();
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
            lockStateManager.setLockShowing(false);
        }
    }

    /**
     * Slides the second notice down into place, starting from 90% of its own height above, over
     * 800 ms.
     */
    private void showSecondNoticeAnimated(){
        if(secondNoticeLayout == null){
            return;
        }
        secondNoticeLayout.setVisibility((View.VISIBLE));
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-0.9f,Animation.RELATIVE_TO_SELF,0.0f);
        animation.setDuration(800);
        animation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                // Raising the first notice at the start keeps it drawn over the second while the
                // second slides out from behind it.
                firstNoticeLayout.bringToFront();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The divider appears only once the slide has finished, so it isn't seen
                // mid-animation.
                noticeDashed.setVisibility(View.VISIBLE);
                noticeDashed.bringToFront();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        secondNoticeLayout.startAnimation(animation);
    }

    /**
     * after first notice is handled,right second notice to first
     */
    private void promoteSecondNotice(){
        openFeature(firstNoticeType);
        if(secondNoticeType != -1){
            firstNoticeType = secondNoticeType;
            secondNoticeType = -1;
        }else{
            firstNoticeType = -1;
        }
        setFirstNoticeContent(firstNoticeType);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setSecondNoticeContent(secondNoticeType);
            }
        },500);
    }

    /**
     * lock notify is clicked.
     * @param type
     */
    private void reportNoticeClick(int type){
        Map<String,String> params = new HashMap<>(1);
        switch(type){
            case 0:
                params.put(KEY_FEATURES_ID,KEY_FEATURES_MEMORY);
                break;
            case 1:
                params.put(KEY_FEATURES_ID,KEY_FEATURES_BATTERY);
                break;
            case 2:
                params.put(KEY_FEATURES_ID,KEY_FEATURES_FLOW);
                break;
            case 3:
                params.put(KEY_FEATURES_ID,KEY_FEATURES_CPU);
                break;
        }
        EventReporter.onEvent(getContext(),KEY_LOCKSCREEN_FEATURES_CLICK,params);
    }

    /**
     * 提示被滑动
     * @param type
     */
    private void reportNoticeSlide(int type,int slideId){
        Map<String,String> params = new HashMap<>(2);
        params.put(KEY_SLIDE_ID,String.valueOf(slideId));
        switch(type){
            case 0:
                params.put(KEY_FEATURES_ID,KEY_FEATURES_MEMORY);
                break;
            case 1:
                params.put(KEY_FEATURES_ID,KEY_FEATURES_BATTERY);
                break;
            case 2:
                params.put(KEY_FEATURES_ID,KEY_FEATURES_FLOW);
                break;
            case 3:
                params.put(KEY_FEATURES_ID,KEY_FEATURES_CPU);
                break;
        }
        EventReporter.onEvent(getContext(),KEY_LOCKSCREEN_FEATURES_SLIDE,params);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if(contentDragHelper.continueSettling(true)){
            invalidate();
        }
        if(firstNoticeDragHelper.continueSettling(true)){
            invalidate();
        }
        if(secondNoticeDragHelper.continueSettling(true)){
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return contentDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            float x = event.getX();
            float y = event.getY();

            for(int i = 0; i < touchableViews.size();i++){
                if(CommonUtil.isPointInView((int) x,(int)y,touchableViews.get(i))){
                    touchedSlot = i;
                    break;
                }else{
                    touchedSlot = -1;
                }
            }

        }
        switch(touchedSlot){
            case -1:{
                return super.onTouchEvent(event);
            }
            // A press on the ad text drives the content helper, so the whole lock view can be
            // dragged from there.
            case 0:{
                contentDragHelper.processTouchEvent(event);
                break;
            }

            case 1:{
                firstNoticeDragHelper.processTouchEvent(event);
                break;
            }
            case 2:
            case 3:{
                secondNoticeDragHelper.processTouchEvent(event);
                break;
            }
        }
        return true;
    }

    /**
     * Adds at most one notice per 15 minutes, rotating through types via the stored counter.
     * Memory is shown only when usage is above 30%, and CPU only at 40 degrees or more. A new type
     * goes to the first empty slot. When both are full, the second moves up and the new type takes
     * the second slot: first 1 and second 2 with new type 3 gives first 2 and second 3.
     */
    public void showNotice() {
        if(notificationSp == null){
            notificationSp = new NotificationSp(getContext().getApplicationContext());
        }

        if(System.currentTimeMillis() - notificationSp.getLockShowTime() < SHOW_DURATION){
            return;
        }

        int currentType = notificationSp.getLockShowType();
        // The counter is advanced before the memory and temperature checks, so a type skipped by
        // them is still passed over in the rotation.
        notificationSp.setLockShowType(currentType + 1);
        if(currentType == 0 && MemoryUsage.getInstance().getUsedMemoryRatio(getContext()) <= 0.3f){
            return;
        }
        if(currentType == 3 && BatteryTemperature.getInstance().getBatteryTemperature(getContext()) < 40f){
            return;
        }

        // Notices and the ad share space, so the ad is hidden before a notice can appear.
        if(adLayout.getVisibility() == View.VISIBLE){
            hideAd();
        }

        // A type already on screen is not added twice.
        if(currentType != firstNoticeType && currentType != secondNoticeType){
            if(firstNoticeType == -1){
                setFirstNoticeContent(currentType);
                firstNoticeType = currentType;
                firstNoticeLayout.setVisibility(View.VISIBLE);
                // With a single notice there is nothing to separate, so the divider stays hidden.
                noticeDashed.setVisibility(GONE);
            }else{
                if(secondNoticeType == -1){
                    setSecondNoticeContent(currentType);
                    showSecondNoticeAnimated();
                    secondNoticeType = currentType;
                }else{
                    setFirstNoticeContent(secondNoticeType);
                    firstNoticeType = secondNoticeType;
                    secondNoticeType = currentType;
                    setSecondNoticeContent(secondNoticeType);
                }
                firstNoticeLayout.setVisibility(View.VISIBLE);
                //只显示一条提示时隐藏第二条,两条提示显示第二条
                if(firstNoticeType != secondNoticeType){
                    secondNoticeLayout.setVisibility(View.VISIBLE);
                }

                // With two notices, the first gets the top-rounded shape and the second the
                // bottom-rounded one.
                firstNoticeLayout.setBackgroundResource(R.drawable.shape_lockscreen_plugins_layout_rectangle_white_top);
                secondNoticeLayout.setBackgroundResource(R.drawable.shape_lockscreen_plugins_layout_rectangle_white_bottom);
            }
        }
    }

    /**
     * Fills the first notice for a type and logs that it was shown. Any other type, including -1,
     * hides the layout instead. The background is first reset to the single-notice shape, so
     * callers that show two notices must set the paired shapes afterwards.
     */
    private void setFirstNoticeContent(int currentType) {
        firstNoticeLayout.setBackgroundResource(R.drawable.shape_lockscreen_plugins_layout_rectangle_white_normal);
        switch(currentType){
            case 0:
                firstNoticeIcon.setImageResource(R.drawable.lockscreen_memory_stay_icon);
                // The cast applies to the MB value before the division, so the result is
                // integer-halved: 3001.7 MB becomes 3001, then 1500.
                junkCount = (int) MemoryUsage.getInstance().getUsedMemoryMb(getContext()) / 2;
                firstNoticeTitle.setText(getContext().getString(R.string.str_junk_files_can_be_cleaned_up, junkCount));
                firstNoticeContent.setText(R.string.str_boost_and_optimize_your_phone_quikly);
                firstNoticeJump.setText(R.string.str_boost);
                firstNoticeJump.setBackgroundResource(R.drawable.shape_notice_memory_button);
                reportNoticeShown("Memory");
                break;
            case 1:
                firstNoticeIcon.setImageResource(R.drawable.lockscreen_battery_stay_icon);
                firstNoticeTitle.setText(R.string.str_some_apps_are_draining_battery);
                firstNoticeContent.setText(R.string.str_hibernate_the_apps_to_stop_battery_draining);
                firstNoticeJump.setText(R.string.str_save);
                firstNoticeJump.setBackgroundResource(R.drawable.shape_notice_battery_button);
                reportNoticeShown("Battery");
                break;
            case 2:
                firstNoticeIcon.setImageResource(R.drawable.lockscreen_flow_stay_icon);
                firstNoticeTitle.setText(R.string.str_network_speed_need_be_protected);
                firstNoticeContent.setText(R.string.str_clean_background_apps_for_the_best_network_speed);
                firstNoticeJump.setText(R.string.str_optimize);
                firstNoticeJump.setBackgroundResource(R.drawable.shape_notice_flow_button);
                reportNoticeShown("Flow");
                break;
            case 3:
                firstNoticeIcon.setImageResource(R.drawable.lockscreen_cup_stay_icon);
                firstNoticeTitle.setText(R.string.str_some_apps_increasing_cpu_temperature);
                firstNoticeContent.setText(R.string.str_prevent_phone_from_overheating);
                firstNoticeJump.setText(R.string.str_cool);
                firstNoticeJump.setBackgroundResource(R.drawable.shape_notice_cup_button);
                reportNoticeShown("Cpu");
                break;
            default:
                firstNoticeLayout.setVisibility(GONE);
                break;
        }
    }

    private void reportNoticeShown(String featureId){
        Map<String,String> params = new HashMap<>(1);
        params.put(KEY_FEATURES_ID,featureId);
        EventReporter.onEvent(getContext(),KEY_LOCKSCREEN_FEATURES_SHOW,params);
    }

    @SuppressLint("StringFormatMatches")
    private void setSecondNoticeContent(int currentType) {
        firstNoticeLayout.setBackgroundResource(R.drawable.shape_lockscreen_plugins_layout_rectangle_white_normal);
        switch(currentType){
            case 0:
                secondNoticeIcon.setImageResource(R.drawable.lockscreen_memory_stay_icon);
                junkCount = (int) MemoryUsage.getInstance().getUsedMemoryMb(getContext()) / 2;
                secondNoticeTitle.setText(getContext().getString(R.string.str_junk_files_can_be_cleaned_up, junkCount));
                secondNoticeContent.setText(R.string.str_boost_and_optimize_your_phone_quikly);
                secondNoticeJump.setText(R.string.str_boost);
                secondNoticeJump.setBackgroundResource(R.drawable.shape_notice_memory_button);
                reportNoticeShown("Memory");
                break;
            case 1:
                secondNoticeIcon.setImageResource(R.drawable.lockscreen_battery_stay_icon);
                secondNoticeTitle.setText(R.string.str_some_apps_are_draining_battery);
                secondNoticeContent.setText(R.string.str_hibernate_the_apps_to_stop_battery_draining);
                secondNoticeJump.setText(R.string.str_save);
                secondNoticeJump.setBackgroundResource(R.drawable.shape_notice_battery_button);
                reportNoticeShown("Battery");
                break;
            case 2:
                secondNoticeIcon.setImageResource(R.drawable.lockscreen_flow_stay_icon);
                secondNoticeTitle.setText(R.string.str_network_speed_need_be_protected);
                secondNoticeContent.setText(R.string.str_clean_background_apps_for_the_best_network_speed);
                secondNoticeJump.setText(R.string.str_optimize);
                secondNoticeJump.setBackgroundResource(R.drawable.shape_notice_flow_button);
                reportNoticeShown("Flow");
                break;
            case 3:
                secondNoticeIcon.setImageResource(R.drawable.lockscreen_cup_stay_icon);
                secondNoticeTitle.setText(R.string.str_some_apps_increasing_cpu_temperature);
                secondNoticeContent.setText(R.string.str_prevent_phone_from_overheating);
                secondNoticeJump.setText(R.string.str_cool);
                secondNoticeJump.setBackgroundResource(R.drawable.shape_notice_cup_button);
                reportNoticeShown("Cpu");
                break;
            default:
                secondNoticeLayout.setVisibility(View.GONE);
                noticeDashed.setVisibility(GONE);
                break;
        }
    }

    /**
     * Starts the screen for a notice type. Any other value, including -1, starts the same activity
     * as type 2. Nothing is started unless the Context is an Activity, and the lock's showing flag
     * is cleared after the launch.
     */
    private void openFeature(int type){
        Intent intent;

        switch(type){
            case 0:
                intent =  new Intent(getContext(), MemoryActivity.class);
                // The memory screen gets the junk figure from the most recent type-0 notice
                // render, which may come from either slot.
                MemoryUsage.getInstance().setCleanedSize(junkCount);
                break;
            case 1:
                intent =  new Intent(getContext(), PowerActivity.class);
                break;
            case 2:
                intent =  new Intent(getContext(), CelluardataActivity.class);
                break;
            case 3:
                intent =  new Intent(getContext(), CpuActivity.class);
                break;
            default:
                intent =  new Intent(getContext(), CelluardataActivity.class);
                break;
        }

        if (getContext() instanceof Activity) {
            intent.putExtra(KEY_FEATURES_ID, KEY_LOCKSCREEN_FEATURES_FROM);
            getContext().startActivity(intent);
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
            lockStateManager.setLockShowing(false);
        }
    }

    /**
     * Chooses the bottom battery stub on devices with a notch and the top stub otherwise. A
     * ViewStub keeps its parent only until inflated, so each stub inflates once and later calls
     * reuse the bar already found.
     */
    public void updateBattery(int visible) {
        if(NotchUtil.hasNotch(getContext())){
            if (batteryBottomStub.getParent() != null) {
                batteryBottomStub.inflate();
                batteryProgressBar = lockView.findViewById(R.id.battery_progressbar);
            }
            applyBatteryState(visible,batteryProgressBar);
        }else{
            if (batteryTopStub.getParent() != null) {
                batteryTopStub.inflate();
                batteryProgressBar = lockView.findViewById(R.id.battery_progressbar);
            }
            applyBatteryState(visible,batteryProgressBar);
        }

    }

    // 0: charging, 1: full, 2: unplugged
    private void applyBatteryState(int visible,BatteryProgressBar progressBar){

        if (visible == 0) {
            float pct = ((float)BatteryState.getInstance().getLevel())/((float)BatteryState.getInstance().getScale());
            progressBar.setVisibility(View.VISIBLE);
            if (progressBar.isFinished()){
                progressBar.reset();
            }
            progressBar.setProgress(100 * pct);
        } else if (visible == 1) {
            progressBar.setVisibility(View.VISIBLE);
            if (progressBar.isFinished()){
                progressBar.reset();
            }
            progressBar.setProgress(100);
        }else if (visible == 2){
            progressBar.setVisibility(View.GONE);
            progressBar.stop();
        }
    }

    /**
     * Called from outside to bring the clock and date up to the current time.
     */
    public void refreshTimeText() {
        timeText.setText(CommonUtil.getCurrentTime(getContext()));
        dateText.setText(CommonUtil.getWeekdayAndDate());
    }

    /**
     * The ad replaces any notices: both slots are cleared and hidden first. The ad layout's
     * dimensions are set, it is collapsed to zero height and then expanded, so it opens from
     * nothing each time.
     */
    public void showAd() {
        if(firstNoticeType != -1 || secondNoticeType != -1){
            firstNoticeType = -1;
            secondNoticeType = -1;
            setFirstNoticeContent(firstNoticeType);
            setSecondNoticeContent(secondNoticeType);
        }
        adDashed.setVisibility(View.VISIBLE);
        adLayout.setViewDimensions();//先设置宽高
        adLayout.setZeroHeight();//折叠
        adLayout.expand();
        // The plugins row switches to the top-rounded shape while the ad shows, and hideAd
        // restores the plain shape.
        pluginsLayout.setBackgroundResource(R.drawable.shape_lockscreen_plugins_layout_rectangle_white_top);
    }

    public void hideAd() {
        if(adLayout.getVisibility() == View.VISIBLE){
            adDashed.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the ad area keeps its space in the layout.
            adLayout.setVisibility(View.INVISIBLE);
            pluginsLayout.setBackgroundResource(R.drawable.shape_lockscreen_plugins_layout_rectangle_white_normal);

        }
    }

    /**
     * The progress bar exists only after updateBattery has inflated a stub, hence the null check.
     */
    public void hideBattery() {
        if(batteryProgressBar != null && batteryProgressBar.getVisibility() == View.VISIBLE){
            batteryProgressBar.setVisibility(GONE);
            batteryProgressBar.stop();
        }
    }

    public View getAdLayout() {
        return adLayout;
    }

    /**
     * Shows the settings icon only when LockManager reports settings as enabled.
     */
    public void refreshSettingVisibility() {
        if(settingIcon != null){
            settingIcon.setVisibility(lockStateManager.isSettingEnabled() ? VISIBLE : GONE);
        }
    }
}
