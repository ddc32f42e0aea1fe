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
 * Edit mode 100: one strength slider for the face engine's feature 8, applied when the
 * slider is let go.
 */
public class EditorViewFaceColor extends BeautyEditorViewBase implements SeekBar.OnSeekBarChangeListener {
    private final FeatureInfo featureInfo = new FeatureInfo(8, 50);
    private SeekBar seekBar;

    public EditorViewFaceColor(Context context, EditManager editManager) {
        super(context, editManager, 100);
        inflate(getContext(), R.layout.adedit_editor_panel_trim_bottom, bottomPanel);
        adjustPanelHeights();
        ((TextView) bottomPanel.findViewById(R.id.tx_content)).setText(R.string.edt_lbl_facecolor);
        seekBar = findViewById(R.id.editor_trim_seek);
        seekBar.setMax(100);
        seekBar.setProgress(featureInfo.GetIntensity());
        seekBar.setOnSeekBarChangeListener(this);
        onPrepare();
        if (isFaceReady()) {
            applyFeature();
        }
    }

    private void applyFeature() {
        Bitmap bitmap = faceEngine.getEditBitmap().getBitmap();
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
        return featureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        featureInfo.setIntensity(progress);
        barText.setVisibility(View.VISIBLE);
        barText.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (faceEngine != null) {
            applyFeature();
            hideBarTextDelayed();
        }
    }
}
