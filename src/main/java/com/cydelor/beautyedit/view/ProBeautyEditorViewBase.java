/*
 * Shared base for beauty editors with two modes. Auto mode (mode 1) uses a slider that drives one
 * feature through the face engine, and manual mode uses a ManualPanel supplied by the subclass.
 * Construction inflates the panel, wires the buttons, lets the subclass bind its views, sets up
 * the slider, builds the manual panel if an image is loaded, and ends in mode 2. Switching from a
 * ready manual panel back to auto goes through a confirmation dialog. Confirm either commits the
 * auto result or, in manual mode, fetches the panel's bitmap, possibly after a login request, and
 * pushes it to the session history.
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
import com.cydelor.advanceditor.editbase.base.BooleanCallback;
import com.cydelor.advanceditor.editbase.base.ResourceOperator;
import com.cydelor.advanceditor.editbase.base.ValueCallback;
import com.cydelor.advanceditor.editbase.b.AlterDialogHelper;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.manual.ManualPanel;
import com.cydelor.beautyedit.manual.course.CourseDialog;
import com.cydelor.mediabridgelib.util.CommonUtil;

/**
 * 自动/手动美化编辑器的基类
 */
public abstract class ProBeautyEditorViewBase extends BeautyEditorViewBase implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    protected SeekBar seekBar = null;

    protected Bitmap targetBitmap = null;
    protected FeatureInfo featureInfo = null;
    /**
     * Slider value as text, stored in the session's beautyStrength on an auto-mode confirm. The
     * initial setProgress(50) already sets it to "50".
     */
    protected String progressText = "";

    protected ManualPanel manualView = null;
    protected TextView autoButton = null;
    protected TextView manualButton = null;
    protected ImageView payHintView = null;
    protected ImageView courseButton = null;
    protected CourseDialog courseDialog = null;
    /**
     * True when the resource listener reports the resource for this edit mode as available with
     * argument 2. In setMode it only controls whether payHintView is hidden.
     */
    protected boolean manualEnabled = false;
    /**
     * 1 in auto mode; otherwise the value last given to setMode, which is 2 for any non-auto
     * click.
     */
    protected int mode = 1;
    /**
     * Confirmation dialog for the manual-to-auto switch; either of its buttons dismisses it.
     */
    private Dialog dialog = null;

    public ProBeautyEditorViewBase(Context context, AttributeSet attr) {
        super(context, attr);
        initControls();
    }

    public ProBeautyEditorViewBase(Context context, EditManager editManager, int editMode) {
        super(context, editManager, editMode);
        initControls();
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_editor_view_base_beauty_pro, this);
    }

    protected void inflatePanel() {
        inflate(getContext(), R.layout.adedit_editor_panel_beauty_bottom_pro, bottomPanel);
    }

    private void initControls() {
        inflatePanel();
        adjustPanelHeights();

        payHintView = findViewById(R.id.iv_pay_hint);
        payHintView.setVisibility(View.GONE);
        autoButton = findViewById(R.id.tv_auto);
        autoButton.setOnClickListener(this);
        autoButton.setVisibility(View.GONE);
        manualButton = findViewById(R.id.tv_manual);
        courseButton = findViewById(R.id.iv_course);
        courseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCourse();
            }
        });
        // bindViews runs before the slider setup, so seekBar is still null there. If a subclass
        // sets featureInfo in it, setProgress(50) below writes intensity 50 into it; otherwise the
        // null check in onProgressChanged skips that.
        bindViews();

        seekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        if (CommonUtil.isRtlLayout()) {
            seekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        seekBar.setMinimumHeight(10);
        seekBar.setProgress(50);

        onPrepare();
        // With an image loaded, the manual panel is built here from the current edit bitmap, so
        // applyBeautyEffect below neither rebuilds it nor switches to auto.
        if (hasLoadedImage()) {
            Bitmap bmp = faceEngine.getEditBitmap().getBitmap();
            manualView = createManualView(bmp);
            manualView.setActivity(faceEngine.getSession().getActivity());
        }
        if (isFaceReady()) {
            applyBeautyEffect();
        }

        // Construction always ends in mode 2, which hides the display view, the slider and the
        // original button.
        setMode(2);
    }

    protected abstract void bindViews();

    protected abstract ManualPanel createManualView(Bitmap bmp);

    protected abstract void showCourse();

    protected void setManualTxt(int resId) {
        if (null != manualButton)
            manualButton.setText(resId);
    }

    @Override
    public void setResourceListener(ResourceOperator resourceOp) {
        super.setResourceListener(resourceOp);
        manualEnabled = resourceOp != null
                && resourceOp.isResourceAvailable(editMode, 2);
        if (payHintView != null) {
            payHintView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLoad() {
        // Not used
    }

    @Override
    protected void adjustPanelHeights() {
        super.adjustPanelHeights();
        // Lifts the manual content above the bottom bar by giving it a bottom margin equal to the
        // bar height from EditConfig.
        View panel = findViewById(R.id.rl_manualcontent_layout);
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        layout.bottomMargin = EditConfig.getInstance().getBottomBarHeight();
    }

    protected void applyBeautyEffect() {
        targetBitmap = faceEngine.getEditBitmap().getBitmap();
        if (targetBitmap == null) {
            LogUtil.logError("setFaceBeauty", "ERROR! target bitmap is null !");
            return;
        }

        if (manualView == null) {
            // Manual panel not created yet: create it and switch to auto mode
            manualView = createManualView(targetBitmap);
            manualView.setActivity(faceEngine.getSession().getActivity());
            setMode(1);
        }

        faceEngine.applyFeature(featureInfo);
        faceEngine.applyBitmap(targetBitmap);
        displayView.invalidate();
    }

    @Override
    public boolean hasPendingChanges() {
        // With no featureInfo nothing is pending; otherwise any intensity above zero counts as a
        // change.
        return featureInfo != null && featureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progressText = "" + progress;
        if (featureInfo != null) {
            featureInfo.setIntensity(progress);
        }
        barText.setVisibility(View.VISIBLE);
        // The label shows the bare number, for example "35", with no percent sign.
        barText.setText(progress + "");
        barText.clearAnimation();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (faceEngine == null) {
            return;
        }

        faceEngine.applyFeature(featureInfo);
        faceEngine.applyBitmap(targetBitmap);
        // On release, the feature is applied and the face-point view, not displayView, is redrawn.
        facePointView.invalidate();
        hideBarTextDelayed();
    }

    @Override
    protected void confirm() {
        if (mode == 1) {
            // 自动模式直接应用效果
            super.confirm();
            faceEngine.getSession().beautyStrength = progressText;
        } else if (manualView != null) {
            // 手动模式有条件地应用效果
            final boolean ready = manualView.isReady();
            boolean requireLogin = resourceListener != null
                    && resourceListener.isResourceAvailable(editMode, 2);

            // Outside debug builds, when the listener reports the resource as available, saving
            // waits for requestLogin and runs only if its callback gets true.
            if (requireLogin && !CommonUtil.DEBUG) {
                if (resourceListener != null) {
                    // nothing should happen if operation failed or canceled
                    resourceListener.requestLogin(false, new BooleanCallback() {
                        @Override
                        public void onResult(boolean value) {
                            if (value) {
                                saveManualResult(ready);
                            }
                        }
                    });
                }
            } else {
                saveManualResult(ready);
            }
        }
    }

    /**
     * Calls onStart, then asks the manual panel for its rendered bitmap. If ready and all session
     * parts exist, the result replaces the edit image, the new edit bitmap is pushed onto history,
     * and handleConfirm(0) follows. A null result skips the update but still confirms. A
     * NullPointerException during the update returns without confirming or cancelling. When not
     * ready, handleCancel(-1) runs instead.
     */
    protected void saveManualResult(final boolean ready) {
        onStart();
        if (faceEngine == null) {
            return;
        }

        manualView.requestBitmap(new ValueCallback<Bitmap>() {
            @Override
            public void onValue(Bitmap result) {
                if (ready) {
                    if (faceEngine == null) {
                        return;
                    }

                    try {
                        if (result != null && faceEngine.getSession() != null
                                && faceEngine.getSession().getHistory() != null
                                && faceEngine.getEditBitmap() != null) {
                            faceEngine.updateImage(result);
                            faceEngine.getSession().getHistory()
                                    .push(faceEngine.getEditBitmap().getBitmap());
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        return;
                    }
                    handleConfirm(0);
                } else {
                    handleCancel(-1);
                }
            }
        });
    }

    private void dismissDialog() {
        // Only a showing dialog is dismissed, and any exception from dismiss is ignored.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public void setMode(int newMode) {
        // For mode 1, a ready manual panel switches to auto only from the accept listener of the
        // dialog built by AlterDialogHelper; the other button just dismisses it and keeps the
        // mode. Without a ready panel, auto mode applies directly.
        if (newMode == 1) {
            if (manualView != null && manualView.isReady()) {
                EditEventTracker.reportEvent(context, "");
                dialog = AlterDialogHelper.createConfirmDialog(faceEngine.getSession().getActivity(),
                        context.getResources().getString(R.string.adedit_editbeauty_manual2auto_lint),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAutoMode();
                                dismissDialog();
                                EditEventTracker.reportEvent(ProBeautyEditorViewBase.this.context,
                                        "");
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                            }
                        });
            } else {
                showAutoMode();
            }
        } else {
            // Any other value is stored as the mode, and the manual panel replaces the display
            // view and slider. It also takes originalButton as its hint view.
            mode = newMode;
            displayView.setVisibility(View.INVISIBLE);
            autoButton.setBackgroundDrawable(null);
            autoButton.setSelected(false);
            seekBar.setVisibility(View.GONE);
            originalButton.setVisibility(View.GONE);
            if (manualView != null) {
                manualView.setHintView(originalButton);
                manualView.setActive(true);
            }
            if (!manualEnabled) {
                payHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the auto button selected and the manual one unselected, shows the display view and
     * slider again, and deactivates the manual panel.
     */
    private void showAutoMode() {
        mode = 1;
        originalButton.setVisibility(View.VISIBLE);
        autoButton.setBackgroundResource(R.drawable.adedit_editbeauty_automanual_select);
        manualButton.setBackgroundDrawable(null);
        autoButton.setSelected(true);
        manualButton.setSelected(false);
        displayView.setVisibility(View.VISIBLE);
        displayView.restoreBaseMatrix();
        seekBar.setVisibility(View.VISIBLE);
        if (manualView != null) {
            manualView.setActive(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click source other than tv_auto selects mode 2.
        setMode(v.getId() == R.id.tv_auto ? 1 : 2);
    }

    @Override
    protected void setOriginal(boolean original) {
        // In auto mode the base handles it. In manual mode, true shows the pressed button drawable
        // and puts the manual panel into preview mode, and false restores the normal drawable and
        // leaves preview.
        if (mode == 1) {
            super.setOriginal(original);
        } else {
            originalButton.setVisibility(View.VISIBLE);
            originalButton.setBackgroundResource(original ? R.drawable.adedit_but_original_pressed
                    : R.drawable.adedit_but_original_normal);
            if (manualView != null) {
                manualView.setPreviewMode(original);
            }
        }
    }

    @Override
    public void onPause() {
        // The manual panel and a course dialog that is still showing are notified before the base
        // class, and the same holds for onResume and onDestroy.
        if (manualView != null) {
            manualView.onPause();
        }
        if (courseDialog != null && courseDialog.isShowing()) {
            courseDialog.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (manualView != null) {
            manualView.onResume();
        }
        if (courseDialog != null && courseDialog.isShowing()) {
            courseDialog.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (manualView != null) {
            manualView.onDestroy();
        }
        if (courseDialog != null && courseDialog.isShowing()) {
            courseDialog.onDestroy();
        }
        super.onDestroy();
    }
}
