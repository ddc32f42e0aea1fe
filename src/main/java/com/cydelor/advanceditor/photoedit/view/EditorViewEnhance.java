/*
 * Runs the enhance step of the photo editor. Seven adjustment types share one seek bar, whose
 * 0–100 value is stored per type and applied directly to an EnhanceFilterView laid over the image.
 * Tapping an item in the horizontal list switches adjustType, moves the seek bar to that type's
 * stored value and reapplies it. Confirm goes through onStart: when any value differs from its
 * neutral setting, the filter view is rendered into a new bitmap of the edit bitmap's size, which
 * is then recorded in the session and its history. The panel animations swap the filter view with
 * the shared display view, and pause, resume and destroy are forwarded to the filter view.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrovo.renderlite.callback.SaveCompleteListener;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.enhance.EnhanceAdapter;
import com.cydelor.advanceditor.photoedit.enhance.EnhanceItem;

public class EditorViewEnhance extends PhotoEditorViewBase implements SeekBar.OnSeekBarChangeListener {

    //调整类型索引
    private int adjustType = 1;
    private RecyclerView filterList;

    /**
     * Seek bar position (0–100) stored per adjustment type, so switching types restores each one's
     * last value.
     */
    private SparseIntArray adjustValues;
    /**
     * Snapshot of the starting values, taken in initValues.
     */
    private SparseIntArray defaultValues;

    private EnhanceFilterView filterView;
    /**
     * The edit bitmap as handed to the filter view for rendering. onStart instead reads the edit
     * bitmap again at confirm time to size its output.
     */
    private Bitmap originalBitmap;

    public EditorViewEnhance(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditorViewEnhance(Context context, EditManager editor) {
        super(context, editor, 41);
        init();
    }

    /**
     * 初始化色彩调整视图
     */
    private void init() {
        //设置标题
        setTitle(R.string.adedit_edt_lbl_facetrim);
        //初始化底部布局视图
        inflate(getContext(),
                R.layout.adedit_editor_panel_enhance_bottom, bottomPanel);
        adjustPanelHeights();
        onPrepare();

        displayView.setEnableScaled(false);

        // A max of 100 matches the 0–100 range stored in adjustValues.
        filterSeekBar.setMax(100);
        filterSeekBar.setOnSeekBarChangeListener(this);

        //初始化数值与列表
        initValues();
        initFilterList();
        initFilterView();

        // Must follow initValues and initFilterView, because it reads adjustValues and calls
        // filterView. The seek bar listener is already attached, so the setProgress call inside
        // may trigger onProgressChanged, which stores the same value back.
        applyCurrentValue();

        if (hasLoadedImage()) {
            loadOriginalImage();
        }
    }

    // 类型: 1亮度 2暗角 3对比度 4阴影 5色温 6饱和度 7锐化
    private void initValues() {
        // Neutral settings are 50 for the types adjusted in both directions (1, 3, 5, 6) and 0 for
        // the one-sided types (2, 4, 7). hasPendingChanges tests these same numbers, so the two
        // places must change together.
        adjustValues = new SparseIntArray();
        adjustValues.put(1, 50);
        adjustValues.put(2, 0);
        adjustValues.put(3, 50);
        adjustValues.put(4, 0);
        adjustValues.put(5, 50);
        adjustValues.put(6, 50);
        adjustValues.put(7, 0);
        defaultValues = adjustValues.clone();
    }

    private void initFilterList() {
        filterList = findViewById(R.id.rl_enhance);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forces left-to-right item order even under right-to-left locales. The call only
            // exists from API 17.
            filterList.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(linearLayoutManager);
        EnhanceAdapter enhanceAdapter = new EnhanceAdapter(context);
        filterList.setAdapter(enhanceAdapter);
        enhanceAdapter.setListener(new EnhanceAdapter.OnEnhanceItemClickListener() {
            @Override
            public void onItemClick(EnhanceItem item) {
                // Switching type changes only which value the seek bar edits; the other types keep
                // their stored values in adjustValues.
                adjustType = item.getType();
                applyCurrentValue();
                trackItemClick(item.getEnglishName());
            }
        });
    }

    private void applyCurrentValue() {
        // SparseIntArray.get returns 0 for a missing key, so a type outside 1–7 reads 0 here
        // before the default branch reapplies every stored value.
        int progress = adjustValues.get(adjustType);
        LogUtil.logError("EditorViewEnhance", "progress " + progress + " type " + adjustType);
        // SeekBar calls onProgressChanged only when the position actually changes. That callback
        // stores the same value and calls back into this method, and the second setProgress sees
        // no change, so the loop stops.
        filterSeekBar.setProgress(progress);
        switch (adjustType) {
            case 1:
                filterView.setBrightness(progress);
                break;
            case 2:
                filterView.setVignette(progress);
                break;
            case 3:
                filterView.setContrast(progress);
                break;
            case 4:
                filterView.setShadow(progress);
                break;
            case 5:
                filterView.setColortemprature(progress);
                break;
            case 6:
                filterView.setSaturation(progress);
                break;
            case 7:
                filterView.setSharpness(progress);
                break;
            default:
                 applyAllValues(adjustValues);
                break;
        }
    }

    /**
     * Applies all seven stored values to the filter view. Its only caller passes the adjustValues
     * field, which this parameter shadows.
     */
    private void applyAllValues(SparseIntArray adjustValues) {
        filterView.setBrightness(adjustValues.get(1));
        filterView.setContrast(adjustValues.get(3));
        filterView.setVignette(adjustValues.get(2));
        filterView.setShadow(adjustValues.get(4));
        filterView.setColortemprature(adjustValues.get(5));
        filterView.setSaturation(adjustValues.get(6));
        filterView.setSharpness(adjustValues.get(7));
    }

    private void trackItemClick(String enhanceFlag) {
        EditEventTracker.reportEventWithParam(context, "editpage_item_action_click", "enhance", enhanceFlag);
    }

    private void initFilterView() {
        // Created without an image (loadOriginalImage supplies one) and kept hidden until onReady
        // or the end of showPanels makes it visible.
        filterView = new EnhanceFilterView(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Bounded above the bottom panel and inserted at index 0, so the panels draw on top of it.
        lp.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        filterView.setVisibility(GONE);
        addView(filterView, 0, lp);
    }

    private void loadOriginalImage() {
        originalBitmap = editor.getEditBitmap().getBitmap();
        filterView.setImage(originalBitmap);
        // The seek bar row appears only once there is an image to adjust.
        filterSeekLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onReady() {
        // Runs when the image arrives after init found none, replacing the display view with the
        // filter view.
        loadOriginalImage();
        bottomPanel.setVisibility(View.VISIBLE);
        displayView.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);
        filterSeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stores the new position under the current type before reapplying it, so switching away
        // and back restores it.
        adjustValues.put(adjustType, progress);
        applyCurrentValue();
        barText.clearAnimation();
        barText.setVisibility(View.VISIBLE);
        // Types 1, 3, 5 and 6 are shown centered on 50: brightness at 80 shows 30% and at 20 shows
        // -30%, while vignette at 80 shows 80%.
        if (adjustType == 1 || adjustType == 3 ||
                adjustType == 5 || adjustType == 6) {
            barText.setText((progress - 50) + "%");
        } else {
            barText.setText((progress) + "%");
        }
        hideBarTextDelayed();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void showPanels() {
        post(new Runnable() {
            @Override
            public void run() {
                // Animate in the top and bottom panels.
                Animation panelAnim = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                panelAnim.setDuration(300);
                topPanel.startAnimation(panelAnim);

                panelAnim = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                panelAnim.setDuration(300);
                bottomPanel.startAnimation(panelAnim);
                // The seek bar row shares the bottom panel's slide animation, but only while it is
                // showing.
                if (filterSeekLayout.getVisibility() == VISIBLE) {
                    filterSeekLayout.startAnimation(panelAnim);
                }

                Animation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(300);
                overlayPanel.startAnimation(alphaAnim);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // After the overlay fade-in ends, both panels are forced visible
                                // and the filter view takes the display view's place.
                                topPanel.setVisibility(View.VISIBLE);
                                bottomPanel.setVisibility(View.VISIBLE);
                                filterView.setVisibility(View.VISIBLE);
                                displayView.setVisibility(View.GONE);


                                Animation alphaAnim = new AlphaAnimation(1, 0.99f);
                                alphaAnim.setDuration(600);
                                displayView.startAnimation(alphaAnim);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                        // Unused.
                    }

                    @Override
                    public void onAnimationStart(Animation arg0) {
                        // Unused.
                    }

                });
                filterSeekBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hidePanels(final Animation.AnimationListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                //不显示增强图层
                filterView.setVisibility(View.GONE);
                displayView.setVisibility(View.VISIBLE);

                // Animate out the top and bottom panels.
                Animation panelAnim = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                panelAnim.setDuration(300);
                topPanel.startAnimation(panelAnim);

                panelAnim = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                panelAnim.setDuration(300);
                panelAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The seek bar row is hidden only after the slide-out ends, so it first
                        // moves out together with the bottom panel.
                        filterSeekLayout.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                        // Unused.
                    }

                    @Override
                    public void onAnimationStart(Animation arg0) {
                        // Unused.
                    }

                });

                bottomPanel.startAnimation(panelAnim);
                // Reuses the bottom panel's animation object, so the end listener above hides the
                // row when that shared animation finishes.
                if (filterSeekLayout.getVisibility() == VISIBLE) {
                    filterSeekLayout.startAnimation(panelAnim);
                }

                displayView.invalidate();
                // Fade out the overlay panel.
                Animation alphaAnim = new AlphaAnimation(1, 0);
                alphaAnim.setDuration(300);
                overlayPanel.startAnimation(alphaAnim);


                // The caller is notified when the overlay fade-out ends; it lasts the same 300 ms
                // as the panel slides.
                if (listener != null)
                    alphaAnim.setAnimationListener(listener);
            }
        });
    }

    @Override
    protected void setOriginal(boolean useOriginal) {
        // Toggles the filter view between the original and the adjusted image, and the button
        // drawable shows which one is active.
        originalButton.setVisibility(View.VISIBLE);
        originalButton.setBackgroundResource(useOriginal ?
                R.drawable.adedit_but_original_pressed :
                R.drawable.adedit_but_original_normal);
        filterView.setShowOriginal(useOriginal);
    }

    @Override
    protected void onPrepare() {
        // 取消
        findViewById(R.id.editor_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleCancel(-1);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        // 确认
        findViewById(R.id.editor_button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm goes through onStart, which either renders the adjustments or closes the
                // panel directly.
                onStart();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
    }

    @Override
    public boolean hasPendingChanges() {
        // True when any type is off its neutral value from initValues, e.g. contrast at 51. The
        // base class can also report changes.
        boolean hasChanged = adjustValues.get(1) != 50 ||
                adjustValues.get(2) != 0 ||
                adjustValues.get(3) != 50 ||
                adjustValues.get(4) != 0 ||
                adjustValues.get(5) != 50 ||
                adjustValues.get(6) != 50 ||
                adjustValues.get(7) != 0;
        return hasChanged || super.hasPendingChanges();
    }

    @Override
    public void onStart() {
        // 若图片无变化则不修改
        if (hasPendingChanges()) {
            // The output bitmap matches the size of the edit bitmap read at confirm time.
            Bitmap bitmap = editor.getEditBitmap().getBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            final Bitmap saveBitmap = BitmapPool.BitmapFactoryUtil.createBitmap(width, height);
            // The filter view renders into saveBitmap and reports back through this listener, so
            // the session and history are only updated inside the callback.
            filterView.save(saveBitmap, new SaveCompleteListener() {
                @Override
                public void onSaveComplete(boolean result) {
                    if (result && editor != null && saveBitmap != null) {
                        // setBitmap runs before the history push, and the push reads
                        // editor.getEditBitmap() again afterwards. Reordering these two lines
                        // changes which bitmap the history records.
                        editor.getSession().setBitmap(saveBitmap);
                        editor.getSession().getHistory().push(editor.getEditBitmap().getBitmap());
                    } else {
                        // On failure the unused output is returned through BitmapPool and the
                        // session keeps its bitmap, yet handleConfirm below still closes the
                        // panel.
                        if (saveBitmap != null) {
                            BitmapPool.BitmapFactoryUtil.recycleBitmap(saveBitmap);
                        }
                    }
                    handleConfirm(0);
                }
            });
        } else {
            // Nothing changed, so the panel closes without rendering or touching history.
            handleConfirm(0);
        }
    }

    @Override
    public void resumeDisplay() {
        super.resumeDisplay();
        if(filterView!=null) {
            // Resumes the filter view's rendering after the base class resumes its own display.
            filterView.resumeRender();
        }
    }

    @Override
    public void pauseDisplay() {
        super.pauseDisplay();
        if (filterView != null) {
            // Pauses the filter view's rendering along with the base display.
            filterView.pauseRender();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (filterView != null) {
            // Releases the filter view after the base class has been destroyed.
            filterView.release();
        }
    }
}
