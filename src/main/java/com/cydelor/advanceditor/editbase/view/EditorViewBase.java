/*
 * Builds the editor screen as a RelativeLayout: a ScaledDisplayView that renders the EditEngine,
 * top and bottom tool panels, an overlay, a hint text and a filter seek bar, all found by id after
 * inflateLayout. The engine comes from createEngine in the (Context, EditManager, int) constructor
 * and is handed to the display view in initViews; the XML constructor leaves it null, so
 * engine-dependent actions return early. Panels slide in and out over 300 ms, a compare button
 * toggles the engine's preview of the original, and confirm or back report through actionListener.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.R;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.IntEventListener;
import com.cydelor.advanceditor.editbase.base.ResourceOperator;
import com.cydelor.advanceditor.editbase.engine.DefaultEditEngine;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.editbase.util.Predicate;

import java.util.List;

public class EditorViewBase extends RelativeLayout {
    protected ScaledDisplayView displayView = null;
    protected FrameLayout topPanel = null;
    protected FrameLayout bottomPanel = null;
    protected RelativeLayout overlayPanel = null;
    protected EditEngine engine = null;
    protected EditConfig editorSession = null;
    protected View originalButton = null;
    protected View originalLabel = null;
    protected boolean ready = false;
    /**
     * Zero when built from XML; onBackPressed detaches the engine only when this is non-zero.
     */
    protected int editMode = 0;
    protected Thread workThread = null;
    protected Context context;

    public IntEventListener actionListener;
    protected ResourceOperator resourceListener;

    /**
     * Time in ms of the previous isDoubleClick call, whether or not that call counted as a double
     * click.
     */
    protected long lastClickTime;

    protected Predicate<EditorViewBase> vipExtra;

    public TextView barText;
    protected ImageView previousView;
    protected ImageView nextView;

    public RelativeLayout filterSeekLayout;
    public SeekBar filterSeekBar;

    Animation pushOutAnimation;
    
    /**
     * Set on both tool panels so they are clickable and consume taps on their empty areas instead
     * of letting them reach views behind.
     */
    private OnClickListener emptyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };
    
    /**
     * Used by showPanels: makes both panels visible when the overlay fade-in starts.
     */
    private Animation.AnimationListener panelAnimListener = new com.cydelor.advanceditor.editbase.base.AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (topPanel != null) {
                topPanel.setVisibility(View.VISIBLE);
            }
            if (bottomPanel != null) {
                bottomPanel.setVisibility(View.VISIBLE);
            }
        }
    };
    
    protected void onLoad() {
    }
    
    
    private boolean backVisible = true;

    public EditorViewBase(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
        initViews();
    }

    /**
     * The engine is created before initViews because initViews passes it to the display view.
     * Because createEngine runs inside this constructor, an override runs before the subclass's
     * own field initializers.
     */
    public EditorViewBase(Context context, EditManager service, int editMode) {
        super(context);
        this.editMode = editMode;
        this.context = context;
        this.engine = createEngine(service);
        initViews();
    }

    /**
     * Runs 100 ms later and reads the panel heights at that point, so layout must be done by then.
     * The top panel slides down from one height above and the bottom up from one height below,
     * while the overlay fades from 0 to 1. initMatrix gets the top height minus the bottom height,
     * e.g. 120 − 300 = −180.
     */
    public void showPanels() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation topTrans = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                topTrans.setDuration(300);
                topPanel.startAnimation(topTrans);
                Animation bottomTrans = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                bottomTrans.setDuration(300);
                bottomPanel.startAnimation(bottomTrans);
                displayView.initMatrix(0, topPanel.getHeight() - bottomPanel.getHeight());
                Animation alphaAni = new AlphaAnimation(0, 1);
                alphaAni.setDuration(300);
                overlayPanel.startAnimation(alphaAni);
                if (panelAnimListener != null) {
                    alphaAni.setAnimationListener(panelAnimListener);
                }
            }
        }, 100);
    }
    
    /**
     * The push-out animation is loaded once and reused; its end handler sets the text GONE.
     */
    public void hideBarText() {
        if (null == pushOutAnimation) {
            pushOutAnimation = AnimationUtils.loadAnimation(context, R.anim.adedit_push_out);

            pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    barText.setVisibility(View.GONE);
                }
            });
        }
        
        barText.startAnimation(pushOutAnimation);
    }

    /**
     * After 500 ms, animates only if the text is still visible.
     */
    public void hideBarTextDelayed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (barText.getVisibility() == View.VISIBLE) {
                    hideBarText();
                }
            }
        }, 500);
    }

    /**
     * Mirrors showPanels: panels slide off by their own heights, the overlay fades to 0 and the
     * display matrix animates back to identity. The callback receives the overlay animation's
     * events, so its end marks the end of the hide.
     */
    public void hidePanels(final Animation.AnimationListener callback) {
        post(new Runnable() {
            @Override
            public void run() {
                Animation topTrans = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                topTrans.setDuration(300);
                topPanel.startAnimation(topTrans);
                Animation bottomTrans = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                bottomTrans.setDuration(300);
                bottomPanel.startAnimation(bottomTrans);
                displayView.resetToIdentity();
                Animation alphaAni = new AlphaAnimation(1, 0);
                alphaAni.setDuration(300);
                overlayPanel.startAnimation(alphaAni);
                if (callback != null) {
                    alphaAni.setAnimationListener(callback);
                }
            }
        });
        
    }
    
    protected EditEngine createEngine(EditManager service) {
        return new DefaultEditEngine(service);
    }

    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_editor_view_base, this);
    }

    /**
     * The layout must be inflated before any findViewById; displayView.setEngine receives whatever
     * engine the constructor set, null for the XML constructor.
     */
    private void initViews() {
        inflateLayout();

        setBackgroundColor(Color.parseColor("#f5f5f5"));

        displayView = this.findViewById(R.id.editor_display_view);
        displayView.setEngine(engine);
        topPanel = this.findViewById(R.id.editor_panel_top);
        topPanel.setOnClickListener(emptyClickListener);
        bottomPanel = this.findViewById(R.id.editor_panel_bottom);
        bottomPanel.setOnClickListener(emptyClickListener);
        overlayPanel = this.findViewById(R.id.editor_panel_overlay);

        filterSeekLayout = this.findViewById(R.id.editor_filter_seek_rl);
        filterSeekBar = this.findViewById(R.id.editor_filter_seek);

        barText = this.findViewById(R.id.editor_bar_txt);
        barText.setShadowLayer(3.0f, 0.0f, 1.0f, Color.parseColor("#FFFFFFFF"));


        editorSession = EditConfig.getInstance();

        previousView = this.findViewById(R.id.base_previous_iv);
        nextView = this.findViewById(R.id.base_next_iv);

        originalButton = this.findViewById(R.id.editor_button_ba);
        originalLabel = this.findViewById(R.id.editor_label_ba);
        // Press-and-hold compare: down shows the original, up or cancel returns to the edit.
        // Returning true keeps the rest of the gesture coming to this listener after ACTION_DOWN.
        originalButton.setOnTouchListener(new OnTouchListener() {
            private boolean pressed = false;
            private long lastDownTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    EditEventTracker.reportEvent(context, "btnDuiBi");
                    setOriginal(true);
                    lastDownTime = System.currentTimeMillis();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    setOriginal(false);
                    pressed = false;
                    EditEventTracker.reportEvent(context, "edit_compare_click");
                    break;
                }
                default:
                    break;
                }
                return true;
            }
        });
    }
    
    /**
     * The bottom panel height and the display's bottom margin both become the bottom bar height.
     * The panel's first child is split into rows: row 0 gets bottom minus top height and row 1 the
     * top height, e.g. 300 and 120 give 180 and 120. If the child layout has another shape, the
     * catch skips the split.
     */
    protected void adjustPanelHeights() {
        bottomPanel.getLayoutParams().height = 
                EditConfig.getInstance().getBottomBarHeight();
        ((RelativeLayout.LayoutParams)displayView.getLayoutParams()).bottomMargin = 
                EditConfig.getInstance().getBottomBarHeight();

        try {
            ViewGroup container = (ViewGroup) bottomPanel.getChildAt(0);
            container.getChildAt(0).getLayoutParams().height = EditConfig.getInstance().getBottomBarHeight()
                    - EditConfig.getInstance().getTopBarHeight();
            container.getChildAt(1).getLayoutParams().height = EditConfig.getInstance().getTopBarHeight();
        } catch (Exception ignored) {

        }
    }
    
    /**
     * onStart runs first, and the dirty flag is read before the snapshot replaces the engine's
     * image. When there were changes, the edit bitmap is pushed to the session history; if that
     * push throws, the listener is not notified.
     */
    protected void confirm() {
        onStart();
        boolean bDirty = hasPendingChanges();
        EditEngine engine = this.engine;
        if (engine == null) {
            return;
        }
        engine.updateImage(engine.createSnapshot());
        if (bDirty) {
            try {
                engine.getSession().getHistory().push(engine.getEditBitmap().getBitmap());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            
        }
        this.handleConfirm(0);
    }
    
    /**
     * While bOriginal is true the button shows its pressed drawable, the label appears and the
     * overlay hides; the engine's preview mode follows before the redraw. Does nothing without an
     * engine.
     */
    protected void setOriginal(boolean bOriginal) {
        if (engine == null) {
            return;
        }
        originalButton.setVisibility(VISIBLE);
        if (bOriginal) {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            originalLabel.setVisibility(VISIBLE);
            overlayPanel.setVisibility(INVISIBLE);
        } else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            originalLabel.setVisibility(GONE);
            overlayPanel.setVisibility(VISIBLE);
        }
        engine.setPreviewMode(bOriginal);
        displayView.invalidate();
    }
    
    public boolean hasPendingChanges() {
        EditEngine engine = this.engine;
        if (engine != null) {
            return engine.isTouchable();
        }
        return false;
    }
    
    /**
     * Both display classes leave onAttach empty, so this does nothing unless a subclass overrides
     * it.
     */
    public void pauseDisplay(){
        displayView.onAttach();
    }
    
    public void resumeDisplay(){
        displayView.refresh();
    }
    
    public void refreshDisplay(){
        displayView.invalidate();
    }

    protected boolean hasLoadedImage(){
        return engine != null && engine.getEditBitmap() != null && engine.getEditBitmap().getBitmap() != null;
    }

    public void setBackVisible(boolean backVisible) {
        this.backVisible = backVisible;
    }

    /**
     * The display view gets the first claim, consuming the press while animating or zoomed.
     * Otherwise a non-zero edit mode invalidates and detaches the engine, handleConfirm(0) is
     * reported, and backVisible is returned: true unless setBackVisible(false) was called.
     */
    public boolean onBackPressed() {
        if (displayView.canHandleBack()) {
            return true;
        } else if (engine != null && editMode != 0) {
            engine.invalidate();
            engine.onDetach();
        }
        this.handleConfirm(0);
        return backVisible;
    }
    
    public void onDestroy(){
    }

    public void onPause() {
    }

    public void onResume() {
    }
    
    protected void onPrepare(){
    }

    public void onStart() {
        
    }
    
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        return null;
    }
    
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Showing also starts the push-out animation at once, so the text is visible only while that
     * animation plays.
     */
    public void setBarTextVisible(boolean visible) {
        if (barText == null){
            return;
        }
        if (visible) {
            barText.setVisibility(View.VISIBLE);
            hideBarText();
        } else {
            barText.setVisibility(View.GONE);
        }
    }
    
    public void setTitle(int resId){
    }

    public EditEngine getEngine() {
        return engine;
    }

    public int getEditMode() {
        return editMode;
    }

    public Thread getWorkThread() {
        return workThread;
    }

    private Uri uri;

    public void setResourceListener(ResourceOperator resourceListener) {
        this.resourceListener = resourceListener;
    }

    public void setOnActionListener(IntEventListener listener){
        this.actionListener = listener;
    }

    /**
     * Confirm and cancel reach the listener as onStart(mode) and onPause(what); with no listener
     * both do nothing.
     */
    protected void handleConfirm(int mode) {
        if (actionListener != null) {
            LogUtil.logError("OnEditActionListener", "handleConfirm, mode : " + mode);
            actionListener.onStart(mode);
        }
    }

    protected void handleCancel(int what) {
        if (actionListener != null) {
            LogUtil.logError("OnEditActionListener", "handleCancel, what : " + what);
            actionListener.onPause(what);
        }
    }
    
    /**
     * Every call stores the current time, so for taps at 0, 200 and 400 ms the second and third
     * both return true.
     */
    protected boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        // 如果当前时间和上一次点击的时间间隔小于0.3秒
        if (currentTime - lastClickTime < 300) {
            lastClickTime = currentTime;
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public void setVipExtra(Predicate<EditorViewBase> extra) {
        vipExtra = extra;
    }
}
