/*
 * Shows a slider panel that applies one face feature to the session's edit bitmap at an intensity
 * from 0 to 100. The slider starts at 50, and the feature is applied at once if the face is ready
 * or later through initViews. Dragging only records the intensity. The engine reapplies it and the
 * display redraws when the drag ends. A face point change resets the edit bitmap and the slider to
 * 0. confirm saves the progress text on the session.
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
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.makeup.RtFaceDecorator;
import com.cydelor.beautyedit.ui.FacePointDisplayView;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.util.HashMap;

public class EditorViewFleckerRemove extends BeautyEditorViewBase implements SeekBar.OnSeekBarChangeListener,
        FacePointDisplayView.FacePointChangeListener {

    private SeekBar seekBar = null;
    private Bitmap bitmap = null;
    private FeatureInfo featureInfo = null;
    private CommonHelpView helpView = null;
    private ImageView guideView = null;
    private SharedPreferences prefs = null;
    /**
     * Last slider value as text, written by onProgressChanged and saved in confirm.
     */
    private String progressText = "50";

    public EditorViewFleckerRemove(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public EditorViewFleckerRemove(Context context, EditManager e) {
        super(context, e, 18);
        bindViews();
    }

    private void bindViews() {
        // The title and the bottom label use the same string resource.
        setTitle(R.string.adedit_edt_lbl_fleckerremove);
        inflate(getContext(), R.layout.adedit_editor_panel_trim_bottom, bottomPanel);
        adjustPanelHeights();

        TextView tv = bottomPanel.findViewById(R.id.tx_content);
        tv.setText(R.string.adedit_edt_lbl_fleckerremove);

        featureInfo = new FeatureInfo(11);
        seekBar = findViewById(R.id.editor_trim_seek);

        if(CommonUtil.isRtlLayout()){
            seekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }

        // With the listener attached first, setProgress(50) updates featureInfo through
        // onProgressChanged when the value changes.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        seekBar.setMinimumHeight(10);
        seekBar.setProgress(50);
        onPrepare();
        // Without a ready face, setupFaceBeauty is left to initViews.
        if (isFaceReady()) {
            setupFaceBeauty();
        }
    }

    private void setupFaceBeauty() {
        bitmap = this.faceEngine.getEditBitmap().getBitmap();
        // On a null bitmap it logs and returns, and neither apply nor redraw happens.
        if (bitmap == null) {

            LogUtil.logError("setFaceBeauty", "ERROR! target bitmap is null !");
            return;
        }

        this.faceEngine.applyFeature(featureInfo);
        this.faceEngine.applyBitmap(bitmap);
        this.displayView.invalidate();
    }

    @Override
    protected void initViews() {
        setupFaceBeauty();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    private void hideVertGuide() {
        if (guideView != null) {
            if (guideView.getVisibility() == View.VISIBLE) {
                guideView.clearAnimation();
                guideView.setVisibility(View.GONE);
                SharedPreferences.Editor edit = this.prefs.edit();
                edit.putBoolean("vertGuide", false);
                edit.apply();
            }
        }
    }

    @Override
    public boolean hasPendingChanges() {
        // Example: slider at 0, or reset to 0 by a face point change, gives false.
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
        // Points are hidden for the length of the drag.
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
        // The check comes before the points are restored, so without an engine they stay hidden
        // after the drag.
        if (faceEngine == null) {
            return;
        }

        facePointView.setPointsVisible(true);

        // Applies the intensity left by the last onProgressChanged, in the same order as
        // setupFaceBeauty.
        faceEngine.applyFeature(featureInfo);
        faceEngine.applyBitmap(bitmap);

        displayView.invalidate();

        hideBarTextDelayed();
    }

    @Override
    public void onStart() {
        HashMap<String, String> map = new HashMap<>();
        map.put("strength", String.valueOf(seekBar.getProgress()));

    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onFacePointChanged(FaceInfo face) {
        // With the slider at 30, for example, the edit bitmap is reset and its fresh bitmap
        // replaces the held one. setProgress(0) then sets intensity 0 and progressText "0". At 0
        // the reset is skipped.
        if (seekBar.getProgress() != 0) {
            faceEngine.getEditBitmap().reset();
            bitmap = faceEngine.getEditBitmap().getBitmap();
            seekBar.setProgress(0);
        }

        // Runs in both branches, so the face is always attached to the bitmap now held.
        RtFaceDecorator.attachFace(bitmap, face);


    }

    @Override
    protected void confirm() {
        super.confirm();
        // 保存参数
        faceEngine.getSession().fleckerStrength = progressText;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
    }

}
