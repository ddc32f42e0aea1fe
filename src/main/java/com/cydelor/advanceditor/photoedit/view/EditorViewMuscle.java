/*
 * Shows a panel that lays a muscle overlay, picked from a horizontal thumbnail list, over the
 * photo and renders it through the shared parameter object from getParams(). The constructors fill
 * the path lists for the edit mode first, then wire the views and apply a default overlay.
 * Thumbnail clicks, tab switches, the intensity slider and corner drags in the adjust view each
 * write fields of renderParams, then call applyParams() and refreshRender(). Touches on the scale
 * view are passed to the adjust view. Saving renders into a new bitmap the size of the base image
 * and hands it to the edit manager and its history.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrovo.renderlite.callback.SaveCompleteListener;
import com.lanrovo.renderlite.param.ParamMuscle;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.body.MuscleThumbs;
import com.cydelor.advanceditor.photoedit.body.adapter.MuscleAdapter;
import com.cydelor.advanceditor.photoedit.body.adjustview.MuscleAdjustView;

import java.util.ArrayList;
import java.util.List;

/**
 * 美型功能视图
 */
public class EditorViewMuscle extends EditorViewBodyBase implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Filled by loadMuscleResources() before the views are built; in mode 47 only the male list
     * receives entries and the female list stays empty.
     */
    protected final List<String> maleImagePaths = new ArrayList<>();
    protected final List<String> femaleImagePaths = new ArrayList<>();
    /**
     * 当前编辑类型
     */
    private int editMode = 46;
    /**
     * The one list view for both tabs; tab clicks swap its adapter data between the male and
     * female path lists.
     */
    private RecyclerView maleRecyclerView;
    private MuscleAdapter muscleAdapter;
    protected TextView maleTab;
    protected TextView femaleTab;
    protected SeekBar intensitySeekBar;

    private ImageView adjustToggleView;
    /**
     * Assigned only when hasImage() holds at setup; saveResult() reads its width and height to
     * size the output bitmap.
     */
    private Bitmap baseBitmap;
    private float imageWidth;
    private float imageHeight;

    private PointF touchDownPoint = new PointF();
    /**
     * The same object returned by getParams(); every change writes its fields and then calls
     * applyParams() and refreshRender().
     */
    protected ParamMuscle renderParams;

    public EditorViewMuscle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Paths must be loaded before initViews(), because the adapter receives maleImagePaths and
        // initDefaultState() reads the first entry.
        loadMuscleResources();
        initViews();
    }

    public EditorViewMuscle(Context context, EditManager editManager, int mode) {
        super(context, editManager, mode);
        // Stored only after the super constructor returns, so it overwrites the field
        // initializer's 46 with the caller's mode.
        this.editMode = mode;
        loadMuscleResources();
        initViews();
    }

    /**
     * 初始化基本UI
     */
    protected void initViews() {
        renderParams = (ParamMuscle) getParams();

        // 初始化各个控件
        maleTab = bottomPanel.findViewById(R.id.tv_muscle_male);
        // The male tab starts selected, so initDefaultState() takes its default overlay from the
        // male list.
        maleTab.setSelected(true);
        femaleTab = bottomPanel.findViewById(R.id.tv_muscle_female);
        adjustToggleView = findViewById(R.id.iv_adjust_change);
        adjustToggleView.setOnClickListener(this);

        intensitySeekBar = findViewById(R.id.editor_filter_seek);
        intensitySeekBar.setOnSeekBarChangeListener(this);
        // Progress 100 maps to alpha 100 / 100f = 1.0 in onProgressChanged; the listener is set
        // first, so this call can already render.
        intensitySeekBar.setProgress(100);
        ((MuscleAdjustView) adjustView).setRender(photoView);
        // The adapter, the render preparation and the buttons are set up before the base image and
        // default state are applied.
        setupRecyclerView();
        prepareRender();
        initButtons();

        // 应用原图并重置渲染参数
        if (hasImage()) {
            applyBaseImage();
        }


        // Runs after the views exist, because it reads maleTab's selection and changes visibility
        // of the adjust view and toolbar.
        initDefaultState();

        // 调整回调
        ((MuscleAdjustView) adjustView).setOnAdjustChangedListener(new MuscleAdjustView.OnAdjustChangedListener() {
            @Override
            public void onAdjust(float[] newVertices) {
                // The adjust view passes its edited vertices, which become the overlay corners
                // before re-rendering.
                renderParams.corners = newVertices;
                applyParams();
                refreshRender();
            }
        });
    }

    private void initDefaultState() {
        adjustView.setVisibility(VISIBLE);
        originalButton.setVisibility(VISIBLE);
        toolbarView.setVisibility(VISIBLE);
        photoView.getScaleView().setMaxScaleFactor(2.0f);
        photoView.getScaleView().setOnTouchListener(this);

        // Resets to full alpha with no overlay, then picks the first thumbnail of the selected
        // tab; an empty list leaves resPath as "".
        renderParams.alpha = 1.0f;
        renderParams.resPath = "";
        renderParams.encrypted = true;
        renderParams.resUpdated = true;
        if (maleTab.isSelected()) {
            if (!maleImagePaths.isEmpty()) {
                // The overlay path is the thumbnail path with "thumb.jpg" replaced, e.g.
                // ".../a/thumb.jpg" becomes ".../a/m.png"; every occurrence is replaced.
                renderParams.resPath = maleImagePaths.get(0).replace("thumb.jpg", "m.png");
            }
        } else {
            if (!femaleImagePaths.isEmpty()) {
                renderParams.resPath = femaleImagePaths.get(0).replace("thumb.jpg", "m.png");
            }
        }
    }

    private void loadMuscleResources() {
        // Mode 46 accepts only exactly two lists (male, then female) and mode 47 only exactly one;
        // any other shape or mode leaves both lists empty.
        List<List<String>> musclePaths = MuscleThumbs.getPaths(getEditMode());
        if (getEditMode() == 46) {
            if (musclePaths != null && musclePaths.size() == 2) {
                maleImagePaths.clear();
                femaleImagePaths.clear();
                maleImagePaths.addAll(musclePaths.get(0));
                femaleImagePaths.addAll(musclePaths.get(1));
            }
        } else if (getEditMode() == 47) {
            if (musclePaths != null && musclePaths.size() == 1) {
                maleImagePaths.clear();
                maleImagePaths.addAll(musclePaths.get(0));
            }
        }
    }

    /**
     * Protected so that a subclass can supply a different adapter; setupRecyclerView() calls it
     * once.
     */
    protected MuscleAdapter createAdapter() {
        return new MuscleAdapter(context);
    }

    private void setupRecyclerView() {
        // 初始化男数据重用控制器
        maleRecyclerView = findViewById(R.id.rv_muscle_male);
        maleRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        muscleAdapter = createAdapter();
        maleRecyclerView.setAdapter(muscleAdapter);
        muscleAdapter.setPaths(maleImagePaths);
        muscleAdapter.setListener(new MuscleAdapter.MuscleItemListener() {
            @Override
            public void onNoneClick() {

                // Choosing "none" hides the controls, clears the overlay path, forces alpha to 1.0
                // whatever the slider shows, and resets the adjust view layout.
                adjustView.setVisibility(GONE);
                toolbarView.setVisibility(GONE);
                originalButton.setVisibility(GONE);
                renderParams.resPath = "";
                renderParams.alpha = 1.0f;
                renderParams.encrypted = true;
                renderParams.resUpdated = true;
                applyParams();
                refreshRender();
                ((MuscleAdjustView) adjustView).reinitLayout();
            }

            @Override
            public void onItemClick(int position, String path) {
                // Uses the current slider value as the intensity, e.g. progress 60 gives alpha
                // 0.6.
                applyEffect(path.replace("thumb.jpg", "m.png"), intensitySeekBar.getProgress() / 100f);
            }
        });
    }

    @Override
    public boolean canConfirm() {
        // Confirm is allowed once the parameters differ from their defaults, or when the base
        // class allows it.
        return !renderParams.isDefault() || super.canConfirm();
    }

    @Override
    protected void initButtons() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(this);
        // Ripple backgrounds are set only on API 21 and above; older devices keep the layout's
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        maleTab.setOnClickListener(this);
        femaleTab.setOnClickListener(this);

        // Mode 47 has a single path list, so the gender tabs are hidden; other modes leave their
        // layout visibility.
        if (getEditMode() == 47) {
            maleTab.setVisibility(GONE);
            femaleTab.setVisibility(GONE);
        } else if (getEditMode() == 46) {
            maleTab.setVisibility(VISIBLE);
            femaleTab.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Runs for programmatic changes too, since fromUser is not checked; progress 0 to 100 maps
        // to alpha 0.0 to 1.0.
        renderParams.alpha = i / 100f;
        applyParams();
        refreshRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected int getEffectId() {
        return 104;
    }

    @Override
    public void onClick(View view) {

        // Clicks are dropped while isBusy() holds, which includes cancel and confirm.
        if (isBusy()) {
            return;
        }

        if (view.getId() == R.id.editor_button_cancel) {
            // The compare area is hidden before leaving the editor through cancel or confirm.
            findViewById(R.id.editor_bottom_compare_rl).setVisibility(View.GONE);
            handleCancel(-1);
        } else if (view.getId() == R.id.editor_button_confirm) {
            findViewById(R.id.editor_bottom_compare_rl).setVisibility(View.GONE);
            confirm();
        } else if (view.getId() == R.id.tv_muscle_male) {
            // Tapping the tab that is already selected does nothing; a switch swaps the list and
            // applies its first item at the current intensity.
            if (!maleTab.isSelected()) {
                maleTab.setSelected(true);
                femaleTab.setSelected(false);
                muscleAdapter.setPaths(maleImagePaths);
                if (!maleImagePaths.isEmpty()) {
                    applyEffect(maleImagePaths.get(0).replace("thumb.jpg", "m.png"), intensitySeekBar.getProgress() / 100f);
                }
            }

        } else if (view.getId() == R.id.tv_muscle_female) {
            if (!femaleTab.isSelected()) {
                maleTab.setSelected(false);
                femaleTab.setSelected(true);
                muscleAdapter.setPaths(femaleImagePaths);
                if (!femaleImagePaths.isEmpty()) {
                    applyEffect(femaleImagePaths.get(0).replace("thumb.jpg", "m.png"), intensitySeekBar.getProgress() / 100f);
                }
            }
        } else if (view.getId() == R.id.iv_adjust_change) {
            toggleAdjustMode();
        }

    }

    private void toggleAdjustMode() {
        // The drawable level holds the toggle state: level 0 moves the adjust view to mode 1, any
        // other level moves it back to mode 0.
        if (adjustToggleView.getDrawable().getLevel() == 0) {
            adjustToggleView.setImageLevel(1);
            ((MuscleAdjustView) adjustView).setMode(1);
        } else {
            adjustToggleView.setImageLevel(0);
            ((MuscleAdjustView) adjustView).setMode(0);
        }
        // Redraws the adjust view so that the new mode shows at once.
        adjustView.invalidate();
    }

    @Override
    protected boolean supportsOriginal() {
        return true;
    }

    @Override
    protected boolean supportsCompare() {
        return false;
    }

    private void applyEffect(String resPath, float alpha) {
        // Any chosen overlay shows the adjust view, toolbar and original button again, which
        // "none" had hidden.
        adjustView.setVisibility(VISIBLE);
        toolbarView.setVisibility(VISIBLE);
        originalButton.setVisibility(VISIBLE);
        renderParams.resPath = resPath;
        renderParams.alpha = alpha;
        renderParams.encrypted = true;
        // Set on every path change, including the first, so the renderer treats the resource as
        // changed.
        renderParams.resUpdated = true;
        applyParams();
        refreshRender();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Read once so that ACTION_MOVE can send one-finger moves to handleTouch and two-finger
        // moves to handleMultiTouch; three or more fingers are ignored.
        int pointCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            // Only the first finger down and the last finger up go to handleTouch; extra fingers
            // going down or up go to handleMultiTouch.
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.x = event.getX();
                touchDownPoint.y = event.getY();
                ((MuscleAdjustView) adjustView).handleTouch(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                ((MuscleAdjustView) adjustView).handleMultiTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (1 == pointCount) {
                    ((MuscleAdjustView) adjustView).handleTouch(event);
                } else if (2 == pointCount) {
                    ((MuscleAdjustView) adjustView).handleMultiTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                ((MuscleAdjustView) adjustView).handleTouch(event);
                break;
        }
        // Returning false lets the scale view still process the same event for its own zoom and
        // pan.
        return false;
    }

    private void applyBaseImage() {
        // The bitmap comes from the edit manager; its size is stored as floats and passed back as
        // the texture size.
        baseBitmap = editManager.getEditBitmap().getBitmap();
        photoView.setImage(baseBitmap);
        imageWidth = baseBitmap.getWidth();
        imageHeight = baseBitmap.getHeight();
        // The float-to-int casts are exact because the values came from the bitmap's int
        // dimensions.
        photoView.getScaleView().setTextureSize((int)imageWidth, (int)imageHeight);
    }

    @Override
    protected void inflateMainLayout() {
        inflate(getContext(), R.layout.adedit_photo_edit_view_muscle, this);
    }

    @Override
    protected void inflateBottomPanel() {
        inflate(getContext(), R.layout.adedit_editor_panel_muscle_bottom, bottomPanel);
    }

    @Override
    protected View createAdjustView() {
        return new MuscleAdjustView(this.context);
    }

    @Override
    protected void showAdjustView() {
        // The compare view is hidden while the adjust view is shown and enabled.
        compareView.setVisibility(GONE);
        adjustView.setVisibility(VISIBLE);
        adjustView.setEnabled(true);
        // 等图片布局完成后再取显示区域
        photoView.post(new Runnable() {
            @Override
            public void run() {
                ((MuscleAdjustView) adjustView).setmImageRectF(photoView.getImageArea());
                // Redraws after the adjust view has the image rectangle, so its handles line up
                // with the displayed image.
                invalidate();
            }
        });
    }

    @Override
    protected void setOriginal(boolean isOrigin) {
        // The original button stays visible either way; showing the original also shows the adjust
        // view, and the processed image hides it.
        originalButton.setVisibility(VISIBLE);
        if (isOrigin) {
            photoView.setShowOriginal(true);
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            ((MuscleAdjustView) adjustView).show();
        } else {
            photoView.setShowOriginal(false);
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            ((MuscleAdjustView) adjustView).hide();
        }
    }

    @Override
    protected void saveResult() {
        // Allocates output at the base image's size; if this or photoView is null, nothing is
        // saved and handleConfirm() is not reached.
        final Bitmap bitmap = BitmapPool.BitmapFactoryUtil.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight());
        if (bitmap != null && photoView != null) {
            photoView.save(bitmap, new SaveCompleteListener() {
                @Override
                public void onSaveComplete(boolean result) {
                    if (result && editManager != null && bitmap != null) {
                        // On success the new bitmap is handed to the edit manager; on failure it
                        // is recycled, because nothing else holds it.
                        editManager.setBitmap(bitmap);
                        // The history receives the editor's bitmap after setBitmap, not the local
                        // bitmap directly.
                        editManager.getHistory().push(editManager.getEditBitmap().getBitmap());
                    } else if (bitmap != null) {
                        BitmapPool.BitmapFactoryUtil.recycleBitmap(bitmap);
                    }
                    // Called after every save attempt that reached the callback, whether or not it
                    // succeeded.
                    handleConfirm(0);
                }
            });
        }
    }
}
