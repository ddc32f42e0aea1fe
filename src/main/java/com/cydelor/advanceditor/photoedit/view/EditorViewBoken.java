/*
 * Blurs the background behind a detected subject with one of four bokeh shapes, or lets the user
 * paint the blurred area by hand. The editor's bitmap is copied into a SpliteView placed under the
 * panels. That view runs face segmentation and renders each bokeh pass inside
 * FileUtils.runWithProgress. The field mode (0 to 4) ties the shape list, the seek bar and the
 * paint tools together: the seek bar sets blur strength in modes 0 to 3 and brush width in mode 4,
 * and each mode's last value is kept in intensities. Confirming writes the rendered bitmap into
 * the edit session once and then calls handleConfirm.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.util.FileUtils;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.bokeh.BokehAdapter;
import com.cydelor.advanceditor.photoedit.course.BokenCourseActivity;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.Logger;
import com.cydelor.facesegment.FaceSegmentView;
import com.cydelor.facesegment.SpliteView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditorViewBoken extends PhotoEditorViewBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BokehAdapter.OnBokehSelectListener {
    private static final String TAG = "EditorViewPortrait";

    /**
     * Current tool: 0 DISK, 1 TRIANGLE, 2 HEXAGONAL, 3 HEART, 4 manual painting. It is also the
     * index into intensities and starts at 0, matching the DISK pass run by setupFaceSegment.
     */
    private int mode = 0;
    /**
     * Set by onStart; the confirm button checks it so the result is saved and confirmed only once.
     */
    private boolean confirmed = false;
    /**
     * Main-thread handler passed to runWithProgress and used to post the first-run course launch
     * back to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RelativeLayout buttonContainer;
    private ImageView revertView;
    private ImageView processView;
    private BokehAdapter adapter;
    private RecyclerView bokehRecyclerView;

    private SpliteView spliteView;
    /**
     * Last seek bar value per mode, indexed by mode. Modes 0 to 3 start at 70, which toRadius
     * turns into radius 7. Mode 4 starts at 50, which onProgressChanged turns into the same brush
     * factor of 130 that setupFaceSegment uses.
     */
    private List<Integer> intensities = new ArrayList<>(Arrays.asList(70, 70, 70, 70, 50));

    public EditorViewBoken(Context context, EditManager editor) {
        super(context, editor, 48);
        init();
    }



    /**
     * Layout-inflation constructor; it runs the same init as the editor constructor.
     */
    public EditorViewBoken(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_boken_layout, this);
    }

    /**
     * 初始化视图
     */
    private void init() {
        // The bottom controls must be inflated into bottomPanel before the findViewById calls
        // below can resolve the revert, process, button and recycler views.
        inflate(context, R.layout.adedit_editor_panel_boken_bottom, bottomPanel);
        processView = findViewById(R.id.iv_process);
        processView.setOnClickListener(this);
        revertView = findViewById(R.id.iv_revert);
        revertView.setOnClickListener(this);
        // Revert and process start disabled; they only become active through updateButtons while
        // painting in mode 4.
        processView.setEnabled(false);
        revertView.setEnabled(false);
        // Must run before onPrepare and the seek bar setup, because it may already load the image
        // and start segmentation.
        initSpliteView();
        onPrepare();
        buttonContainer = findViewById(R.id.editor_button_ba);
        // 70 matches intensities.get(0), so the bar agrees with the initial DISK pass.
        filterSeekBar.setProgress(70);
        filterSeekBar.setOnSeekBarChangeListener(this);
        bokehRecyclerView = findViewById(R.id.boken_recyclerview);
        adapter = new BokehAdapter(context);
        bokehRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        bokehRecyclerView.setAdapter(adapter);
        adapter.setListener(this);

    }

    /**
     * isAuto is true when the course opens on first use from setupFaceSegment, and false when the
     * user picks item 5 in the list.
     */
    private void startCourse(boolean isAuto) {
        Intent intent = new Intent(context, BokenCourseActivity.class);
        intent.putExtra("isAuto", isAuto);
        context.startActivity(intent);
    }
    /**
     * 初始化绘制视图
     */
    private void initSpliteView() {
        spliteView = new SpliteView(context);
        // Fills the parent above the bottom panel and is added at index 0, so it sits beneath the
        // existing panels and overlay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(spliteView, 0, params);

        // If the image is not ready yet, onReady does the same loading and segmentation later.
        if (hasLoadedImage()) {
            loadImage();
            setupFaceSegment();
        }
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // Works on a mutable ARGB_8888 copy so the view's drawing never touches the editor's own
        // bitmap. displayView is hidden only when that copy is usable.
        Bitmap bitmap = editor.getEditBitmap().getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap != null && !bitmap.isRecycled()) {
            spliteView.setImage(bitmap);
            displayView.setVisibility(View.GONE);
        }
    }


    /**
     * Maps a 0–100 progress to a blur radius from 0 to 9 by dropping the fraction of progress/10.
     * For example, 70 gives 7, 95 gives 9, 100 gives 10 and is capped at 9, and 5 gives 0.
     */
    private static int toRadius(int progress) {
        int radius = (int) ((progress / (double) 100) * 10);
        if (radius > 9) {
            radius = 9;
        }
        if (radius < 0) {
            radius = 0;
        }
        return radius;
    }


    /**
     * 设置分割视图
     */
    private void setupFaceSegment() {
        // Skips the whole setup, including segmentation and listeners, when there is no handler to
        // post results to.
        if (handler == null) {
            return;
        }
        spliteView.setOptionMode(false);
        spliteView.enableMagnifier(false);

        // Default brush width is density × 130 × 0.18. At density 2 that is 46.8 px, the same
        // value the mode-4 slider formula gives at progress 50.
        float cursor = getResources().getDisplayMetrics().density * 130f * 18f / 100f;
        spliteView.setPaintWidth(cursor);

        spliteView.setPaintColor(Color.parseColor("#60FFFFFF"));
        spliteView.setAnimColor(Color.parseColor("#99FF2E63"));

        // Painting stays off until the user picks mode 4 in onBokehSelected.
        spliteView.setDaubEnable(false);

        FileUtils.runWithProgress((Activity) context, new Runnable() {
            @Override
            public void run() {
                // Segmentation must finish before the first bokeh pass can use its mask. A failure
                // in either step is only logged, and the course check below still runs.
                try {
                    spliteView.doFaceSegment();
                    // Initial pass uses DISK at radius 7, matching mode 0 and its stored intensity
                    // of 70.
                    spliteView.processBokeh(toRadius(70), FaceSegmentView.BokehType.DISK);
                } catch (Exception e) {
                    Logger.error("EditorViewPortrait", e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // initVersionIfAbsent decides whether the course opens automatically; when
                        // it returns true, the course starts 300 ms later.
                        if(EditConfig.getInstance().initVersionIfAbsent("firstshowcourse")){
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startCourse(true);
                                }
                            }, 300);
                        }
                    }
                });
            }
        }, handler);

        // After each stroke in painting mode, the revert and process buttons are refreshed from
        // the view's state.
        spliteView.setActionUpListener(new FaceSegmentView.ActionUpListener() {
            @Override
            public void onActionUp() {
                if (mode == 4) {
                    updateButtons();
                }
            }
        });
    }

    /**
     * 绑定数据
     */
    @Override
    protected void onReady() {
        // Runs the same loading and segmentation as initSpliteView for the case where the image
        // arrives after construction.
        super.onReady();
        loadImage();
        setupFaceSegment();
    }

    /**
     * 销毁资源
     */
    @Override
    public void onDestroy() {
        // The segment view's resources are released before the base class tears down the rest.
        if (spliteView != null) {
            spliteView.onDestory();
        }
        super.onDestroy();
    }

    /**
     * 初始化底部栏
     */
    @Override
    protected void onPrepare() {
        View button = findViewById(R.id.editor_button_cancel);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A double tap on cancel is ignored, so handleCancel(-1) runs once.
                if (isDoubleClick()) {
                    return;
                }
                handleCancel(-1);
            }
        });
        button = findViewById(R.id.editor_button_confirm);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap after confirming does nothing, because onStart has already set
                // confirmed.
                if (!confirmed) {
                    onStart();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
    }

    /**
     * 保存虚化结果并确认
     */
    @Override
    public void onStart() {
        // Set first, so the confirm button is blocked even if saving produces no bitmap;
        // handleConfirm(0) runs in either case.
        confirmed = true;

        Bitmap bitmap = spliteView.saveBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            // The rendered bitmap is copied to a mutable ARGB_8888 bitmap before it is stored in
            // the session, and only a non-null, unrecycled copy is stored.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (bitmap != null && !bitmap.isRecycled()) {
                editor.getSession().setBitmap(bitmap);
                editor.getEditBitmap().setBitmap(editor.getEditBitmap().getBitmap());
            }
        }
        handleConfirm(0);
    }

    @Override
    public void showPanels() {
        // The 100 ms delay means topPanel and bottomPanel heights are read after layout has had a
        // chance to run.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                // Each panel slides in from off-screen by its own height: the top one from above,
                // the bottom one from below.
                TranslateAnimation topAnimation = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                topAnimation.setDuration(300);
                topPanel.startAnimation(topAnimation);
                TranslateAnimation bottomAnimation = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                bottomAnimation.setDuration(300);
                bottomPanel.startAnimation(bottomAnimation);

                // The display matrix is offset by the top height minus the bottom height, so the
                // image is placed in the space between the panels.
                displayView.initMatrix(0, topPanel.getHeight() - bottomPanel.getHeight());
                AlphaAnimation maskAnimation = new AlphaAnimation(0, 1);
                maskAnimation.setDuration(300);
                overlayPanel.startAnimation(maskAnimation);

                // Panels become visible when the fade starts. Button row and seek layout appear
                // only after it ends.
                maskAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (topPanel != null) {
                            topPanel.setVisibility(View.VISIBLE);
                        }
                        if (bottomPanel != null) {
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (buttonContainer != null) {
                            buttonContainer.setVisibility(View.VISIBLE);
                        }
                        if (filterSeekLayout != null) {
                            filterSeekLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, 100);
    }

    @Override
    public void hidePanels(final Animation.AnimationListener endListener) {
        post(new Runnable() {

            @Override
            public void run() {
                // Buttons and the slider are hidden at once, before the panels slide out.
                if (buttonContainer != null) {
                    buttonContainer.setVisibility(View.GONE);
                }
                if (filterSeekLayout != null) {
                    filterSeekLayout.setVisibility(View.GONE);
                }
                TranslateAnimation topAnimation = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                topAnimation.setDuration(300);
                topPanel.startAnimation(topAnimation);
                TranslateAnimation bottomAnimation = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                bottomAnimation.setDuration(300);
                bottomPanel.startAnimation(bottomAnimation);

                // The display matrix is reset, undoing the offset applied in showPanels.
                displayView.resetToIdentity();
                AlphaAnimation maskAnimation = new AlphaAnimation(1, 0);
                maskAnimation.setDuration(300);
                overlayPanel.startAnimation(maskAnimation);
                maskAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // At the end of the fade the bokeh view is hidden and the plain display
                        // view is shown again.
                        if (spliteView != null) {
                            spliteView.setVisibility(View.GONE);
                        }
                        if (displayView != null) {
                            displayView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Animation keeps only one listener, so a non-null endListener replaces the one
                // above and the view swap does not run.
                if (endListener != null) {
                    maskAnimation.setAnimationListener(endListener);
                }
            }
        });
    }


    @Override
    protected void setOriginal(boolean original) {
        // The pressed background means displayResult(true) is showing; the normal background means
        // displayResult(false) is showing.
        originalButton.setVisibility(View.VISIBLE);
        if (original) {
            spliteView.displayResult(true);
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
        } else {
            spliteView.displayResult(false);
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mode == 4) {
            // In painting mode the slider sets brush width as (progress × 1.6 + 50) × density ×
            // 0.18. For example, progress 50 at density 2 gives 130 × 2 × 0.18 = 46.8 px, and 100
            // at density 2 gives 75.6 px. The preview size stays shown until the touch ends.
            float cursor = (progress * 160f / 100f + 50f) * getResources().getDisplayMetrics().density * 18f / 100f;
            spliteView.setPaintWidth(cursor);
            spliteView.showPaintSize(true);
        } else {
            // Only user drags show the percentage label. Programmatic setProgress calls from
            // onBokehSelected leave it hidden.
            if (fromUser) {
                barText.clearAnimation();
                barText.setVisibility(VISIBLE);
                barText.setText(progress + "%");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        final int progress = seekBar.getProgress();

        // Painting mode stores the new brush value here, because the switch below has no case for
        // mode 4 and so starts no blur pass.
        if (mode == 4) {
            intensities.set(4, progress);
            spliteView.showPaintSize(false);
        } else {
            hideBarTextDelayed();
        }
        if (spliteView != null) {
            FileUtils.runWithProgress((Activity) context, new Runnable() {
                @Override
                public void run() {
                    // mode is read when the task runs, while progress was captured when the touch
                    // ended. Each shape mode stores its value and re-renders at
                    // toRadius(progress).
                    switch (mode) {
                        case 0: {
                            intensities.set(0, progress);
                            spliteView.processBokeh(toRadius(progress), FaceSegmentView.BokehType.DISK);
                        }
                        break;
                        case 1: {
                            intensities.set(1, progress);
                            spliteView.processBokeh(toRadius(progress), FaceSegmentView.BokehType.TRIANGLE);
                        }
                        break;

                        case 2: {
                            intensities.set(2, progress);
                            spliteView.processBokeh(toRadius(progress), FaceSegmentView.BokehType.HEXAGONAL);
                        }
                        break;
                        case 3: {
                            intensities.set(3, progress);
                            try {
                                spliteView.processBokeh(toRadius(progress), FaceSegmentView.BokehType.HEART);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }, handler);
        }
    }

    @Override
    public void onBokehSelected(int index) {
        Log.d(TAG, "onItemClick: " + index);
        // Picking the current mode again skips the re-render. Every index still ends by syncing
        // the slider to that mode's stored value.
        switch (index) {
            case 0: {
                if (mode != 0 && handler != null) {
                    mode = 0;
                    toggleSizeView(false);
                    // Leaving painting mode hides the size label and disables revert and process.
                    // The shape is then re-rendered at its remembered strength.
                    applyBokeh(FaceSegmentView.BokehType.DISK, intensities.get(0));
                }
            }
            break;
            case 1: {
                if (mode != 1 && handler != null) {
                    mode = 1;
                    toggleSizeView(false);
                    applyBokeh(FaceSegmentView.BokehType.TRIANGLE, intensities.get(1));
                }
            }
            break;
            case 2: {
                if (mode != 2 && handler != null) {
                    mode = 2;
                    toggleSizeView(false);
                    applyBokeh(FaceSegmentView.BokehType.HEXAGONAL, intensities.get(2));
                }
            }
            break;
            case 3: {
                if (mode != 3 && handler != null) {
                    mode = 3;
                    toggleSizeView(false);
                    applyBokeh(FaceSegmentView.BokehType.HEART, intensities.get(3));
                }
            }
            break;
            case 4: {
                if (mode != 4 && handler != null) {
                    mode = 4;
                    toggleSizeView(true);
                    // Painting mode enables strokes, briefly highlights the blur area, and hides
                    // that highlight and the brush preview after 1000 ms. No new blur pass runs.
                    spliteView.setDaubEnable(true);
                    spliteView.showBokehDaubArea(true, true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            spliteView.showBokehDaubArea(false, true);
                            spliteView.showPaintSize(false);
                        }
                    }, 1000);
                }
            }
            break;
            // Item 5 only opens the course. mode is unchanged, so the slider below keeps the
            // current mode's value.
            case 5: {
                if (!isDoubleClick()) {
                    startCourse(false);
                }
            }
        }
        // The stored value for the active mode is restored; in painting mode this also triggers
        // the width update in onProgressChanged.
        filterSeekBar.setProgress(intensities.get(mode));
    }

    private void applyBokeh(FaceSegmentView.BokehType type, int progress) {
        FileUtils.runWithProgress((Activity) context, new Runnable() {
            @Override
            public void run() {
                // Painting is switched off inside the progress task before rendering, so strokes
                // cannot land on the new pass.
                spliteView.setDaubEnable(false);
                spliteView.showPaintSize(false);
                spliteView.processBokeh(toRadius(progress), type);
            }
        }, handler);
    }

    /**
     * Shows the size label and narrows the slider's left margin to 4 dp while painting. Otherwise
     * the label is hidden, the margin is restored to 20 dp and both stroke buttons are disabled.
     */
    private void toggleSizeView(boolean shown) {
        TextView sizeText = findViewById(R.id.tv_size);
        RelativeLayout.LayoutParams layoutParams;
        if (shown) {
            sizeText.setVisibility(VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) filterSeekBar.getLayoutParams();
            layoutParams.leftMargin = DisplayUtil.dpToPx(context, 4f);
            filterSeekBar.setLayoutParams(layoutParams);
            updateButtons();
        } else {
            sizeText.setVisibility(GONE);
            layoutParams = (RelativeLayout.LayoutParams) filterSeekBar.getLayoutParams();
            layoutParams.leftMargin = DisplayUtil.dpToPx(context, 20F);
            filterSeekBar.setLayoutParams(layoutParams);
            revertView.setEnabled(false);
            processView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_revert) {
            // enable(1) gates revert and enable(2) gates drive; after either action both buttons
            // are re-read from the view.
            if (spliteView.enable(1)) {
                spliteView.revert();
                updateButtons();
            }

        } else if (i == R.id.iv_process) {
            if (spliteView.enable(2)) {
                spliteView.drive();
                updateButtons();
            }

        }
    }

    /**
     * Each button's enabled state mirrors the matching enable check, so it follows the stroke
     * history after every change.
     */
    private void updateButtons() {
        if (revertView != null) {
            revertView.setEnabled(spliteView.enable(1));
        }
        if (processView != null) {
            processView.setEnabled(spliteView.enable(2));
        }
    }
}
