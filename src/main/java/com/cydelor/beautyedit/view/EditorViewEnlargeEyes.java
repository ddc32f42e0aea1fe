/*
 * Panel that drives one face engine feature from a 0–100 slider, starting at intensity 50.
 * Dragging only stores the intensity and shows it as a percent. Releasing the slider runs
 * applyFeature, which sets the feature on the face engine, renders the current edit bitmap and
 * redraws the display. The constructor applies the feature at once if a face is already found.
 * initViews also applies it and shows the bottom panel.
 */
package com.cydelor.beautyedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.bean.FeatureInfo;

/**
 * Edit mode 8: one strength slider for the face engine's feature 3, applied when the
 * slider is let go.
 */
public class EditorViewEnlargeEyes extends BeautyEditorViewBase implements SeekBar.OnSeekBarChangeListener {
    private final FeatureInfo featureInfo;
    private SeekBar seekBar;

    public EditorViewEnlargeEyes(Context context, EditManager editManager) {
        this(context, editManager, 8, 3, R.string.edt_lbl_enlargeeyes);
    }

    /** The same slider for another edit mode, face engine feature and label. */
    protected EditorViewEnlargeEyes(Context context, EditManager editManager, int editMode, int feature, int label) {
        super(context, editManager, editMode);
        // Intensity 50 puts the slider at its middle, since its max is set to 100.
        featureInfo = new FeatureInfo(feature, 50);
        inflate(getContext(), R.layout.adedit_editor_panel_trim_bottom, bottomPanel);
        adjustPanelHeights();
        ((TextView) bottomPanel.findViewById(R.id.tx_content)).setText(label);
        seekBar = findViewById(R.id.editor_trim_seek);
        seekBar.setMax(100);
        seekBar.setProgress(featureInfo.GetIntensity());
        seekBar.setOnSeekBarChangeListener(this);
        onPrepare();
        // With a face already found, the starting intensity is applied right away instead of
        // waiting for a slider release.
        if (isFaceReady()) {
            applyFeature();
        }
    }

    private void applyFeature() {
        Bitmap bitmap = faceEngine.getEditBitmap().getBitmap();
        // A null bitmap skips the whole update: neither the feature nor the redraw happens.
        if (bitmap != null) {
            faceEngine.applyFeature(featureInfo);
            faceEngine.applyBitmap(bitmap);
            displayView.invalidate();
        }
    }

    @Override
    protected void initViews() {
        applyFeature();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean hasPendingChanges() {
        // Any intensity above 0 counts as a change, so the untouched start value of 50 already
        // reports pending changes; only sliding to 0 reports none.
        return featureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the value is stored here; for example 73 shows "73%", and the image stays as it is
        // until the finger lifts.
        featureInfo.setIntensity(progress);
        barText.setVisibility(View.VISIBLE);
        barText.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without a face engine nothing is applied and the bar text is not hidden.
        if (faceEngine != null) {
            applyFeature();
            hideBarTextDelayed();
        }
    }
}
