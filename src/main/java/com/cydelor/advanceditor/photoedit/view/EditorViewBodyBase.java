package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.photoedit.R;
import com.lanrovo.renderlite.callback.SaveCompleteListener;
import com.lanrovo.renderlite.param.FaceTuneParam;
import com.lanrovo.renderlite.param.ParamBase;

import java.util.Arrays;

/**
 * Base of the body panels (muscle, slim, sexy, taller): the photo shown in a render view with one
 * render effect (getEffectId) whose parameters the panel changes, an adjust layer over the photo, the
 * strength bar row as toolbar, and saving the rendered photo back to the editor on confirm.
 */
public class EditorViewBodyBase extends PhotoEditorViewBase {

    protected EditManager editManager;
    protected SafeEditRenderView photoView;
    protected View adjustView;
    protected View toolbarView;
    protected View compareView;
    private int effectHandle;
    private boolean busy = false;

    public EditorViewBodyBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpBody();
    }

    public EditorViewBodyBase(Context context, EditManager manager, int mode) {
        super(context, manager, mode);
        editManager = manager;
        setUpBody();
    }

    @Override
    protected void inflateLayout() {
        inflateMainLayout();
    }

    protected void inflateMainLayout() {
        super.inflateLayout();
    }

    protected void inflateBottomPanel() {
    }

    protected View createAdjustView() {
        return new View(context);
    }

    /** The render effect the panel draws (its type in the render engine). */
    protected int getEffectId() {
        return 0;
    }

    protected boolean supportsOriginal() {
        return true;
    }

    protected boolean supportsCompare() {
        return false;
    }

    private void setUpBody() {
        inflateBottomPanel();
        adjustPanelHeights();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        params.addRule(RelativeLayout.BELOW, R.id.editor_panel_top);
        photoView = new SafeEditRenderView(context);
        addView(photoView, 0, params);
        adjustView = createAdjustView();
        adjustView.setVisibility(GONE);
        addView(adjustView, 1, new RelativeLayout.LayoutParams(params));
        toolbarView = filterSeekLayout;
        compareView = originalLabel;
        originalButton.setVisibility(supportsOriginal() ? VISIBLE : GONE);
        compareView.setVisibility(supportsCompare() ? VISIBLE : GONE);
        effectHandle = photoView.queryInt(getEffectId(), 0);
    }

    /** The parameters of the panel's render effect. */
    public ParamBase getParams() {
        return photoView.getParam(effectHandle);
    }

    /** Shows the photo in the render view instead of the plain display, with the effect on. */
    protected void prepareRender() {
        displayView.setVisibility(GONE);
        photoView.setVisibility(VISIBLE);
        photoView.setEffectVisible(effectHandle);
        showAdjustView();
    }

    protected void showAdjustView() {
        adjustView.setVisibility(VISIBLE);
    }

    protected boolean hasImage() {
        return hasLoadedImage();
    }

    /** Hands the changed parameters to the render engine. */
    protected void applyParams() {
        photoView.updateParam(effectHandle);
    }

    protected void refreshRender() {
        photoView.requestRender();
    }

    /** True while the result is being saved. */
    protected boolean isBusy() {
        return busy;
    }

    /** True when the effect changes the photo. */
    public boolean canConfirm() {
        ParamBase params = getParams();
        return params != null && !params.isDefault();
    }

    protected void initButtons() {
        onPrepare();
    }

    @Override
    protected void confirm() {
        if (!canConfirm()) {
            handleConfirm(0);
            return;
        }
        busy = true;
        saveResult();
    }

    @Override
    protected void setOriginal(boolean original) {
        originalButton.setVisibility(VISIBLE);
        photoView.setShowOriginal(original);
        originalButton.setBackgroundResource(original ? R.drawable.adedit_but_original_pressed
                : R.drawable.adedit_but_original_normal);
    }

    /** Renders the photo with the effect into a new bitmap and gives it to the editor. */
    protected void saveResult() {
        Bitmap source = editManager.getEditBitmap().getBitmap();
        final Bitmap bitmap = BitmapPool.BitmapFactoryUtil.createBitmap(source.getWidth(), source.getHeight());
        photoView.save(bitmap, new SaveCompleteListener() {
            @Override
            public void onSaveComplete(boolean result) {
                if (result && bitmap != null) {
                    editManager.setBitmap(bitmap);
                    editManager.getHistory().push(editManager.getEditBitmap().getBitmap());
                } else if (bitmap != null) {
                    BitmapPool.BitmapFactoryUtil.recycleBitmap(bitmap);
                }
                busy = false;
                handleConfirm(0);
            }
        });
    }

    /**
     * Sets up a panel whose strength bar (0..100) scales one fixed reshape: pushes holds x, y, dx,
     * dy per point in 0..1 photo coordinates, handed to the engine's reshape effect (111).
     */
    protected void startStrengthPanel(final float[] pushes) {
        initButtons();
        if (hasImage()) {
            Bitmap source = editManager.getEditBitmap().getBitmap();
            photoView.setImage(source);
            photoView.getScaleView().setTextureSize(source.getWidth(), source.getHeight());
        }
        prepareRender();
        toolbarView.setVisibility(VISIBLE);
        filterSeekBar.setMax(100);
        filterSeekBar.setProgress(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FaceTuneParam params = (FaceTuneParam) getParams();
                if (progress == 0) {
                    params.params = new float[0];
                    params.strength = new float[0];
                } else {
                    params.params = pushes;
                    params.strength = new float[pushes.length / 4];
                    Arrays.fill(params.strength, progress / 100f);
                }
                applyParams();
                refreshRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoView.release();
    }
}
