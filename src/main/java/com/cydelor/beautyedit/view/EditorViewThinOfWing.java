/*
 * Hosts one 0–100 slider that sets the intensity of a single face feature, and re-renders the edit
 * bitmap through the face engine when the user releases the slider. Construction inflates the
 * bottom panel and sets the slider to 50. If faces are ready, it also applies the feature at once.
 * While dragging, only the feature intensity and the percentage label change, and the engine
 * re-applies the feature on release. A face-point change resets the edit bitmap and the slider to
 * 0 before attaching the new face. Confirm stores the last slider value as text in the session's
 * strength field.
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
import java.util.Map;

/**
 * Editor panel with a single intensity slider for the thin-of-wing feature.
 */
public class EditorViewThinOfWing extends BeautyEditorViewBase implements
        SeekBar.OnSeekBarChangeListener, FacePointDisplayView.FacePointChangeListener {

    private SeekBar seekBar = null;
    /**
     * Bitmap the feature is applied to. It is taken from the engine's edit bitmap and replaced
     * after a face-point change resets that bitmap.
     */
    private Bitmap targetBitmap = null;
    private FeatureInfo featureInfo = null;
    private CommonHelpView helpView = null;
    private ImageView guideView = null;
    private SharedPreferences prefs = null;
    /**
     * Last slider position as text, written to the session on confirm. It starts out matching the
     * initial progress of 50.
     */
    private String progressValue = "50";

    public EditorViewThinOfWing(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public EditorViewThinOfWing(Context context, EditManager editManager) {
        super(context, editManager, 19);
        bindViews();
    }

    private void bindViews() {
        setTitle(R.string.adedit_teeth_white);
        inflate(getContext(), R.layout.adedit_editor_panel_trim_bottom, bottomPanel);
        adjustPanelHeights();
        TextView label = bottomPanel.findViewById(R.id.tx_content);
        label.setText(R.string.adedit_edt_lbl_thinofwing);
        featureInfo = new FeatureInfo(12);

        seekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        if (CommonUtil.isRtlLayout()) {
            seekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // The listener is attached before setProgress(50), so that call already runs
        // onProgressChanged and sets the feature intensity to 50, which is why featureInfo must
        // exist first.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        seekBar.setMinimumHeight(10);
        seekBar.setProgress(50);

        onPrepare();
        // Rendering happens here only when the base reports faces ready; otherwise construction
        // leaves the display untouched.
        if (isFaceReady()) {
            applyFaceBeauty();
        }
    }

    /**
     * Caches the engine's current edit bitmap as the target, applies the feature at its current
     * intensity and redraws. With no bitmap it only logs.
     */
    private void applyFaceBeauty() {
        targetBitmap = faceEngine.getEditBitmap().getBitmap();
        if (targetBitmap == null) {
            LogUtil.logError("setFaceBeauty", "ERROR! target bitmap is null !");
            return;
        }

        faceEngine.applyFeature(featureInfo);
        faceEngine.applyBitmap(targetBitmap);
        displayView.invalidate();
    }

    @Override
    protected void initViews() {
        applyFaceBeauty();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    private void hideGuide() {
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            guideView.clearAnimation();
            guideView.setVisibility(View.GONE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("vertGuide", false);
            editor.apply();
        }
    }

    @Override
    public boolean hasPendingChanges() {
        // Any intensity above zero counts as unsaved work, so the initial 50 already reports a
        // pending change.
        return featureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progressValue = "" + progress;
        featureInfo.setIntensity(progress);
        barText.setVisibility(View.VISIBLE);
        // Progress 35 shows as "35%"; clearing the animation keeps the label from being faded
        // while dragging.
        barText.setText(progress + "%");
        barText.clearAnimation();

        hideGuide();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        facePointView.setActive(false);
        // Unlike hideGuide, this hides the guide and clears the preference whether or not the
        // guide was visible.
        if (guideView != null) {
            guideView.clearAnimation();
            guideView.setVisibility(View.GONE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("vertGuide", false);
            editor.apply();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (faceEngine == null) {
            return;
        }

        // The feature is re-applied only on release, not on each progress step, using the target
        // cached by applyFaceBeauty or onFacePointChanged.
        faceEngine.applyFeature(featureInfo);
        faceEngine.applyBitmap(targetBitmap);
        displayView.invalidate();
        hideBarTextDelayed();
    }

    @Override
    protected void onLoad() {
        super.onLoad();
    }

    @Override
    public void onStart() {
        // Strength parameter map; it is built but not handed on
        Map<String, String> map = new HashMap<String, String>();
        map.put("strength", String.valueOf(seekBar.getProgress()));
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onFacePointChanged(FaceInfo faceInfo) {
        // With a nonzero effect, the edit bitmap is reset and fetched again so the new face
        // attaches to the unretouched image. setProgress(0) also runs onProgressChanged, which
        // drops the intensity to 0. At progress 0 the cached target is used as is.
        if (seekBar.getProgress() != 0) {
            faceEngine.getEditBitmap().reset();
            targetBitmap = faceEngine.getEditBitmap().getBitmap();
            seekBar.setProgress(0);
        }

        RtFaceDecorator.attachFace(targetBitmap, faceInfo);
    }

    @Override
    protected void confirm() {
        super.confirm();
        // The base confirm runs first, then the slider text is recorded, for example "50" if the
        // slider was never moved.
        faceEngine.getSession().strength = progressValue;
    }
}
