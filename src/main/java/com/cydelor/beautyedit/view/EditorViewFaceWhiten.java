/*
 * Shows a slider panel that applies one face feature to the session's edit bitmap at an intensity
 * from 0 to 100. bindViews starts the slider at 50 and applies the feature at once when the face
 * is ready; otherwise initViews does this later. Dragging only records the intensity and updates
 * the label. The engine reapplies the feature and the display redraws when the drag ends. The
 * progress text feeds the analytics events and is saved on the session in confirm.
 */
package com.cydelor.beautyedit.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.util.HashMap;

public class EditorViewFaceWhiten extends BeautyEditorViewBase implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar = null;
    private Bitmap bitmap = null;
    private FeatureInfo featureInfo = null;
    private CommonHelpView helpView = null;
    private ImageView guideView = null;
    private SharedPreferences prefs = null;
    /**
     * Slider value as text, updated on every progress change. It starts at "50" to match the
     * initial slider position.
     */
    private String progressText = "50";

    public EditorViewFaceWhiten(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public EditorViewFaceWhiten(Context context, EditManager e) {
        super(context, e, 6);
        bindViews();
    }

    private void bindViews() {
        setTitle(R.string.adedit_edt_lbl_white);
        inflate(getContext(), R.layout.adedit_editor_panel_trim_bottom, bottomPanel);
        adjustPanelHeights();

        TextView tv = bottomPanel.findViewById(R.id.tx_content);
        tv.setText(R.string.adedit_edt_lbl_white);

        featureInfo = new FeatureInfo(2);
        seekBar = findViewById(R.id.editor_trim_seek);

        if(CommonUtil.isRtlLayout()){
            seekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }

        // The listener is set before setProgress(50), so a changed value runs onProgressChanged,
        // which puts 50 into featureInfo before the first apply.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        seekBar.setMinimumHeight(10);
        seekBar.setProgress(50);

        onPrepare();

        // If the face is not ready here, initViews runs setupFaceBeauty later.
        if (isFaceReady()) {
            setupFaceBeauty();
        }
        EditEventTracker.reportEvent(this.context, "edit_Lighten_use");
    }
    
    private void setupFaceBeauty() {
        bitmap = this.faceEngine.getEditBitmap().getBitmap();
        // On a null bitmap nothing is applied and the display is not redrawn.
        if (bitmap == null) {

            LogUtil.logError("setFaceBeauty", "ERROR! target bitmap is null !");
            return;
        }

        this.faceEngine.applyFeature(featureInfo);
        this.faceEngine.applyBitmap(bitmap);
        // Redraws right away, so the initial 50 intensity is visible before any drag.
        this.displayView.invalidate();
    }

    @Override
    protected void initViews() {
        setupFaceBeauty();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    private void hideVertGuide() {
        if (guideView != null) {
            // The preference is written only on the visible-to-hidden change, not on every slider
            // step.
            if (guideView.getVisibility() == View.VISIBLE) {
                guideView.clearAnimation();
                guideView.setVisibility(View.GONE);
                SharedPreferences.Editor edit = this.prefs.edit();
                edit.putBoolean("vertGuide", false);
                edit.apply();
            }
        }
    }

    /**
     * 该模式根据参数是否被更改过，判断是否需要保存当前Bitmap
     */
    @Override
    public boolean hasPendingChanges() {
        // For example, after the slider is dragged to 0 this returns false.
        return featureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progressText = "" + progress;
        featureInfo.setIntensity(progress);
        barText.setVisibility(View.VISIBLE);
        barText.setText(progress + "%");
        barText.clearAnimation();
        hideVertGuide();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (guideView != null) {
            guideView.clearAnimation();
            guideView.setVisibility(View.GONE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("vertGuide", false);
            edit.apply();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without an engine the drag end changes nothing on screen.
        if (faceEngine == null) {
            return;
        }

        // Feature first, then bitmap, in the same order as setupFaceBeauty.
        faceEngine.applyFeature(featureInfo);
        faceEngine.applyBitmap(bitmap);

        displayView.invalidate();

        hideBarTextDelayed();
    }

    @Override
    public void onStart() {
        HashMap<String, String> map = new HashMap<>();
        // Strength is read from the seek bar at save time.
        map.put("strength", String.valueOf(seekBar.getProgress()));
        EditEventTracker.reportEventWithParams(context, "btnLightenSave", map);

    }

    @Override
    public boolean onBackPressed() {
        // Sends the cancel event, then the not-applied event with the last progress text.
        EditEventTracker.reportEvent(context, "btnLightenCancel");

        HashMap<String, String> map = new HashMap<>();
        map.put("Lighten_no", progressText);
        EditEventTracker.reportEventWithParams(context, "edit_Lighten_no", map);
        return super.onBackPressed();
    }

    @Override
    protected void confirm() {
        super.confirm();
        // 保存参数
        faceEngine.getSession().whitenStrength = progressText;

        HashMap<String, String> map = new HashMap<>();
        map.put("Lighten_yes", progressText);
        EditEventTracker.reportEventWithParams(context, "edit_Lighten_yes", map);
    }

    @Override
    protected void onLoad() {
        // Sends the same not-applied event as onBackPressed, without the cancel event.
        HashMap<String, String> map = new HashMap<>();
        map.put("Lighten_no", progressText);
        EditEventTracker.reportEventWithParams(context, "edit_Lighten_no", map);
    }


}
