/*
 * Drives the collage screen's bottom controls: it inflates the button bars, cycles the grid border
 * style, shows a timed save tip and manages the watermark picker over the collage view. All taps
 * go through one listener guarded by a busy flag. Saving checks VIP status and the intent's
 * need_charge extra, and paid saves run only after a rewarded ad. The saved result then either
 * goes back to a Facebook caller or opens the share screen. A layout callback stores the watermark
 * position that later selections reuse.
 */
package com.melnetor.selfie.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.melnetor.ads.scene.AdFacade;
import com.melnetor.analytics.StatHelper;
import com.melnetor.collage.CollageView;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.FacebookShareHelper;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.RotateImageView;
import com.melnetor.selfie.viewmode.BaseViewMode;
import com.melnetor.share.ShareActivity;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.Dimen;
import com.melnetor.util.ToastUtils;
import com.minovik.sdk.MinovikAd;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.watermark.WatermarkAdapter;
import com.cydelor.watermark.WatermarkConfig;
import com.cydelor.watermark.WatermarkListView;

import java.util.HashMap;

public class CollageEditorMode extends BaseViewMode {
    private RotateImageView borderButton,backButton;
    private boolean hideBorder = false;
    private RelativeLayout bottomButtonLayout, saveTipsLayout;
    private String savedPath;
    private Uri savedUri;
    private int positionMode;
    private float positionRatio;
    /**
     * Blocks every tap while set. It is raised around saves and cleared either right after a
     * synchronous call or inside the save callback.
     */
    private boolean busy = false;

    private int[] borderIcons = {
            R.drawable.ic_camera_collage_nobound_selector,
            R.drawable.ic_camera_collage_bound_small_selector,
            R.drawable.ic_camera_collage_bound_middle_selector,
            R.drawable.ic_camera_collage_bound_large_selector
    };

    /**
     * Index into borderIcons and the grid style passed to the collage view. Starting at 1,
     * successive taps move it through 2, 3, 0, 1 and so on.
     */
    private int borderIndex = 1;
    /**
     * Time of the last accepted share tap, compared against the double-tap timeout to drop
     * repeats.
     */
    public long lastShareTime = 0;
    public CollageEditorMode(CollageActivity activity ,boolean hideBorder) {
        super(activity);
        this.hideBorder = hideBorder;
        initLayouts();
    }

    private void initLayouts(){
        View.inflate(activity, R.layout.view_mode_collage_right_btn, bottomRightButtonLayout);
        View.inflate(activity, R.layout.view_mode_collage_left_btn, bottomLeftButtonLayout);
        View.inflate(activity, R.layout.view_collage_mode_capture_bottom_list, bottomListLayout);
		if(Build.VERSION.SDK_INT >= 21){
			topCameraLayout.setBackgroundColor(0xffffffff);
		}
        bottomListLayout.findViewById(R.id.ctshuffle).setVisibility(View.GONE);
        takeButton.setOnClickListener(clickListener);
        // borderButton is first taken from the right-hand bar; unless hideBorder is set, it is
        // replaced below by the one in the rebuilt bottom bar.
        borderButton = bottomRightButtonLayout.findViewById(R.id.paddingButton);
        initViews(borderIndex);
        borderButton.setOnClickListener(clickListener);

        rootView.findViewById(R.id.bottom_btn_rl).bringToFront();
        bottomContainer.setBackgroundColor(0xffffffff);

        backButton = (RotateImageView)bottomLeftButtonLayout.findViewById(R.id.pre_editor_back);

        bottomButtonLayout = this.rootView.findViewById(R.id.bottom_btn_rl);
        // The bottom bar is emptied and refilled with the collage layout, so the ids looked up
        // after this come from that layout.
        bottomButtonLayout.removeAllViews();
        View.inflate(activity, R.layout.view_mode_collage_bottom_btn, bottomButtonLayout);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomButtonLayout.getLayoutParams();
        // Uses the same sizing as the editor base: the gap under a 3:4 preview, e.g. 2000 -
        // 1080*4/3 = 560 px. Under 130 dp the bar is 130 dp tall; otherwise it is 160 dp.
        int bottomHeight =  AppConfig.getInstance().getViewHeight(activity)  - (int)((AppConfig.getInstance().screenWidth*4) * 1.0F / 3.0F);
        if(Dimen.dpToPx(130.0F) > bottomHeight ){
            params.height = DensityUtil.dpToPx(activity,130.0F);
        }else{
            params.height = DensityUtil.dpToPx(activity,160.0F);
        }
        bottomButtonLayout.setLayoutParams(params);

        bottomButtonLayout.findViewById(R.id.pre_collage_editor_back_layout).setOnClickListener(clickListener);
        bottomButtonLayout.findViewById(R.id.pre_collage_editor_border_layout).setOnClickListener(clickListener);
        boolean isFacebook = FacebookShareHelper.isFacebookIntent(activity.getIntent());
        View saveView = bottomButtonLayout.findViewById(R.id.iv_sure);
        // Non-Facebook launches keep iv_sure, selected for non-VIP users when need_charge is set.
        // Facebook launches swap in fb_save, which the listener treats the same as iv_sure.
        if(!isFacebook) {
            saveView.setSelected(AppConfig.getInstance().isVip() ? false : activity.getIntent().getBooleanExtra("need_charge", false));
            saveView.setOnClickListener(clickListener);
        }else{
            saveView.setVisibility(View.GONE);
            View backV = findViewById(R.id.fb_save);
            backV.setVisibility(View.VISIBLE);
            backV.setOnClickListener(clickListener);
        }
        if(!hideBorder){
            borderButton = bottomButtonLayout.findViewById(R.id.paddingButton);
            backButton = (RotateImageView)bottomButtonLayout.findViewById(R.id.pre_editor_back);
            initViews(borderIndex);
        }else{
            // With hideBorder the border control is hidden, and takePic saves and goes back
            // instead of entering the share flow.
            bottomButtonLayout.findViewById(R.id.pre_collage_editor_border_layout).setVisibility(View.GONE);
        }

        // Must run before showSaveTips is used, since it looks up the tip layout and builds the
        // hide task.
        initSaveTips();
        initWatermark();
    }


    public void setSaveSelected(boolean isNeedCharge){
        View saveView = bottomButtonLayout.findViewById(R.id.iv_sure);
        saveView.setSelected(isNeedCharge);
    }
    
    @Override
    public View getRootView() {
        return rootView;
    }
    
    private Runnable hideTipsTask;
    private void initSaveTips() {
        saveTipsLayout = (RelativeLayout) bottomListLayout.findViewById(R.id.rl_save_tips);
        hideTipsTask = new Runnable() {
            @Override
            public void run() {
                hideSaveTips();
            }
        };
    }

    protected void showSaveTips() {
        // A tip that is already visible is left alone, so repeated saves neither restart its
        // animation nor reschedule its hide.
        if (saveTipsLayout.getVisibility() == View.VISIBLE) return;
        saveTipsLayout.setVisibility(View.VISIBLE);
        if (pushInAnim == null) {
            pushInAnim = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.push_in);
        }
        saveTipsLayout.startAnimation(pushInAnim);
        // Any pending hide is removed before a new one is scheduled 2000 ms out. When the root
        // view has no handler, no hide is scheduled and the tip stays shown.
        Handler handler = rootView.getHandler();
        if (handler != null) {
            handler.removeCallbacks(hideTipsTask);
            handler.postDelayed(hideTipsTask, 2000);
        }
    }
    
    private void hideSaveTips() {
        if (saveTipsLayout.getVisibility() != View.VISIBLE) return;
        saveTipsLayout.setVisibility(View.GONE);
        // pushOutAnim is shared with the watermark list and is loaded here only if initWatermark
        // has not already loaded it.
        if (pushOutAnim == null) {
            pushOutAnim = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.push_out);
        }
        saveTipsLayout.startAnimation(pushOutAnim);
    }
    
    public void initViews(int position){
        // If the collage view is null, the NullPointerException is swallowed and no style is set.
        try {
            ((CollageActivity) activity).collageView.setGridStyle(position);
        } catch (NullPointerException e) {}
    }
    
    /**
     * Grid style 0 corresponds to the first borderIcons entry. The border button is then hidden,
     * and borderIndex is left unchanged.
     */
    public void resetBorder() {
    	try {
            ((CollageActivity) activity).collageView.setGridStyle(0);
        } catch (NullPointerException e) {}
    	borderButton.setVisibility(View.GONE);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored while a save is marked busy. Around checkAndSave the flag covers
            // only that call, because any ad or save it starts finishes later.
            if (busy) {
                return;
            }
            String eventId = null;
            new HashMap<String, String>();
            switch (v.getId()) {
            case R.id.share_image:
                // A share tap counts only if more than the system double-tap timeout has passed
                // since the last accepted one.
                if(System.currentTimeMillis() - lastShareTime > ViewConfiguration.getDoubleTapTimeout()) {
                    lastShareTime = System.currentTimeMillis();
                    busy = true;
                    checkAndSave();
                    busy = false;
                    eventId = "collage_click_share";
                }
                break;

            case R.id.takePic:
                // With hideBorder the collage is saved and the activity goes back; busy stays set
                // until onSaveDone runs.
                if (hideBorder) {
                    busy = true;
                    ((CollageActivity) activity).save(new CollageActivity.OnSaveDoneListener() {

                        @Override
                        public void onSaveDone(String path, Uri uri) {
                            ((CollageActivity) activity).goBack();
                            busy = false;
                        }
                    });
                    break;
                }
                checkAndSave();
                eventId = "collage_click_share";
                break;

                case R.id.pre_collage_editor_border_layout:
                    eventId = "collage_click_border";
                    // Advances and wraps modulo the four icons, e.g. 3 becomes 0, then updates the
                    // icon and the grid style to match.
                    borderIndex ++;
                    borderIndex = borderIndex % borderIcons.length;
                    borderButton.setImageResource(borderIcons[borderIndex]);
                    initViews(borderIndex);
                    break;

                case R.id.pre_collage_editor_back_layout:
                    // Any IllegalStateException from finish is printed and otherwise ignored.
                    try{
                        activity.finish();
                    }catch(IllegalStateException e){
                        e.printStackTrace();
                    }
                    break;

                case R.id.back_image:
                    eventId = "collage_click_back";
                    activity.finish();
                    break;
                case R.id.fb_save:
                case R.id.iv_sure:
                    eventId = "collage_click_share";
                    busy = true;
                    checkAndSave();
                    busy = false;
                    break;
                case R.id.iv_save_img:
                    // Saves without sharing and shows the tip when done; busy stays set until the
                    // callback clears it.
                    busy = true;
                    ((CollageActivity) activity).save(new CollageActivity.OnSaveDoneListener() {
						
						@Override
						public void onSaveDone(String path, Uri uri) {
							showSaveTips();
	                        busy = false;
						}
					});
                    appSettings.getWatermarkIndex();
                    eventId = "collage_click_save";
                    break;
                default:
                    break;
            }
            // Only branches that set eventId are reported. The hideBorder takePic path, the
            // border-layout back tap and unmatched ids send nothing.
            if(eventId != null) {
                StatApi.onEvent(appSettings.appContext, eventId);
            }
        }
    };

    private void checkAndSave() {
        StatHelper.onEvent(activity, "camera_preview_save_click");
        // VIP users and launches without need_charge save directly: multi-image collages go to the
        // activity's initEditor, and single images are saved here. Everyone else must watch a
        // rewarded ad first.
        if (AppConfig.getInstance().isVip() || !activity.getIntent().getBooleanExtra("need_charge", false)) {
            if (((CollageActivity)activity).hasMultipleImages()) {
                (( CollageActivity)activity).initEditor();
            } else {
                saveCollage();
            }
        } else {
            showAdForSave();
        }
    }

    private void showAdForSave() {
        // Loads the rewarded ad for placement "10" and then shows it immediately; saving happens
        // only from the callbacks below.
        AdFacade.INSTANCE.loadRewarded("10", new MinovikAdAdapter() {
            // set once the ad made an impression; the save only runs after that
            private boolean impressed = false;

            @Override
            public void onAdExpanded(MinovikAd ad) {
                super.onAdExpanded(ad);
                impressed = false;
            }

            @Override
            public void onAdCollapsed(MinovikAd ad) {
                super.onAdCollapsed(ad);
                StatHelper.onEvent(getContext(),"ad_camera_save_rv_show");
                StatHelper.onEvent(getContext(),"ad_save_rv_show");
            }

            @Override
            public void onAdRewarded(MinovikAd ad) {
                super.onAdRewarded(ad);
                if (impressed) {
                    saveCollage();
                }
            }

            @Override
            public void onAdImpression(MinovikAd ad) {
                super.onAdImpression(ad);
                impressed = true;
            }
        });
        AdFacade.INSTANCE.showRewarded(activity, "10");
    }

    private void saveCollage() {
        ((CollageActivity)activity).save((path, uri) -> {
            handleSaved(path, uri);
        });
    }

    private void handleSaved(String path, Uri uri) {
        savedPath =  path;
        savedUri = uri;
        // Facebook callers receive the share intent as the activity result and the screen closes;
        // when no intent can be built, nothing more happens. All other callers go to the share
        // screen.
        if (FacebookShareHelper.isFacebookIntent(activity.getIntent())) {
            Intent intent = FacebookShareHelper.INSTANCE.createShareIntent(activity, uri, path);
            if (intent != null) {
                activity.setResult(Activity.RESULT_OK,intent);
                activity.finish();
            }
        } else {
            openShare();
        }
    }
    private void openShare(){
        // Starts the share screen with request code 233. If starting it throws, the error is
        // printed and a save-failed toast is posted to the UI handler.
        try {
            Intent intentShare = new Intent(activity,ShareActivity.class);
            intentShare.setData(savedUri);
            intentShare.putExtra("shareImagePath", savedPath);
            activity.startActivityForResult(intentShare,233);
        }catch (Exception e){
            e.printStackTrace();
            ((CollageActivity)activity).uiHandler.post(() -> showSaveFailed());
        }
    }

    private static void showSaveFailed() {
        ToastUtils.showShortRes(AppConfig.getInstance().appContext, R.string.file_save_failed);
    }

    private void initWatermark() {
        this.watermarkList = (WatermarkListView) rootView.findViewById(R.id.watermark_list);
        watermarkList.setLayoutDirection(AppHelper2.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        // With a negative stored index, listeners and animations are never set up, so the list, icon
        // and hideWatermarkList's pushOutAnim stay unconfigured.
        if (appSettings.getWatermarkIndex() < 0) return;
        // These replace any animations loaded lazily for the save tip, so the tip and the list
        // share the same instances.
        pushInAnim  = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.push_in);
        pushOutAnim = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.push_out);
        ((CollageActivity) activity).collageView.setOnLayoutParamsDoneListener(new CollageView.OnLayoutParamsDoneListener() {
            @Override
            public void onLayoutParamsDone(int positionMode, float positionRatio) {
                CollageEditorMode.this.positionMode = positionMode;
                CollageEditorMode.this.positionRatio = positionRatio;
                // Index 0 still fetches list entry 0 to size the icon, but passes null to the
                // collage view and makes the icon fully transparent.
                Watermark waterMark = WatermarkConfig.getWatermarks().get(appSettings.getWatermarkIndex());
                ((CollageActivity) activity).collageView.showWatermark(appSettings.getWatermarkIndex() == 0 ? null : waterMark);
                RectF rect = new RectF(((CollageActivity) activity).collageView.getLeft(), ((CollageActivity) activity).collageView.getTop(), ((CollageActivity) activity).collageView.getRight(), ((CollageActivity) activity).collageView.getBottom());
                RectF positionRect = WatermarkUtil.getCollageWatermarkPosition(positionMode, positionRatio, waterMark, activity.getResources());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)watermarkIcon.getLayoutParams();
                params.leftMargin = (int)positionRect.left;
                params.topMargin = (int)positionRect.top;
                params.width = (int)positionRect.width();
                params.height = (int)positionRect.height();
                watermarkIcon.setVisibility(View.VISIBLE);
                if (appSettings.getWatermarkIndex() == 0) {
                    watermarkIcon.setAlpha(0);
                }
            }
        });
        watermarkList.setCurrentIndex(appSettings.getWatermarkIndex());
        watermarkList.setDownClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWatermarkList();
            }
        });
        watermarkList.setOnWaterSelectedListener(new WatermarkAdapter.OnWatermarkSelectedListener() {

            @Override
            public void onWatermarkSelected(Watermark newWatermark, int position) {
                // Position 0 clears the watermark and hides the icon through alpha; other
                // positions place the icon and apply the mark. The stored index is the chosen
                // watermark's position in the config list, and indexOf gives -1 when it is absent.
                if (position == 0) {
                    ((CollageActivity) activity).collageView.setWaterMark(null);
                    watermarkIcon.setAlpha(0);
                } else {
                    watermarkIcon.setAlpha(255);
                    applyWatermark(newWatermark);
                }
                appSettings.setWatermarkIndex(WatermarkConfig.getWatermarks().indexOf(newWatermark));
            }
        });
    }
    
    private void applyWatermark(Watermark mark) {
        CollageView collageView = ((CollageActivity) activity).collageView;
        // Uses the mode and ratio saved by the last layout callback; before that callback has run,
        // both are still 0.
        RectF rect = WatermarkUtil.getCollageWatermarkPosition(positionMode, positionRatio, mark, activity.getResources());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)watermarkIcon.getLayoutParams();
            params.leftMargin = (int) rect.left;
            params.topMargin = (int) rect.top;
            params.width = (int) rect.width();
            params.height = (int) rect.height();
            watermarkIcon.setLayoutParams(params);
            watermarkIcon.setVisibility(View.VISIBLE);
        collageView.setWaterMark(mark);
    }
    
    public void hideWatermarkList() {
    	// Only a visible list is hidden, using the shared pushOutAnim.
    	if (watermarkList != null && watermarkList.getVisibility() == View.VISIBLE) {
    		watermarkList.setVisibility(View.GONE);
    		watermarkList.startAnimation(pushOutAnim);
    	}
    }

    @Override
    public boolean isVideoMode() {
    	// When the watermark list is open, this hides it without animation and returns true
    	// instead of deferring to the base class.
    	if (watermarkList != null && watermarkList.getVisibility() == View.VISIBLE) {
    		Log.i("gchao", "null");
    		watermarkList.setVisibility(View.GONE);
    		return true;
    	}
        return super.isVideoMode();
    }
    
    protected Animation pushInAnim = null;
    protected Animation pushOutAnim = null;
}
