/*
 * Abstract beauty editor view with two modes. Auto mode is driven by a 0–100 seek bar, and manual
 * mode is handed to a ManualPanel that each subclass builds. Construction inflates the layouts,
 * wires the auto and manual tabs and the seek bar, builds the panel if an image is already loaded,
 * applies the face feature once faces are ready, then enters auto mode. In auto mode the slider
 * writes the intensity into featureInfo, and releasing it reapplies the feature to the cached
 * bitmap. In manual mode, confirm fetches the panel's bitmap asynchronously and then commits or
 * cancels; the mode field picks which path confirm and setOriginal take.
 */
package com.cydelor.beautyedit.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.b.AlterDialogHelper;
import com.cydelor.advanceditor.editbase.base.BooleanCallback;
import com.cydelor.advanceditor.editbase.base.ResourceOperator;
import com.cydelor.advanceditor.editbase.base.ValueCallback;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.manual.ManualPanel;
import com.cydelor.mediabridgelib.util.CommonUtil;

public abstract class ProBeautyEditorViewBaseModeChange extends BeautyEditorViewBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    protected SeekBar seekBar       = null;
    protected Bitmap bitmap         = null;
    protected FeatureInfo featureInfo = null;
    protected String progressText   = "";
    protected ManualPanel manualEditor = null;
    protected TextView autoTab      = null;
    protected TextView manualTab    = null;
    protected ImageView payHint     = null;
    /**
     * Set from the resource operator, queried with editMode and argument 2; a null operator leaves
     * it false.
     */
    protected boolean   resourceEnabled = false;
    // 1 = auto mode, 2 = manual mode
    protected int mode              = 1;
    
    public ProBeautyEditorViewBaseModeChange(Context context, AttributeSet attrs)    
    { 
        super(context, attrs); 
        // Both constructors end here, so the subclass's bindViews and createManualEditor run
        // before the subclass constructor body has run; they cannot rely on subclass fields
        // assigned there.
        initView();
    }
    
    public ProBeautyEditorViewBaseModeChange(Context context, EditManager engine, int mode)    
    { 
        super(context, engine, mode); 
        initView();
    }
    
    @Override
    protected void inflateLayout()
    { inflate(getContext(), R.layout.adedit_editor_view_base_beauty_pro, this); }
    
    protected void inflateBottomPanel()
    { inflate(getContext(), R.layout.adedit_editor_panel_modechange_bottom, bottomPanel); }
    
    private void initView()
    {
        // Inflated first so the tab, hint and seek bar lookups below can find their views.
        inflateBottomPanel();
        adjustPanelHeights();
        payHint = findViewById(R.id.iv_pay_hint);
        payHint.setVisibility(View.GONE);
        autoTab = findViewById(R.id.tv_auto);
        autoTab.setOnClickListener(this);
        manualTab = findViewById(R.id.tv_manual);
        manualTab.setOnClickListener(this);
        bindViews();
        
        seekBar = (SeekBar)findViewById(R.id.editor_trim_seek);
        if (CommonUtil.isRtlLayout()) seekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        seekBar.setMinimumHeight(10);
        // The listener is already attached, so moving from the default 0 to 50 reaches
        // onProgressChanged, which sets progressText to "50" and shows the bar label.
        seekBar.setProgress(50);
        
        onPrepare();
        
        // Initialize manual mode editor
        if (hasLoadedImage())
        {
            // Built here only when an image is already loaded; otherwise applyFaceBeauty creates
            // it the first time it runs.
            manualEditor = createManualEditor(faceEngine.getImageHolder().getBitmap());
            manualEditor.setActivity(faceEngine.getEditInfo().getActivity());
        }
        if (isFaceReady())
        {
            applyFaceBeauty();
        }
        // Starts in auto mode; if the panel already reports ready, setMode shows the confirm
        // dialog instead of switching directly.
        setMode(1);
    }
    
    protected abstract ManualPanel createManualEditor(Bitmap targetBitmap);
    protected abstract void bindViews();
    
    @Override
    protected void onLoad() 
    { 
    }
    
    protected void setManualTxt(int resId)
    {
        if (manualTab != null) manualTab.setText(resId);
    }
    
    @Override
    public void setResourceListener(ResourceOperator operator)
    {
        super.setResourceListener(operator);
        resourceEnabled = (operator != null) && operator.isResourceAvailable(editMode, 2);
        if (payHint != null) payHint.setVisibility(View.GONE);
    }
    
    @Override
    protected void adjustPanelHeights()
    {
        super.adjustPanelHeights();
        // The cast requires the manual content view to sit in a RelativeLayout; its bottom margin
        // keeps it clear of the configured bottom bar height.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)findViewById(R.id.rl_manualcontent_layout).getLayoutParams();
        lp.bottomMargin = EditConfig.getInstance().getBottomBarHeight();
    }
    
    protected void applyFaceBeauty()
    {
        // Cached in the bitmap field, which onStopTrackingTouch later passes back to the engine; a
        // null bitmap is logged and nothing is applied.
        bitmap = faceEngine.getImageHolder().getBitmap();
        if (bitmap == null)
        {
            LogUtil.logError("setFaceBeauty", "ERROR! target bitmap is null !");
            return;
        }
        
        if (manualEditor == null)
        {
            manualEditor = createManualEditor(bitmap);
            manualEditor.setActivity(faceEngine.getEditInfo().getActivity());
            // A panel created at this point also resets the view to auto mode before the feature
            // is applied.
            setMode(1);
        }
        faceEngine.setFeature(featureInfo);
        faceEngine.applyFeature(bitmap);
        
        displayView.invalidate();
    }
    
    @Override
    public boolean hasPendingChanges()
    { return featureInfo != null && featureInfo.GetIntensity() > 0; }
    
    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Kept so confirm can copy the last slider value into the edit info's intensity text.
        progressText = "" + progress;
        if (featureInfo != null) featureInfo.setIntensity(progress);
        
        barText.setVisibility(View.VISIBLE);
        barText.setText(progress + "");
        // Clearing the animation cancels any running fade, so the label stays visible while
        // dragging.
        barText.clearAnimation();
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
        if (faceEngine == null) return;
        
        // The feature is applied only when the finger lifts, not on every progress step.
        faceEngine.setFeature(featureInfo);
        faceEngine.applyFeature(bitmap);
        facePointView.invalidate();
        hideBarTextDelayed();
    }
    
    @Override
    protected void confirm()
    {
        // Mode 1 confirms through the base class and then records the slider text; any other mode
        // needs a manual panel, and with none, confirm does nothing.
        if (mode == 1)
        {
            super.confirm();
            faceEngine.getEditInfo().intensityText = progressText;
        }
        else if (manualEditor != null)
        {
            // Captured before any login request so the callback acts on the state at the moment of
            // confirming.
            final boolean ready = manualEditor.isReady();
            boolean requireLogin = (resourceListener != null) && resourceListener.isResourceAvailable(editMode, 2);
            // Applies at once when there is no operator, when it reports the resource unavailable
            // for argument 2, or in DEBUG; otherwise login is requested, and a failed login leaves
            // the editor open.
            if (!requireLogin || CommonUtil.DEBUG)
            {
                applyResult(ready);
            }
            else if (resourceListener != null)
            {
                resourceListener.requestLogin(false, new BooleanCallback()
                {
                    @Override
                    public void onResult(boolean result) 
                    {
                        if (result) applyResult(ready);
                    }
                });
            }
        }
    }
    
    protected void applyResult(final boolean result)
    {
        // onStart runs even if the engine is null and the method then returns early.
        onStart();
        if (faceEngine == null) return;
        
        // When result is true, a non-null bitmap becomes the engine result and the result holder
        // receives the image holder's bitmap. A null bitmap still confirms with code 0, and an
        // exception while storing returns without confirming or cancelling. When result is false,
        // the editor cancels with -1.
        manualEditor.requestBitmap(new ValueCallback<Bitmap>()
        {
            @Override
            public void onValue(Bitmap bitmap) 
            {
                if (result)
                {
                    // Checked again inside the callback, which may run after the outer check.
                    if (faceEngine == null) return;
                    
                    if (bitmap != null)
                    {
                        try {
                            faceEngine.setResultBitmap(bitmap);
                            faceEngine.getEditInfo().getResultHolder().setBitmap(faceEngine.getImageHolder().getBitmap());
                        } catch (Exception e) {
                            return;
                        }
                    }
                    handleConfirm(0);
                }
                else
                {
                    handleCancel(-1);
                }
            }
        });
    }
    
    /**
     * Holds the manual-to-auto confirmation dialog so that either of its buttons can dismiss it.
     */
    private Dialog dialog = null;
    
    private void dismissDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            // Dismiss errors are swallowed so a button click cannot fail on a dialog that is
            // already detached.
            try { dialog.dismiss(); }
            catch (Exception e) {}
        }
    }
    
    public void setMode(int mode)
    {
        // Only 1 means auto; any other value is stored and treated as manual. Leaving a ready
        // panel for auto asks for confirmation first, and mode stays unchanged until the user
        // accepts.
        if (mode == 1)
        {
            if (manualEditor != null && manualEditor.isReady())
            {
                EditEventTracker.reportEvent(context, "");
                dialog = AlterDialogHelper.createConfirmDialog(faceEngine.getEditInfo().getActivity(), 
                        context.getResources().getString(R.string.adedit_editbeauty_manual2auto_lint), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            switchToAutoMode();
                            dismissDialog();
                            EditEventTracker.reportEvent(context, "");
                        }
                    }, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dismissDialog();
                        }
                    }
                );
            }
            else
            {
                switchToAutoMode();
            }
        }
        else
        {
            // Manual mode hides the auto preview, the slider and the original button, then gives
            // that button to the panel as its hint view and activates the panel.
            this.mode = mode;
            manualTab.setBackgroundResource(R.drawable.adedit_editbeauty_automanual_select);
            autoTab.setBackgroundDrawable(null);
            autoTab.setSelected(false);
            manualTab.setSelected(true);
            displayView.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.GONE);
            originalButton.setVisibility(View.GONE);
            if (manualEditor != null)
            {
                manualEditor.setHintView(originalButton);
                manualEditor.setActive(true);
            }
            if (!resourceEnabled) payHint.setVisibility(View.GONE);
        }
    }
    
    private void switchToAutoMode()
    {
        // Restores every auto-mode view that the manual branch hid and deactivates the panel; the
        // dialog's accept button reaches this path too.
        mode = 1;
        originalButton.setVisibility(View.VISIBLE);
        autoTab.setBackgroundResource(R.drawable.adedit_editbeauty_automanual_select);
        manualTab.setBackgroundDrawable(null);
        autoTab.setSelected(true);
        manualTab.setSelected(false);
        displayView.setVisibility(View.VISIBLE);
        displayView.refresh();
        seekBar.setVisibility(View.VISIBLE);
        if (manualEditor != null) manualEditor.setActive(false);
    }
    
    @Override
    public void onClick(View v)
    {
        // Any clicked view other than tv_auto maps to mode 2.
        int m = v.getId() == R.id.tv_auto ? 1 : 2;
        setMode(m);
    }
    
    @Override
    protected void setOriginal(boolean original)
    {
        // Outside auto mode, the original button stays visible, shows a pressed or normal
        // background, and the panel's preview mode follows the flag.
        if (mode == 1)
        {
            super.setOriginal(original);
        }
        else
        {
            originalButton.setVisibility(View.VISIBLE);
            originalButton.setBackgroundResource(original ?
                            R.drawable.adedit_but_original_pressed : R.drawable.adedit_but_original_normal);
            if (manualEditor != null) manualEditor.setPreviewMode(original);
        }
    }
    
    @Override
    public void resumeDisplay()
    {
        // Each lifecycle hook here notifies the panel before the base view.
        if (manualEditor != null) manualEditor.onResume();
        super.resumeDisplay();
    }
    
    @Override
    public void pauseDisplay()
    {
        if (manualEditor != null) manualEditor.onPause();
        super.pauseDisplay();
    }
    
    @Override
    public void onDestroy()
    {
        if (manualEditor != null) manualEditor.onDestroy();
        super.onDestroy();
    }
    

}
