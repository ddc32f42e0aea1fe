/*
 * Provides the shared camera-screen controls that concrete view modes extend: the filter and
 * beauty panel, the brightness bar, a timed hint overlay and the share-to-unlock dialogs. The
 * constructor runs initViews, which inflates the side buttons and bottom list into layouts from
 * the base class, looks up the views, and installs the filter panel callback; that callback stores
 * selectedFilter and hands the choice to the abstract applyFilterSelection. showPanel switches
 * which panel is visible and records panelState, while filterClickListener toggles the panel and
 * swaps the bottom button sets. The unlock flow is spread over calls: showUnlockDialog sets
 * unlockType, a share calls saveUnlockState to set pendingUnlockAction, and onResumeMode applies
 * the unlock and resets both fields. One Handler posts the delayed hide tasks for the hint overlay
 * and the brightness bar.
 */
package com.melnetor.selfie.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.analytics.RandomCountTracker;
import com.melnetor.analytics.StatAliasJ;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.camera.CameraConfig;
import com.melnetor.selfie.camera.CameraEffectController;
import com.melnetor.selfie.camera.RotateImageView;
import com.melnetor.selfie.camera.display.BrightNessSeekBarWrap;
import com.melnetor.selfie.sticker.StickerController;
import com.melnetor.selfie.widget.BeautyView;
import com.melnetor.selfie.widget.CollageView;
import com.melnetor.stat.StatApi;
import com.melnetor.ui.CircleImageView;
import com.melnetor.ui.RotateImageTextView;
import com.melnetor.util.AppHelper;
import com.melnetor.util.Dimen;
import com.melnetor.util.ToastUtils;
import com.cydelor.advanceditor.editbase.base.AnimationListenerAdapter;
import com.cydelor.advanceditor.view.filter.FilterDisplayView;
import com.cydelor.advanceditor.view.filter.FilterSelectListener;
import com.cydelor.common.utils.Logger;
import com.cydelor.crypto.FileInputSource;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.share.module.social.FacebookShare;
import com.cydelor.share.module.social.TwitterShare;
import com.cydelor.share.sharetarget.InstalledAppChecker;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Base view mode delegate class.
 */
public abstract class BaseViewMode2 extends BaseViewMode {
	
	/**
	 * Looked up inside cameraFilterPanel by initFilterPanel and released on every onShow.
	 */
	protected FilterDisplayView filterDisplayView;
	public View cameraFilterPanel;
	public TopMoreListView topMoreListView;
	/**
	 * Receives each brightness value from the seek bar and supplies beauty values to
	 * fillStatParams, which skips it when it is null.
	 */
	protected CameraEffectController cameraParams;
	/**
	 * Optional; enableControls and disableControls skip it when it is null.
	 */
	protected ImageView filterBeautyButton;
	protected LinearLayout filterLayout;
	/**
	 * Last filter reported by the filter panel callback, stored before applyFilterSelection runs.
	 */
	protected Filter selectedFilter;
	protected boolean controlsDisabled;

	protected RelativeLayout bottomMenuLayout;
    protected BeautyView beautyView;
	protected StickerController stickerView;
	protected CircleImageView brightCenterButton;
	

    protected RotateImageView beautyButton;
    protected RotateImageView shuffleButton;
    
    protected LinearLayout sideLayout;
    protected FrameLayout progressLayout;
    protected RotateImageTextView addHintView;
    protected RecyclerView recyclerView;
    protected CollageView collageView;
    
    protected RotateImageView filterButton;
    protected ImageView imageView;
    protected LinearLayout bottomLayout;
    protected CollageItemAdapter adapter;

    protected Runnable hideProgressTask;
    protected Runnable hideBrightTask;
    
    
    protected Animation slideInAnim = null;
    protected Animation slideOutAnim = null;
    protected Animation slideInLongAnim = null;
    protected Animation slideOutLongAnim = null;
    
    /**
     * Last panelType passed to showPanel; 0 counts as idle in isIdleState, even when the requested
     * panel was already visible and nothing changed.
     */
    protected int panelState = 0;


    /**
     * Five drawables, indexed 0 to 4; the HD array below has the same length.
     */
    protected static final int[]	beautyLevelIcons = {
    	R.drawable.ic_beauty_level_0_selector,
    	R.drawable.ic_beauty_level_1_selector,
    	R.drawable.ic_beauty_level_2_selector,
    	R.drawable.ic_beauty_level_3_selector,
    	R.drawable.ic_beauty_level_4_selector,
    };

    protected static final int[]	beautyLevelHdIcons = {
    	R.drawable.ic_beauty_level_hd_0_selector,
    	R.drawable.ic_beauty_level_hd_1_selector,
    	R.drawable.ic_beauty_level_hd_2_selector,
    	R.drawable.ic_beauty_level_hd_3_selector,
    	R.drawable.ic_beauty_level_hd_4_selector,
    };
    protected int[]		currentBeautyIcons = beautyLevelIcons;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs
     * this object.
     */
    protected Handler uiHandler = new Handler();

    /**
     * When true, filterClickListener still toggles the panel but leaves the bottom button sets as
     * they are.
     */
    protected boolean keepPanelOpen = false;
    /**
     * Set to true by the panel callback when it reports a change; nothing in this class sets it
     * back to false.
     */
    public boolean filterChanged = false;


    private LinearLayout beautyLevelLayout;
    protected int defaultBeautyLevel = 2;
    private RelativeLayout brightLayout;
    protected BrightNessSeekBarWrap brightSeekBar = null;

    /// Random count tracker.
    private final RandomCountTracker randomCountTracker = new RandomCountTracker();

    /**
     * The filter callback null-checks this before showing or hiding it.
     */
    private TextView filterHintView = null;
	/**
	 * Set by updateFilterPanelSize and always a multiple of 4.
	 */
	protected int filterPanelHeight = 0;
	private Dialog shareUnlockDialog;
	private Dialog facebookConnectDialog;

	/**
	 * Becomes 1 once saveUnlockState records a share, and is cleared by onResumeMode or by
	 * dismissing the connecting dialog.
	 */
	protected int pendingUnlockAction = 0;
	/**
	 * Set by showUnlockDialog: 2 for the filter hint text and 1 for any other text;
	 * saveUnlockState and onResumeMode choose their action from it.
	 */
	protected int unlockType = 0;
	private int unlockFlag = 0;

	// ----------------------------------------------------
    // Constructor / Initializer
	// ----------------------------------------------------
	
	public BaseViewMode2(Activity activity) {
		// The base constructor has to run first because initViews reads rootView and the bottom
		// layouts. Because initViews runs from the constructor, any subclass override executes
		// before that subclass's own field initializers have run.
		super(activity);
		initViews();
	}

	/**
	 * Overridable hook. It must inflate before any lookups, because showBeautyControls and
	 * showFilterControls search these layouts for filter_layout and beauty_layout.
	 */
	protected void inflateSideButtons(Context context) {
		View.inflate(context, R.layout.view_mode_capture_left_btn, bottomLeftButtonLayout);
		View.inflate(context, R.layout.view_mode_capture_right_btn, bottomRightButtonLayout);
	}

	protected void inflateBottomList(Context context) {
		View.inflate(context, R.layout.view_mode_capture_bottom_list, bottomListLayout);
	}

	/**
	 * The order matters: inflation comes first, and initBeautyView must set beautyView before the
	 * beautyLevelLayout lookup and initFilterPanel, since both search inside it.
	 */
	protected void initViews() {
		inflateSideButtons(activity);
		inflateBottomList(activity);

        filterButton = rootView.findViewById(R.id.ctfilter);

        filterLayout = rootView.findViewById(R.id.filter_layout);
		filterLayout.setOnClickListener(filterClickListener);
        bottomMenuLayout = (RelativeLayout)bottomListLayout.findViewById(R.id.bottom_menu_rtl);
		initBeautyView();


		progressLayout = rootView.findViewById(R.id.progress_layout);
		addHintView = rootView.findViewById(R.id.add_hint_view);
		// A single Runnable instance is kept so that removeCallbacks in showHint can match and
		// cancel the pending hide.
		hideProgressTask = this::hideProgress;


        beautyLevelLayout = beautyView.findViewById(R.id.beauty_level_ll);
        
		initFilterPanel();
		
        brightLayout = rootView.findViewById(R.id.sb_changed_bright_rl);
        // The empty listener makes the bar area clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        brightLayout.setOnClickListener(BaseViewMode2::onBrightAreaClick);
        
        brightCenterButton = rootView.findViewById(R.id.civ_bright_center_btn);

		brightSeekBar = rootView.findViewById(R.id.sb_changed_bright);
        // Each change forwards the value to cameraParams and restarts the 2-second hide timer, so
        // the bar stays on screen while the user keeps dragging.
        brightSeekBar.setOnBrightNessChangedListener(new BrightNessSeekBarWrap.OnBrightNessChangedListener() {
            @Override
            public void onBrightNessChanged(float brightness) {
                cameraParams.setBrightness(brightness);
                scheduleBrightBarHide();
            }

            @Override
            public void onBrightNessTouchEnded() {
            }
        });

        hideBrightTask = this::fadeOutBrightBar;


        // Loaded once and shared; case 5 of showPanel attaches listeners to the two long
        // animations, and those listeners stay attached for later uses.
        slideInAnim = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.push_in);
        slideOutAnim = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.push_out);
        slideInLongAnim = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.push_in_long);
        slideOutLongAnim = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.push_out_long);

        // Raising the bottom buttons and then the brightness bar puts the brightness bar above
        // them.
        rootView.findViewById(R.id.bottom_btn_rl).bringToFront();
        brightLayout.bringToFront();

		updateFilterPanelSize();
	}

	/**
	 * The view is set to GONE at once, and a 500 ms alpha fade from 1 to 0 is attached and started
	 * on it; fadeOutBrightBar does the same for the brightness bar.
	 */
	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation);
		set.setFillEnabled(true);
		progressLayout.setAnimation(set);
		set.startNow();
	}

	private void fadeOutBrightBar() {
		brightLayout.setVisibility(View.GONE);
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation);
		set.setFillEnabled(true);
		brightLayout.setAnimation(set);
		set.startNow();
	}

	protected void initBeautyView() {
		beautyView = rootView.findViewById(R.id.beautyView);
	}

	public  void updateFilterPanelSize(){
		// Uses the 130 dp panel height when the screen is too short for 130 dp plus four thirds of
		// displayWidth. Otherwise the height is the view height minus that amount. Example: a view
		// height of 400 with displayWidth 30 gives 400 - 40 = 360, if 360 is at least 130 dp in
		// px.
		if (Dimen.dpToPx(130) + (double) AppConfig.getInstance().displayWidth * 4 / 3 > AppConfig.getInstance().getViewHeight(activity.getApplicationContext())) {
			filterPanelHeight = Dimen.dpToPx(130);
		}else {
			// The subtraction here uses integer math, so displayWidth * 4 / 3 is truncated before
			// it is subtracted. The test above uses double math, so the two can differ by a
			// fraction near the boundary.
			filterPanelHeight = (int) ((AppConfig.getInstance().getViewHeight(activity .getApplicationContext()) - AppConfig.getInstance().displayWidth * 4 / 3));
		}
		// Rounds down to a multiple of 4; for example 362 becomes 360, and 130 dp at 3 px per dp
		// (390) becomes 388.
		filterPanelHeight = filterPanelHeight / 4 * 4;
		// The same rounded height is published to AppConfig as imageSizeLevel.
		AppConfig.getInstance().imageSizeLevel=filterPanelHeight;

	}

	@Override
	public View getRootView() {
		return rootView;
	}

    public void releaseFilterCache() {
        randomCountTracker.flushRandomCount(activity.getApplicationContext());
    }
    
    
	/**
	 * Re-enables controls and applies a share that was recorded before the app returned. Both
	 * unlock fields are reset on every path, so a later resume cannot apply the same unlock twice.
	 */
	public void onResumeMode() {
		enableControls();

		Log.d("baseViewMode", "RESUME++");

		if (1 == pendingUnlockAction) {

			// unlockType values other than 1 and 2 apply nothing, but they are still cleared
			// below.
			switch (unlockType){
				case 1:
					AppHelper.setCollageUnlocked(activity, 1);
					break;
				case 2:
					AppHelper.setCollageUnlocked(activity, 2);
					break;
			}
			pendingUnlockAction = 0;
			unlockType = 0;

		} else {
			pendingUnlockAction = 0;
			unlockType = 0;
		}
		// Both dialogs are dismissed only after the pending unlock is handled. Dismissing the
		// connecting dialog runs onConnectDismissed, which then sees pendingUnlockAction already
		// at 0.
		if (null != shareUnlockDialog) {
			if (shareUnlockDialog.isShowing()) {
				shareUnlockDialog.dismiss();
			}
			shareUnlockDialog = null;
		}
		if (null != facebookConnectDialog) {
			if (facebookConnectDialog.isShowing()) {
				facebookConnectDialog.dismiss();
			}
			facebookConnectDialog = null;
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		if (null != shareUnlockDialog) {
			if (shareUnlockDialog.isShowing()) {
				shareUnlockDialog.dismiss();
			}
			shareUnlockDialog = null;
		}

		// Unlike the dialogs, this release is not guarded by a null check, so initFilterPanel must
		// have run before onShow.
		filterDisplayView.release();

		if (null != facebookConnectDialog) {
			if (facebookConnectDialog.isShowing()) {
				facebookConnectDialog.dismiss();
			}
			facebookConnectDialog = null;
		}
	}

	// --------------------------------------------------------------------
    // Utiles
    // --------------------------------------------------------------------
    
    private final IdentityHashMap<Filter, Float> filterValues = new IdentityHashMap<>();
	/**
	 * The map is keyed by object identity, so two distinct Filter instances keep separate values
	 * even if they compare equal. Filters never stored return defaultValue.
	 */
	protected final float getFilterValue(Filter filter, float defaultValue) {
    	Float val = filterValues.get(filter);
    	return val == null ? defaultValue : val.floatValue();
    }
	protected final void setFilterValue(Filter filter, float value) {
    	filterValues.put(filter, value);
    }
	
	// --------------------------------------------------------------------
    // Filters
    // --------------------------------------------------------------------
	
	public void initFilterPanel() {

		// Depends on beautyView having been set, because the panel is looked up inside it.
		cameraFilterPanel = beautyView.findViewById(R.id.camera_filter_panel);
		filterDisplayView = cameraFilterPanel.findViewById(R.id.fdv);

		//clearAnimator
		View tmpView = filterDisplayView.findViewById(R.id.rv_group);
		// Clearing the item animator turns off change animations on the group list. The instanceof
		// check also skips the step when the id is absent and findViewById returns null.
		if(tmpView instanceof RecyclerView){
			((RecyclerView) tmpView).setItemAnimator(null);
			Logger.debug("CaptureBaseViewMode", "Filter recyclerview item animator clear!");
		}

		View tmpViewItem = filterDisplayView.findViewById(R.id.rv_item);
		if(tmpViewItem instanceof RecyclerView){
			((RecyclerView) tmpViewItem).setItemAnimator(null);
			Logger.debug("CaptureBaseViewMode", "Filter recyclerview item animator clear!");
		}

		// When changed is true, filterChanged is set. Otherwise the hint is shown for non-VIP
		// users and hidden for VIP users. In both cases the filter is stored, applied with isStore
		// true, and logged with its English name, and the event name depends on whether the host
		// is a CameraActivity.
		filterDisplayView.setMViewCallback(new FilterSelectListener() {
			@Override
			public void onFilterSelected(Filter filter ,String filterPackName, boolean changed) {
				if(changed){
					filterChanged=changed;
				}else {
					boolean show = !AppConfig.getInstance().isVip();
					if(show){
						if(filterHintView !=null){
							filterHintView.setVisibility(View.VISIBLE);
						}
					}else{
						if(filterHintView !=null){
							filterHintView.setVisibility(View.GONE);
						}
					}
				}
				selectedFilter=filter;
				applyFilterSelection(filter,filterPackName,true);
				HashMap<String, String> Map = new HashMap<>();
				String filterName = filter.getEnglishName();
				Map.put("filter_name", filterName);
				StatApi.onEvent(appSettings.appContext, "camera_select_filter", Map);
				if (activity instanceof CameraActivity) {
					StatAliasJ.onEventWithParam(activity, "camerapage_option_click",
							"filter", filterName);
				} else {
					StatAliasJ.onEventWithParam(activity, "preeditpage_option_click",
							"filter", filterName);
				}
			}
		});
	}

	/**
	 * Used for programmatic selection: it passes an empty pack name and isStore false, and skips
	 * the stats and hint handling that the panel callback performs.
	 */
	protected void applyFilter(Filter filter) {
		applyFilterSelection(filter, "", false);
	}


    protected abstract void applyFilterSelection(final Filter filter, String filterPackName, final boolean isStore);

	public void toggleBrightBar() {
		if (brightLayout.getVisibility() != View.VISIBLE) {
			brightLayout.setVisibility(View.VISIBLE);
			scheduleBrightBarHide();
		} else {
			hideBrightBar();
		}
	}

	/**
	 * Cancels the pending fade so it cannot run later. When the bar is not visible, the method
	 * does nothing.
	 */
	public void hideBrightBar() {
		if (brightLayout.getVisibility() == View.VISIBLE) {
			uiHandler.removeCallbacks(hideBrightTask);
			brightLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Removing before posting means only the latest call counts, so the bar hides 2000 ms after
	 * the most recent change.
	 */
	private void scheduleBrightBarHide() {
		uiHandler.removeCallbacks(hideBrightTask);
		uiHandler.postDelayed(hideBrightTask, 2000);
	}
    
	public void setPreviewBitmap( Bitmap bitmap ) {
		imageView.setImageBitmap(bitmap);
	}
	
    // --------------------------------------------------------------------
    // Panels/Controls
    // --------------------------------------------------------------------
	
	protected void hidePanels() {
        // Only beautyView is hidden here; the collage view and the watermark list keep their
        // visibility.
        beautyView.setVisibility(View.GONE);

        filterLayout.setSelected(false);
	}
    
	protected boolean isIdleState() {
        return panelState == 0;
    }
	
    /**
     * For cases 1 to 5, a target that is already visible breaks out with no change, but panelState
     * is still updated below. Cases 0 and 6 both just hide, and any other value changes no views
     * but is still recorded.
     */
    public void showPanel(int panelType) {

        switch (panelType) {
        
        case 0:
            hidePanels();
            break;
            
        case 1:
            if (isViewVisible(beautyLevelLayout)) {
                break;
            }
            hidePanels();
            beautyLevelLayout.setVisibility(View.VISIBLE);
            beautyLevelLayout.startAnimation(slideInAnim);
            break;
            
        case 2:
			if (isViewVisible(beautyView)) {
				break;
			}
			hidePanels();
			beautyView.setVisibility(View.VISIBLE);
			beautyView.startAnimation(slideInAnim);
            break;

        case 3:
        	if (isViewVisible(collageView)) {
        		break;
        	}
    		hidePanels();
    		collageView.setVisibility(View.VISIBLE);
    		collageView.startAnimation(slideInAnim);
        	break;
        	
        case 4:
        	if (isViewVisible(watermarkList)) {
        		break;
        	}
    		hidePanels();
    		watermarkList.setVisibility(View.VISIBLE);
    		watermarkList.startAnimation(slideInAnim);
    		watermarkList.bringToFront();
        	break;
        	
        case 5:
        	if (isViewVisible(watermarkList)) {
        		break;
        	}
        	// After the long slide-in ends, the thread waits 300 ms before the slide-out starts;
        	// the slide-out listener then sets the list to GONE when it finishes.
        	slideInLongAnim.setAnimationListener(new AnimationListenerAdapter() {
				@Override
				public void onAnimationEnd(Animation animation) {
					SystemClock.sleep(300);
					watermarkList.startAnimation(slideOutLongAnim);
					hidePanels();
				}});
        	slideOutLongAnim.setAnimationListener(new AnimationListenerAdapter() {
				@Override
				public void onAnimationEnd(Animation animation) {
					watermarkList.setVisibility(View.GONE);
				}});
    		hidePanels();
    		watermarkList.setVisibility(View.VISIBLE);
    		watermarkList.startAnimation(slideInLongAnim);
    		watermarkList.bringToFront();
        	break;

        case 6:
            hidePanels();
            break;
        }
        
        panelState = panelType;
    }

    /**
     * Also clears controlsDisabled, the flag that disableControls sets.
     */
    public void enableControls() {
        controlsDisabled = false;
        filterLayout.setEnabled(true);
        takeButton.setEnabled(true);
        
        if (null != filterBeautyButton) {
        	filterBeautyButton.setEnabled(true);
        }
    }

    public void disableControls() {
        controlsDisabled = true;
        filterLayout.setEnabled(false);
        takeButton.setEnabled(false);
        
        if (null != filterBeautyButton) {
        	filterBeautyButton.setEnabled(false);
        }
    }
    
    /**
     * Shows the overlay with a 500 ms fade from 0.1 to 1 alpha and schedules hideProgressTask 1000
     * ms later. Calling it again restarts that timer.
     */
    protected void showHint(String title, int unSelectRes) {
        addHintView.setTextSizeAndTxt(unSelectRes, title);
        addHintView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        addHintView.setLightIconVisible(false);

    	Animation animation = new AlphaAnimation(0.1f, 1.0f);
    	animation.setDuration(500);
    	AnimationSet set = new AnimationSet(true);
    	set.addAnimation(animation);
    	set.setFillEnabled(true);
    	progressLayout.setAnimation(set);
    	set.startNow();
    	
        uiHandler.removeCallbacks(hideProgressTask);
        uiHandler.postDelayed(hideProgressTask, 1000);
    }
    
    public boolean isPanelShowing() {
        // watermarkList is null-checked while beautyView is not, so this relies on initViews
        // having set beautyView.
        return 
        	((watermarkList != null && watermarkList.getVisibility() == View.VISIBLE) ||
        	(beautyView.getVisibility() == View.VISIBLE));
    }

    public void resetPanel() {
        showPanel(0);
    }
    
    public void showFilterPanel() {
        showPanel(2);
        // Marks filterLayout as selected after showPanel, because hidePanels inside showPanel
        // deselects it.
        filterLayout.setSelected(true);
    }

	public void onCaptureReady() {
	}

    
    // --------------------------------------------------------------------
    // Events
    // --------------------------------------------------------------------
    
    static private void onBrightAreaClick(View v) {
        // Do nothing
    }

    /**
     * Only clicks on filter_layout trigger an action. If beautyView is open, the click closes it
     * and restores the filter buttons; otherwise it opens the panel and switches to the beauty
     * button set.
     */
    protected final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	int id = v.getId();
			String stat = null;

            if (id == R.id.filter_layout) {
				if (isViewVisible(beautyView)) {
					showPanel(0);
					if (!keepPanelOpen) {
						showFilterControls();
					}
				} else {
					showPanel(2);
					filterLayout.setSelected(true);
					// The strength bar is only updated when the host activity is a CameraActivity.
					if (activity instanceof CameraActivity && ((CameraActivity)activity).filterStrengthBar != null) {
						if (filterDisplayView.isCurrentGroupSelectable()) {
							((CameraActivity) activity).filterStrengthBar.setBarVisibility(View.VISIBLE);
						}else{
							((CameraActivity) activity).filterStrengthBar.setBarVisibility(View.GONE);
						}
					}
					if (!keepPanelOpen) {
						showBeautyControls();
					}
                }
				if (activity instanceof CameraActivity) {
					StatAliasJ.onEventWithParam(activity, "camerapage_option_click",
							"option", "filter");
				}
				stat = "camera_click_filter";
			}

            // stat stays null for any other view id, so only filter clicks send this event.
            if (null != stat) {
                StatApi.onEvent(appSettings.appContext, stat);
            }


			if(v.getId() != R.id.ctshuffle){
				randomCountTracker.flushRandomCount(activity.getApplicationContext());
			}
        }
    };
    
    /**
     * Shows only the back button on the left and hides every right-side button and the new-flag
     * badge. Nothing happens if either layout is null.
     */
    protected void showBeautyControls() {
    	if ((null != bottomLeftButtonLayout) && 
    		(null != bottomRightButtonLayout)) {
    		
    		bottomLeftButtonLayout.findViewById(R.id.beauty_back).setVisibility(View.VISIBLE);
			bottomLeftButtonLayout.findViewById(R.id.sticker_layout).setVisibility(View.GONE);
    		bottomRightButtonLayout.findViewById(R.id.ll_beauty_reset).setVisibility(View.GONE);
    		bottomRightButtonLayout.findViewById(R.id.filter_layout).setVisibility(View.GONE);
    		bottomRightButtonLayout.findViewById(R.id.beauty_layout).setVisibility(View.GONE);
			bottomRightButtonLayout.findViewById(R.id.beauty_new_flag_view).setVisibility(View.GONE);
		}
    }
    
    /**
     * Restores the sticker, filter and beauty buttons with none of them selected. The new-flag
     * badge is shown only when CameraConfig reports that the beauty flag is not set.
     */
    protected void showFilterControls() {
    	if ((null != bottomLeftButtonLayout) && 
        	(null != bottomRightButtonLayout)) {
    		
    		bottomLeftButtonLayout.findViewById(R.id.beauty_back).setVisibility(View.GONE);
			bottomLeftButtonLayout.findViewById(R.id.sticker_layout).setVisibility(View.VISIBLE);
			View filterv= bottomRightButtonLayout.findViewById(R.id.filter_layout);
			filterv.setVisibility(View.VISIBLE);
			filterv.setSelected(false);
			View beautyv = bottomRightButtonLayout.findViewById(R.id.beauty_layout);
    		beautyv.setVisibility(View.VISIBLE);
			beautyv.setSelected(false);
			if(!CameraConfig.getInstance(activity).isBeautyNewFlag()){
				bottomRightButtonLayout.findViewById(R.id.beauty_new_flag_view).setVisibility(View.VISIBLE);
			}
        }
    }

	/**
	 * 填充参数
	 */
	protected final void fillStatParams(HashMap<String, String> Map) {
		if (null != cameraParams) {
			// Copies the beauty values into the caller's map, and they overwrite any keys it
			// already holds. Nothing is added when cameraParams is null.
			Map.putAll(cameraParams.getBeautyValues());
		}
	}

	@Override
	public boolean isVideoMode() {
		// When a panel is visible, this closes it and returns true without asking the base class.
		if (isPanelShowing()) {
			showFilterControls();
			resetPanel();
			return true;
		}
		return super.isVideoMode();
	}



	public void setShutterEnabled(boolean b) {
		takeButton.setEnabled(b);
	}

	/**
	 * Wraps around to the start; with lastIndex 4, an index of 4 gives 0 and an index of 2 gives
	 * 3.
	 */
	protected int nextIndex(int index, int lastIndex) {
		return index == lastIndex ? 0 : index + 1;
	}

	protected void showUnlockDialog(Activity activity,final int str,int filterShareUnlock) {

	    // The value is only stored here.
	    unlockFlag = filterShareUnlock;

		// Any earlier dialog is dismissed and replaced, and the pending unlock is cleared before
		// the new dialog is built.
		if (null != shareUnlockDialog) {
			if (shareUnlockDialog.isShowing()) {
				shareUnlockDialog.dismiss();
			}
			shareUnlockDialog = null;
		}

		pendingUnlockAction = 0;
		shareUnlockDialog = new Dialog(activity, R.style.Theme_dialog);
		shareUnlockDialog.setContentView(R.layout.dialog_share_app_unlock_collage);
		//close button
		shareUnlockDialog.findViewById(R.id.dialog_unlock_close).setOnClickListener(v -> {
			shareUnlockDialog.dismiss();
		});
		//set text
		TextView textView = shareUnlockDialog.findViewById(R.id.dialog_text_share_to_unlock_hint);
		if (null != textView) {
			textView.setText(str);
		}

		//set image
		if (str == R.string.share_to_unlock_filter_hint) {
			ImageView imageView = shareUnlockDialog.findViewById(R.id.share_unlock_main_image);
			imageView.setImageResource(R.drawable.share_unlock_common);
			unlockType = 2;
		} else{
			unlockType = 1;
		}

		//facebook
		shareUnlockDialog.findViewById(R.id.dialog_btn_facebook_ll).setOnClickListener(v -> shareFacebook(activity,str, v));

		//twitter
		shareUnlockDialog.findViewById(R.id.dialog_btn_twitter_ll).setOnClickListener(v -> shareTwitter(activity,str,v));

		shareUnlockDialog.show();
	}

	/**
	 * When the checker returns true, this shows the connecting dialog, starts the share, logs an
	 * event, records the unlock and closes the share dialog. Text resources other than the two
	 * hints log with an empty map, and when the checker returns false, a toast is shown instead.
	 */
	private void shareFacebook(Activity activity, final int str, View v) {
		//facebook
		if (InstalledAppChecker.isInstalled(activity)) {
			showFacebookConnecting();
			FacebookShare.share(activity);
			HashMap<String, String> Map = new HashMap<>();
			if (str == R.string.share_to_unlock_collage_hint) {
				Map.put("event_name", "share on facebook");
			} else if(str == R.string.share_to_unlock_filter_hint){
				Map.put("event_name", "share on facebook to unlock filter");
			}
			StatApi.onEvent(appSettings.appContext, "share_to_unlock_collage",
					Map);
			saveUnlockState();
			shareUnlockDialog.dismiss();
		} else {
			ToastUtils.showShortRes(activity, R.string.common_network_error);
		}
	}

	/**
	 * The unlock is recorded only when authorize returns true; if it returns false, nothing is
	 * logged or saved and the dialog stays open.
	 */
	private void shareTwitter(Activity activity, final int str, View v) {
		if (InstalledAppChecker.isInstalled(activity)) {

			if (TwitterShare.getInstance().authorize(this.activity)) {

                HashMap<String, String> Map = new HashMap<>();
                if (str == R.string.share_to_unlock_collage_hint) {
                    Map.put("event_name", "share on twitter");
                } else if(str == R.string.share_to_unlock_filter_hint){
                    Map.put("event_name", "share on twitter to unlock filter");
                }
                StatApi.onEvent(appSettings.appContext, "share_to_unlock_collage",
                        Map);
                saveUnlockState();
                shareUnlockDialog.dismiss();
			}
		}else{
			ToastUtils.showShortRes(activity, R.string.common_network_error);
		}
	}

	/**
	 * Replaces any existing connecting dialog. Its dismiss listener clears a pending unlock, so
	 * only a resume that happens while it is still open applies the share.
	 */
	private void showFacebookConnecting() {
		if (null != facebookConnectDialog) {
			if (facebookConnectDialog.isShowing()) {
				facebookConnectDialog.dismiss();
			}
			facebookConnectDialog = null;
		}
		facebookConnectDialog = new Dialog(activity, R.style.Theme_dialog);
		facebookConnectDialog.setContentView(R.layout.dialog_facebook_connecting);
		facebookConnectDialog.setOnDismissListener(dialog -> onConnectDismissed(dialog));
		facebookConnectDialog.show();
	}

	/**
	 * Only the value 1 is reset; any other value is left as it is.
	 */
	private void onConnectDismissed(DialogInterface dialog) {
		if (1 == pendingUnlockAction) {
			pendingUnlockAction = 0;
		}
	}

	/**
	 * Sets pendingUnlockAction before writing the preference for the current unlockType. A type
	 * other than 1 or 2 writes nothing and sets the flag back to 0. The write uses apply(), which
	 * does not wait for the data to reach disk.
	 */
	private void saveUnlockState() {
		pendingUnlockAction = 1;
		SharedPreferences settings = activity.getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE);
		switch (unlockType){
			case 1:
				settings.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
				break;
			case 2:
				settings.edit().putBoolean("filterShareToUnlock", true).apply();
				break;
			default:
				pendingUnlockAction = 0;
		}
	}
}
