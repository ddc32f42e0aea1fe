/*
 * Builds and drives the pre-editor screen's bottom bar. setupBottomButtons inflates the buttons
 * into bottom_btn_rl and wires the save (or Facebook save), back and edit buttons to one click
 * listener; it also sets up the save-result tip. Edit and save clicks pass through a subscription
 * check that ends in the activity's onSaveConfirmed or onSaveCancelled. adjustForRect takes the
 * picture rect, switches the bar to white styling when the picture lies under it, and for the 1640
 * aspect value positions the bar and reveals it.
 */
package com.melnetor.selfie.editor;

import android.content.res.ColorStateList;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import com.melnetor.analytics.ResourceTypes;
import com.melnetor.analytics.StatHelper;
import com.melnetor.base.ResourceInfo2;
import com.melnetor.base.SubscribeCallback;
import com.melnetor.base.VipChecker;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.FacebookShareHelper;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.RotateImageView;
import com.melnetor.selfie.subscribe.SubscribeService;
import com.melnetor.selfie.viewmode.BaseViewMode;
import com.melnetor.selfie.widget.beautyAdjustView.BeautyValueUtils;
import com.melnetor.stat.StatApi;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.Dimen;
import com.cydelor.advanceditor.editbase.filter.FilterFactory;
import com.cydelor.common.utils.Logger;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.stickersdk.sticker.CameraStickerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreEditorNewModeView extends BaseViewMode {

    private static final String TAG = "b";

    /**
     * Implemented by the PreEditorActivity passed to the constructor; it supplies the filter, stat
     * parameters and launch source, and receives the outcome of the subscription check.
     */
    public interface PreEditorCallback {
        Map<String, String> getStatParams();

        Filter getCurrentFilter();
        boolean isStartFromOtherApp();
        void onSaveConfirmed();
        void onSaveCancelled();
    }

    private final PreEditorCallback callback;

    /**
     * True when the launching intent is a Facebook share intent; the camera button is then hidden
     * and the fb_save button takes its place.
     */
    private final boolean isSimpleMode;
    private ViewGroup bottomBtnContainer;
    private ImageView backImageView;
    private TextView backTextView;
    private TextView preEditorTextView;
    private RotateImageView preEditorIcon;
    /**
     * The value 1640 keeps the bar invisible until adjustForRect runs and also enables the margin
     * adjustment there.
     */
    private final int aspectRatio;
    /**
     * While true, the click listener drops every click; it is set from outside through
     * setClickLocked.
     */
    private boolean clickLocked = false;
    private final Object clickLock = new Object();

    public PreEditorNewModeView(PreEditorActivity activity, int aspectRatio) {
        super(activity);
        callback = activity;
        isSimpleMode = FacebookShareHelper.isFacebookIntent(activity.getIntent());
        this.aspectRatio = aspectRatio;
        Log.d(TAG, "PreEditorViewNewMode aspectRatioFlag = " + aspectRatio);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_mode_pre_editor;
    }

    /**
     * Rebuilds the whole bar; enable becomes the camera button's selected state.
     */
    public final void refreshBottomButtons(boolean enable) {
        setupBottomButtons(enable);
    }

    private void setupBottomButtons(boolean showEditorButton) {

        bottomBtnContainer = rootView.findViewById(R.id.bottom_btn_rl);
        // Clearing first keeps repeated calls from stacking inflated copies; the view fields below
        // always point at the latest copy.
        bottomBtnContainer.removeAllViews();

        int layout = R.layout.view_mode_pre_editor_bottom_btn;
        View.inflate(activity, layout, bottomBtnContainer);

        View cameraButton = bottomBtnContainer.findViewById(R.id.iv_pre_editor_bottom_camery);
        if (!isSimpleMode) {
            cameraButton.setSelected(showEditorButton);
            cameraButton.setOnClickListener(clickListener);
        } else {
            cameraButton.setVisibility(View.GONE);
            cameraButton = bottomBtnContainer.findViewById(R.id.fb_save);
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.setOnClickListener(clickListener);
        }

        View backButton = bottomBtnContainer.findViewById(R.id.pre_editor_back_layout);
        backButton.setOnClickListener(clickListener);

        Log.d(TAG, "isStartFromOtherApp = " + callback.isStartFromOtherApp());

        preEditorTextView = bottomBtnContainer.findViewById(R.id.pre_editor_text);
        preEditorIcon = bottomBtnContainer.findViewById(R.id.pre_editor);
        backTextView = bottomBtnContainer.findViewById(R.id.pre_editor_back_text);
        backImageView = bottomBtnContainer.findViewById(R.id.pre_editor_back);

        // When started from another app, the edit entry is hidden and gets no listener, and
        // switchToWhiteStyle also leaves its icon and text alone.
        if (!callback.isStartFromOtherApp()) {
            bottomBtnContainer.findViewById(R.id.pre_editor_layout)
                    .setOnClickListener(clickListener);
        } else {
            bottomBtnContainer.findViewById(R.id.pre_editor_layout).setVisibility(View.GONE);
        }


        initViews(calcBottomHeight());

        // 16:9 layout stays hidden until the picture rect is known
        if (aspectRatio == 1640) {
            bottomBtnContainer.setVisibility(View.INVISIBLE);
        }

        initSaveTips();
    }

    /**
     * Only valid after setupBottomButtons, since bottomBtnContainer is assigned there.
     */
    public void setCameraSelected(boolean enable) {
        final View cameraButton = bottomBtnContainer.findViewById(R.id.iv_pre_editor_bottom_camery);
        cameraButton.setSelected(enable);

    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The lock guards only this read; the flag is written through setClickLocked.
            synchronized (clickLock) {
                if (clickLocked) {
                    return;
                }
            }

            Log.d("PreEditor", "onClick");

            // Only the edit branch sets event, which is then sent through StatApi after the
            // switch.
            String event = null;
            switch (v.getId()) {
                case R.id.pre_editor_layout:
                    event = "preedit_editphoto_click";
                    // Passing true makes a successful check end in onSaveConfirmed.
                    checkSubscribeAndProceed(callback.getCurrentFilter(), true);
                    break;

                case R.id.fb_save:
                case R.id.iv_pre_editor_bottom_camery: {

                    // Stats around checkSubscribeAndProceed are logged whatever the subscription
                    // dialog's outcome, because the dialog reports back asynchronously.
                    Map<String, String> map = new HashMap<>();
                    map.put("category", ResourceTypes.typeLabelOf(4));
                    Filter currentFilter = callback.getCurrentFilter();
                    if (currentFilter != null) {
                        map.put("filter", currentFilter.getParentName() + "_" + currentFilter.getEnglishName());
                    }
                    StatHelper.onEventWithMap(activity.getApplicationContext(), "editpage_resource_save",
                            map);

                    // Passing false makes a successful check end in onSaveCancelled.
                    checkSubscribeAndProceed(currentFilter, false);

                    StatHelper.onEvent(activity, "camera_preview_save_click");
                    StatHelper.onEventWithParam(activity, "preedit_saveShare_click", "mode", "pic");
                    StatHelper.onEventWithParam(activity, "preeditpage_option_click", "option", "save");
                    StatHelper.onEventWithParam(activity, "preeditpage_option_click", "savebeauty", "2");
                    if (currentFilter != null) {
                        StatHelper.onEventWithParam(activity, "preeditpage_option_click", "savefilter", currentFilter.getName());
                    }

                    // The sticker path is cut down to its file name without extension, so
                    // "sticker/abc.bundle" becomes "abc"; an empty path or "sticker/-1000.bundle"
                    // is logged as no sticker with the name "blank".
                    String stickerName = "blank";
                    HashMap<String, String> stickerMap = new HashMap<>();
                    String stickerPath = CameraStickerManager.getInstance().getCurrentStickerRes();
                    if (!TextUtils.isEmpty(stickerPath) && !"sticker/-1000.bundle".equals(stickerPath)) {
                        stickerName = stickerPath;
                        stickerMap.put("use_sticker", "yes");
                        if (stickerName.contains("/")) {
                            stickerName = stickerName.substring(stickerName.lastIndexOf("/") + 1);
                        }
                        if (!TextUtils.isEmpty(stickerName) && stickerName.contains(".")) {
                            stickerName = stickerName.substring(0, stickerName.lastIndexOf("."));
                        }
                    } else {
                        stickerMap.put("use_sticker", "no");
                    }

                    stickerMap.put("sticker_name", stickerName);

                    // Added last, so any of the callback's keys named use_sticker or sticker_name
                    // replace the values set above.
                    stickerMap.putAll(callback.getStatParams());
                    StatHelper.onEventWithMap(activity.getApplicationContext(), "preedit_savePhotoSticker_click",
                            stickerMap);
                }
                break;

                case R.id.pre_editor_back:
                case R.id.pre_editor_back_layout: {
                    // An IllegalStateException from onBackPressed is printed and otherwise
                    // ignored.
                    try {
                        activity.onBackPressed();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                }

            }

            if (event != null) {
                StatApi.onEvent(appSettings.appContext, event);
            }
        }
    };

    /**
     * Only the height is changed; the other layout params are kept.
     */
    private void initViews(int availableHeight) {
        ViewGroup.LayoutParams layoutParams = bottomBtnContainer.getLayoutParams();
        layoutParams.height = availableHeight;
        bottomBtnContainer.setLayoutParams(layoutParams);
    }

    /**
     * displayWidth times 4/3 is subtracted from the view height. For example, 300 gives 400, so a
     * height of 1500 becomes 1100. Below 130dp the result is 130dp; otherwise it is 160dp.
     */
    private int calcBottomHeight() {
        // Preview height is the display width scaled by 4/3, e.g. 1080 becomes 1440.
        final int previewHeight = (int)(AppConfig.getInstance().displayWidth * 4 * 1.0f / 3.0f);
        int height = AppConfig.getInstance().getViewHeight(activity) - previewHeight;
        if (Dimen.dpToPx(130.0f) > height) {
            return Dimen.dpToPx(130.0f);
        }

        return Dimen.dpToPx(160.0f);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Needs setupBottomButtons to have run first, because backImageView is used without a null
     * check.
     */
    private void switchToWhiteStyle() {

        Logger.log(TAG, "switchToWhiteStyle");
        backImageView.setImageResource(R.drawable.pre_back_white_selector);

        ColorStateList textColorStateList;
        textColorStateList = AppCompatResources.getColorStateList(getContext(), R.color.color_white_textview);
        if (backTextView != null) {
            backTextView.setTextColor(textColorStateList);
        }


        if (!callback.isStartFromOtherApp()) {
            if (preEditorIcon != null) {
                preEditorIcon.setImageResource(R.drawable.pre_editor_white_selector);
            }

            if (preEditorTextView != null) {
                preEditorTextView.setTextColor(textColorStateList);
            }
        }
    }

    public void adjustForRect(final RectF rectF) {

        // The 54dp top height is compared with the rect's top edge.
        int vh = appSettings.getViewHeight(activity.getApplicationContext());
        int topH = DensityUtil.dpToPx(activity, 54.0f);

        Logger.log(TAG, "rectF.top =" + rectF.top + ",  menuHeight="  + topH
                + ",rectF.bottom=" + rectF.bottom + ", viewHeight=" + vh);

        // White styling applies when the picture starts at or above the top menu's bottom and
        // reaches the view's bottom; e.g. top 0 and bottom 1920 with a view height of 1920
        // qualify.
        if (rectF.top <= topH && rectF.bottom >= vh) {
            switchToWhiteStyle();
        }

        View topLine = findView(R.id.top_line);
        if (topLine != null) {
            topLine.setVisibility(View.GONE);
        }

        if (aspectRatio == 1640) {
            Logger.log(TAG, "Aspect169::rectF =" + rectF);
            // Only portrait rects are adjusted; the bar is shown afterwards for any rect.
            if (rectF.height() > rectF.width()) {
                @SuppressWarnings("ConstantConditions")
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomBtnContainer.getLayoutParams();
                // Lifts the bar so it sits on the picture's bottom edge, e.g. view height 2000 and
                // rect bottom 1700 give a margin of 300; a picture extending past the view gives
                // 0.
                layoutParams.bottomMargin = Math.max(vh - (int) rectF.bottom, 0);
                layoutParams.height = calcBottomHeight();

                // 更新margin坐标
                int displayWidth = AppConfig.getInstance().displayWidth;
                // Only a picture narrower than the display can leave the back icon outside it.
                if (displayWidth > rectF.width()) {
                    View icon = findView(R.id.pre_editor_back_container);
                    int[] xy = new int[2];
                    icon.getLocationInWindow(xy);

                    Logger.log(TAG, "Aspect169::Icon position, x=" + xy[0]);

                    // icon 在图片的外部
                    if (xy[0] < rectF.left) {
                        // Both side margins are set to the picture's left offset, and a non-fatal
                        // exception with the display width and rect is recorded through StatApi.
                        layoutParams.leftMargin = (int)rectF.left;
                        layoutParams.rightMargin = (int)rectF.left;

                        StatApi.onFirebaseRecordException(new RuntimeException("Wide picture. " + displayWidth + "," + rectF));
                    }
                }

                bottomBtnContainer.setLayoutParams(layoutParams);

                switchToWhiteStyle();
            }


            PreEditorNewModeView editorNewModeView = PreEditorNewModeView.this;
            // Showing is posted to the view's message queue instead of done at once, so it runs
            // after this call has finished applying the layout params.
            editorNewModeView.post(() -> editorNewModeView.showBottomButtons());
        }
    }

    private void showBottomButtons() {
        bottomBtnContainer.setVisibility(View.VISIBLE);
    }

    public void setClickLocked(boolean locked) {
        clickLocked = locked;
    }

    /**
     * The edit button reaches this with true and the save buttons with false.
     */
    private void onSaveProceed(boolean recordStats) {
        if (!recordStats) {
            callback.onSaveCancelled();
        } else {
            callback.onSaveConfirmed();
        }
    }

    /**
     * VIP users and filters outside the VIP directory go straight on; a VIP filter opens the
     * subscription dialog, and only a successful subscription continues, while declining calls
     * neither callback.
     */
    private void checkSubscribeAndProceed(Filter filter, boolean recordStats) {
        if (AppConfig.getInstance().isVip()) {
            onSaveProceed(recordStats);

        } else if (VipChecker.isVipResource(FilterFactory.getFilterDirectory(filter))){

            ResourceInfo2<String> resourceInfo = new ResourceInfo2(4, filter.getEnglishName());
            // This local callback shadows the PreEditorCallback field inside this branch.
            SubscribeCallback callback = new SubscribeCallback() {
                @Override
                public void onResult(boolean subscribed) {
                    if (subscribed) {
                        onSaveProceed(recordStats);
                    }
                }
            };

            List<ResourceInfo2> tmp = new ArrayList();
            tmp.add(resourceInfo);
            SubscribeService.SubscribeBuilder.with((FragmentActivity)activity)
                    .resources(tmp)
                    .callback(callback)
                    .from(BeautyValueUtils.customValuesEnabled ? SubscribeService.FROM.BEAUTY : SubscribeService.FROM.NONE)
                    .build()
                    .show();
        } else {
            onSaveProceed(recordStats);
        }
    }

    // Save tips
    protected Animation showTipsAnim = null;
    protected Animation hideTipsAnim = null;
    private RelativeLayout saveTipsLayout;
    private Runnable hideTipsRunnable;

    /**
     * Inflates the tip into bottomListLayout from the base class and creates a new
     * hideTipsRunnable; showSaveTips needs it to have run.
     */
    private void initSaveTips() {
        View.inflate(activity, R.layout.layout_pre_editor_save_tips, bottomListLayout);
        showTipsAnim = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.push_in);
        hideTipsAnim = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.push_out);
        saveTipsLayout = bottomListLayout.findViewById(R.id.rl_save_tips);

        hideTipsRunnable = () -> hideSaveTips();
    }

    /**
     * A call while the tip is visible is ignored, so its result text is not shown; otherwise the
     * tip hides 2000 ms later, and a pending hide is removed first.
     */
    public final void showSaveTips(boolean success) {
        if (saveTipsLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        saveTipsLayout.setVisibility(View.VISIBLE);
        saveTipsLayout.startAnimation(showTipsAnim);

        // 展示文字
        TextView textTips = saveTipsLayout.findViewById(R.id.tv_save_tips);
        textTips.setText(success ? R.string.edit_save_succeed : R.string.file_save_failed);

        Handler handler = rootView.getHandler();
        // With no handler, such as when the root view is detached, no hide is scheduled.
        if (handler != null) {
            handler.removeCallbacks(hideTipsRunnable);
            handler.postDelayed(hideTipsRunnable, 2000L);
        }
    }

    private void hideSaveTips() {
        if (saveTipsLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        // The view is set to GONE before the exit animation starts.
        saveTipsLayout.setVisibility(View.GONE);
        saveTipsLayout.startAnimation(hideTipsAnim);
    }

}
