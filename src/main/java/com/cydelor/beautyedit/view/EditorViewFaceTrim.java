/*
 * Shows a slider panel that applies one face feature to the session's edit bitmap at an intensity
 * from 0 to 100. bindViews builds the shared trim bottom panel, starts the slider at 50 and
 * applies the feature right away if the face is ready; otherwise initViews applies it later.
 * Dragging only records the intensity and updates the label. The engine reapplies the feature when
 * the drag ends. A face point change resets the edit bitmap and the slider to 0.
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
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.makeup.RtFaceDecorator;
import com.cydelor.beautyedit.ui.FacePointDisplayView;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.util.HashMap;

public class EditorViewFaceTrim extends BeautyEditorViewBase implements SeekBar.OnSeekBarChangeListener,
        FacePointDisplayView.FacePointChangeListener {

    private SeekBar seekBar = null;
    private Bitmap bitmap = null;
    private FeatureInfo featureInfo = null;
    private CommonHelpView helpView = null;
    private ImageView guideView = null;
    private SharedPreferences prefs = null;
    /**
     * Slider value as text, kept current by onProgressChanged. It starts at "50" to match the
     * initial slider, and it is the value that confirm, onBackPressed and onLoad report.
     */
    private String progressText = "50";

    public EditorViewFaceTrim(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public EditorViewFaceTrim(Context context, EditManager e) {
        super(context, e, 7);
        bindViews();
    }

    private void bindViews() {
        setTitle(R.string.adedit_edt_lbl_facetrim);
        inflate(getContext(), R.layout.adedit_editor_panel_trim_bottom, bottomPanel);
        adjustPanelHeights();

        TextView tv = bottomPanel.findViewById(R.id.tx_content);
        tv.setText(R.string.adedit_edt_lbl_facetrim);

        featureInfo = new FeatureInfo(4);
        seekBar = findViewById(R.id.editor_trim_seek);

        if(CommonUtil.isRtlLayout()){
            seekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }

        // The listener is attached before setProgress(50). When that call changes the value, it
        // reaches onProgressChanged, which puts 50 into featureInfo before setupFaceBeauty applies
        // it.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        seekBar.setMinimumHeight(10);
        seekBar.setProgress(50);
        onPrepare();
        // If the face is not ready yet, setupFaceBeauty runs later through initViews instead.
        if (isFaceReady()) {
            setupFaceBeauty();
        }
        EditEventTracker.reportEvent(context, "edit_Slim_use");
    }

    private void setupFaceBeauty() {
        bitmap = this.faceEngine.getEditBitmap().getBitmap();
        // A null bitmap returns before the face point listener is registered, so in that case
        // onFacePointChanged is never called on this view.
        if (bitmap == null) {

            LogUtil.logError("setFaceBeauty", "ERROR! target bitmap is null !");
            return;
        }

        this.faceEngine.applyFeature(featureInfo);
        this.faceEngine.applyBitmap(bitmap);

        this.facePointView.setPointsEnabled(false);
        this.facePointView.setOnFacePointChangeListener(this);
    }

    @Override
    protected void initViews() {
        setupFaceBeauty();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    private void hideVertGuide() {
        if (guideView != null) {
            // vertGuide is written as false only while the guide is still visible, so later slider
            // steps do not write it again.
            if (guideView.getVisibility() == View.VISIBLE) {
                guideView.clearAnimation();
                guideView.setVisibility(View.GONE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("vertGuide", false);
                edit.apply();
            }
        }
    }

    @Override
    public boolean hasPendingChanges() {
        // At 0, for example after a face point change has reset the slider, nothing counts as
        // pending.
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
        // Face points are hidden while dragging and shown again when the drag stops.
        facePointView.setPointsVisible(false);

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
        // Points come back before the null check, so they reappear even when there is no engine.
        facePointView.setPointsVisible(true);

        if (faceEngine == null) {
            return;
        }

        // Same order as setupFaceBeauty, using the intensity left by the last onProgressChanged.
        faceEngine.applyFeature(featureInfo);
        faceEngine.applyBitmap(bitmap);

        displayView.invalidate();

        hideBarTextDelayed();
    }

    @Override
    public void onFacePointChanged(FaceInfo face) {


        // Only a nonzero slider triggers a reset. At 40, the edit bitmap is reset and the fresh
        // bitmap replaces the held one. setProgress(0) then runs onProgressChanged, leaving
        // intensity 0 and progressText "0", so hasPendingChanges becomes false.
        if (seekBar.getProgress() != 0) {
            faceEngine.getEditBitmap().reset();
            bitmap = faceEngine.getEditBitmap().getBitmap();
            seekBar.setProgress(0);

            hideBarTextDelayed();
        }

        // Runs in both branches, so the new face is attached even when no reset was needed.
        RtFaceDecorator.attachFace(bitmap, face);


    }

    @Override
    public void onStart() {
        HashMap<String, String> map = new HashMap<>();
        // Reads the strength directly from the seek bar at save time.
        map.put("strength", String.valueOf(seekBar.getProgress()));
        EditEventTracker.reportEventWithParams(context, "btnSlimSave", map);

    }

    @Override
    public boolean onBackPressed() {
        EditEventTracker.reportEvent(context, "btnSlimCancel");

        HashMap<String, String> map = new HashMap<>();
        map.put("Lighten_no", progressText);
        EditEventTracker.reportEventWithParams(context, "edit_Slim_no", map);
        return super.onBackPressed();
    }

    @Override
    protected void confirm() {
        super.confirm();
        // 保存参数
        faceEngine.getSession().trimStrength = progressText;
        HashMap<String, String> map = new HashMap<>();
        map.put("Lighten_yes", progressText);
        EditEventTracker.reportEventWithParams(context, "edit_Slim_yes", map);
    }

    @Override
    protected void onLoad() {
        // Sends the same not-applied event as onBackPressed, without the cancel event.
        HashMap<String, String> map = new HashMap<>();
        map.put("Lighten_no", progressText);
        EditEventTracker.reportEventWithParams(context, "edit_Slim_no", map);
    }


}
