/*
 * Muscle (abs) editor panel for templates, built on the EditorViewMuscle base with its own layouts
 * and adapter. initViews sets up the render view and inserts the adjust view before the base
 * initializes. setImage loads the photo, and setUp restores the gender tab, the intensity and the
 * selected style from an IAction. renderBitmap saves the result into a new bitmap. The selected
 * style reaches rendering through renderParams.resPath, which is derived from the chosen thumbnail
 * path.
 */
package com.rendalia.selfie.statictemplate.cloud.muscle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.melnetor.callback.ResultCallback;
import com.rendalia.selfie.statictemplate.R;
import com.cydelor.advanceditor.photoedit.body.adapter.MuscleAdapter;
import com.cydelor.advanceditor.photoedit.view.EditorViewMuscle;
import com.calnonex.component.base.component.static_edit.icellview.IAction;

import java.util.List;

public class TemplateViewMuscle extends EditorViewMuscle {
    private MuscleImageAdapter bodyAdapter;

    public TemplateViewMuscle(Context context) {
        super(context, null, 46);
    }

    @Override
    protected MuscleAdapter createAdapter() {
        // Kept in a field so setUp can hand it the path list and the selected index.
        bodyAdapter = new MuscleImageAdapter(getContext());
        return bodyAdapter;
    }

    public void setUp(final IAction action) {
        // A missing intensity defaults to 0.7, which becomes progress 70.
        Float f = action.getIntensity();
        if (f == null) {
            f = 0.7f;
        }
        intensitySeekBar.setProgress((int) (f * 100));
        // A null or empty gender counts as "0" and selects the female tab; any other value selects
        // male.
        if ("0".equals(TextUtils.isEmpty(action.getGender()) ? "0" : action.getGender())) {
            femaleTab.setSelected(true);
            maleTab.setSelected(false);
        } else {
            maleTab.setSelected(true);
            femaleTab.setSelected(false);
        }
        // keep only the part after "_abs"
        String path = action.getPath();
        if (path != null && !TextUtils.isEmpty(path)) {
            // With "res_abs/male04", index is 3 and the path becomes "/male04"; an "_abs" at
            // position 0 is left in place.
            int index = path.indexOf("_abs");
            if (index > 0) {
                path = path.substring(index + 4);
            }
        }

        if (maleTab.isSelected()) {
            List<String> paths = maleImagePaths;
            int currentIndex = 0;

            if (!maleImagePaths.isEmpty()) {
                // A null path turns into the string "malenull" here, which selects index 0 unless
                // some item contains that text.
                path = "male" + path;
                // The loop stops at the first item that contains the path (e.g. "male/male04" in
                // "muscle/abs/male/male04/thumb.jpg"); if none does, currentIndex falls back to 0.
                while (currentIndex < maleImagePaths.size()) {
                    if (maleImagePaths.get(currentIndex).contains(path)) {
                        break;
                    }
                    currentIndex++;
                }
                if (currentIndex >= maleImagePaths.size()) {
                    currentIndex = 0;
                }
                // Example: ".../male04/thumb.jpg" gives ".../male04/m.png". With an empty list,
                // resPath is left unchanged and the adapter gets the empty list with index 0.
                renderParams.resPath = paths.get(currentIndex).replace("thumb.jpg", "m.png");
            }
            bodyAdapter.setItems(paths, currentIndex);
        } else {
            // Same search as the male branch, with the prefix "female".
            List<String> paths = femaleImagePaths;
            int currentIndex = 0;
            if (!femaleImagePaths.isEmpty()) {
                path = "female" + path;
                while (currentIndex < femaleImagePaths.size()) {
                    if (femaleImagePaths.get(currentIndex).contains(path)) {
                        break;
                    }
                    currentIndex++;
                }
                if (currentIndex >= femaleImagePaths.size()) {
                    currentIndex = 0;
                }
                renderParams.resPath = paths.get(currentIndex).replace("thumb.jpg", "m.png");

            }
            bodyAdapter.setItems(paths, currentIndex);
        }
        bottomPanel.setVisibility(VISIBLE);
        findViewById(R.id.editor_button_confirm).setVisibility(VISIBLE);
    }


    private void initDefaultState() {
        // The body base has already put the render view at index 0, below the adjust view.
        photoView.setSurfaceViewSizeFixed(true);
        // The adjust view is shown only after the renderer reports that it is prepared.
        photoView.setRenderPreparedCallback(() -> TemplateViewMuscle.this.showAdjustView());
    }

    private void loadMuscleResources() {
        adjustView = createAdjustView();
        // Rules 2 and 3 are ABOVE the bottom panel and BELOW the top panel, so the adjust view
        // fills the space between them. Index 1 puts it above the render view, and it starts
        // disabled.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(2, R.id.editor_panel_bottom);
        layoutParams.addRule(3, R.id.editor_panel_top);
        addView(adjustView, 1, layoutParams);
        adjustView.setEnabled(false);
    }

    protected void initControls() {

    }

    @Override
    protected boolean hasImage() {
        // The photo comes through setImage, not from an edit session.
        return false;
    }

    @Override
    public boolean canConfirm() {
        return true;
    }

    @Override
    protected void initViews() {
        // Both steps run before super.initViews, so the render view settings and the adjust view
        // are in place before the base initializes.
        initDefaultState();
        loadMuscleResources();
        super.initViews();
        maleTab.setOnClickListener(this);
        femaleTab.setOnClickListener(this);
    }

    /**
     * The texture size must match the bitmap for scaling.
     */
    public void setImage(final Bitmap bitmap) {
        photoView.setImage(bitmap);
        photoView.getScaleView().setTextureSize(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void inflateMainLayout() {
        inflate(getContext(), R.layout.template_edit_view_muscle, this);
    }

    protected void initShowProportionAndProportionView() {

    }

    protected void onActivated() {

    }

    protected void onDeactivated() {

    }

    protected boolean hasEffect() {
        return false;
    }

    @Override
    protected void inflateBottomPanel() {
        inflate(getContext(), R.layout.template_edit_view_muscle_bottom, bottomPanel);
    }

    public void renderBitmap(final int n, final int n2, final ResultCallback<Bitmap> resultCallback) {
        // Bitmap.createBitmap throws for a zero or negative size instead of returning null.
        final Bitmap bitmap = Bitmap.createBitmap(n, n2, Bitmap.Config.ARGB_8888);
        if (bitmap != null && this.photoView != null) {
            // On success the callback owns the bitmap; on failure the bitmap is recycled and null
            // is delivered.
            this.photoView.save(bitmap, aBoolean -> deliverResult(resultCallback, bitmap, aBoolean));
        } else {
            if (bitmap != null) {
                bitmap.recycle();
            }
            resultCallback.doCallback(null);
        }
    }

    private static void deliverResult(final ResultCallback resultCallback, final Bitmap bitmap, final boolean b) {
        if (b) {
            resultCallback.doCallback(bitmap);
        } else {
            bitmap.recycle();
            resultCallback.doCallback(null);
        }
    }
}
