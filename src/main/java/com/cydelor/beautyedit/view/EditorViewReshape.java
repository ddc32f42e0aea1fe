/*
 * Hosts a manual reshape panel in its own layout instead of the usual display view. The
 * ReshapePanel is created from the edit bitmap once an image is loaded, and it takes over preview
 * and the original button. confirm may first require requestLogin to report a click. The reshaped
 * bitmap is then requested asynchronously, written to the engine and pushed to history before
 * handleConfirm. The panel receives resume, pause and destroy before the base class.
 */
package com.cydelor.beautyedit.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.base.BooleanCallback;
import com.cydelor.advanceditor.editbase.base.ResourceOperator;
import com.cydelor.advanceditor.editbase.base.ValueCallback;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.manual.ReshapePanel;
import com.cydelor.beautyedit.manual.course.CourseReshapeActivity;
import com.cydelor.mediabridgelib.util.CommonUtil;

public class EditorViewReshape extends BeautyEditorViewBase {
    /**
     * Created in initView or bindViews, and only when the edit bitmap exists; every use checks it
     * for null.
     */
    private ReshapePanel manualHelper;
    private ImageView payHintView;
    protected ImageView previewView = null;

    public EditorViewReshape(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditorViewReshape(Context context, EditManager e) {
        super(context, e, 25);
        initView();
    }

    /**
     * 加载自己的布局
     */
    @Override
    protected void inflateLayout() {
        // Replaces the base layout with the reshape layout.
        inflate(getContext(), R.layout.adedit_editor_view_base_beauty_pro, this);
    }

    @Override
    public void setTitle(int strId) {
        // The title goes to the bottom panel label; it is silently skipped until that panel has
        // been inflated.
        TextView tv = bottomPanel.findViewById(R.id.tx_content);
        if (tv != null)
            tv.setText(strId);
    }


    private void initView() {
        inflate(getContext(), R.layout.adedit_editor_panel_reshape_bottom, bottomPanel);
        // Comes after the inflate so that tx_content exists when setTitle looks it up.
        setTitle(R.string.adedit_edt_lbl_reshape);
        adjustPanelHeights();
        onPrepare();
        // Face points are not used in this mode.
        facePointView.setVisibility(View.GONE);

        //支付入口
        payHintView = findViewById(R.id.iv_pay_hint);
        payHintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CourseReshapeActivity.class);
                intent.putExtra("autoplay", false);
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EditorViewReshape.this.context.startActivity(intent);
            }
        });

        // Without a loaded image, the panel is created later through initViews or refreshDisplay.
        if (hasLoadedImage()) {
            manualHelper = new ReshapePanel(context, this, faceEngine.getEditBitmap().getBitmap());
            bindViews();
        }
    }

    @Override
    public void refreshDisplay() {
        initViews();
    }

    @Override
    public void setResourceListener(ResourceOperator r) {
        super.setResourceListener(r);
        if (r != null) r.isResourceAvailable(editMode, 2);
    }

    @Override
    protected void adjustPanelHeights() {
        // After base sizing, the manual content area gets a bottom margin equal to the configured
        // bottom bar height.
        super.adjustPanelHeights();
        ((RelativeLayout.LayoutParams) findViewById(R.id.rl_manualcontent_layout).getLayoutParams()). bottomMargin = EditConfig.getInstance().getBottomBarHeight();
    }

    protected void bindViews() {
        // On a null bitmap neither the panel nor the view changes happen.
        if (this.faceEngine.getEditBitmap().getBitmap() == null) {
            LogUtil.logError("setFaceBeauty", "ERROR! target bitmap is null !");
            return;
        }

        // Lazily created, so repeated initViews calls reuse one panel.
        if (manualHelper == null)
            manualHelper = new ReshapePanel(context, this, faceEngine.getEditBitmap().getBitmap());

        originalButton.setVisibility(View.GONE);
        // INVISIBLE keeps the display view's layout space while the panel draws instead.
        displayView.setVisibility(INVISIBLE);

        // The original button is hidden here and shown again by setOriginal.
        this.manualHelper.setHintView(originalButton);
    }

    @Override
    protected void initViews() {
        bindViews();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean hasPendingChanges() {
        // False until the panel exists and reports ready.
        return manualHelper != null && manualHelper.isReady();
    }

    @Override
    protected void setOriginal(boolean isDown) {
        originalButton.setVisibility(View.VISIBLE);
        // Background shows the pressed state while isDown is true, and the panel previews
        // accordingly.
        originalButton.setBackgroundResource(isDown ? R.drawable.adedit_but_original_pressed : R.drawable.adedit_but_original_normal);

        if (manualHelper != null) manualHelper.setPreviewMode(isDown);
    }

    @Override
    protected void confirm() {
        EditEventTracker.reportEventWithParam(context, "edit_beauty_mode_save_click", "mode", "reshape");

        if (manualHelper != null) {
            // Readiness is captured now and decides later whether the callback confirms or
            // cancels.
            final boolean success = manualHelper.isReady();
            boolean restricted = resourceListener != null && resourceListener.isResourceAvailable(editMode, 2);
            // If the listener reports true for this mode and 2, and DEBUG is off, the commit runs
            // only when the requestLogin callback reports a click. Otherwise it runs at once.
            if (restricted && !CommonUtil.DEBUG) {
                if (resourceListener != null) {
                    resourceListener.requestLogin(false, new BooleanCallback() {
                        @Override
                        public void onResult(boolean clicked) {
                            if (clicked) {
                                commitReshape(success);
                            }
                        }
                    });
                }
            } else {
                commitReshape(success);
            }
        }
    }

    private void commitReshape(final boolean success) {
        // With no engine, nothing is requested after onStart.
        onStart();
        if (faceEngine == null) return;
        manualHelper.requestBitmap(new ValueCallback<Bitmap>() {
            @Override
            public void onValue(Bitmap reshape) {
                // A panel that was not ready cancels with -1, whatever bitmap arrives.
                if (success) {
                    if (faceEngine == null) {
                        return;
                    }
                    try {
                        // A null result skips the update, but the current edit bitmap is still
                        // pushed to history.
                        if (reshape != null) faceEngine.updateImage(reshape);
                        faceEngine.getSession().getHistory().push(faceEngine.getEditBitmap().getBitmap());
                    } catch (Exception e) {
                        // Any failure here returns without confirming or cancelling.
                        return;
                    }
                    handleConfirm(0);
                } else {
                    handleCancel(-1);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The panel receives each lifecycle call before the base class.
        if (manualHelper != null) manualHelper.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (manualHelper != null) manualHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (manualHelper != null) manualHelper.onDestroy();
        super.onDestroy();
    }
}
