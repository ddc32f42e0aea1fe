/*
 * Lets the user pick a photo filter, preview it live over the image being edited, tune its
 * strength with a seek bar, and commit the result to the edit session. Construction inflates the
 * bottom panel, wires the confirm and cancel buttons, the filter list callback and a swipe
 * overlay, and then reapplies the group and item position saved in EditConfig. A list selection or
 * a swipe flows through currentFilter and currentStrength into CustomFilterView and
 * updateFilterState, which toggles the group button, the original button and the seek bar. Confirm
 * renders the preview into a pooled bitmap in onStart, stores it in the session and its history,
 * and then calls handleConfirm.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lanrovo.renderlite.callback.SaveCompleteListener;
import com.cydelor.advanceditor.bean.ResDownloadBean;
import com.cydelor.advanceditor.bean.ResDownloadGroupBean;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.LanguageManager;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.filter.RotateImageTextView;
import com.cydelor.advanceditor.photoedit.filter.TouchControlView;
import com.cydelor.advanceditor.view.filter.FilterDisplayView;
import com.cydelor.advanceditor.view.filter.FilterDownloadHelper;
import com.cydelor.advanceditor.view.filter.FilterSelectListener;
import com.cydelor.iaa.sdk.AdSdkFacade;
import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EditorViewFilter extends PhotoEditorViewBase implements SeekBar.OnSeekBarChangeListener {

    /**
     * Live preview that draws the edit bitmap with the chosen filter; it is created in
     * initCustomFilterViews, stays hidden until onReady or showPanels, and is the source of the
     * bitmap saved on confirm.
     */
    private CustomFilterView customFilterView = null;                                  //渲染Filter view
    public FilterDisplayView filterDisplayView;                           //显示Filter图层的view
    private Filter currentFilter = null;                //当前的滤镜类
    /**
     * Set by the list selection callback; on confirm, resourceListener.load() is called only when
     * this is true and a listener exists.
     */
    private boolean needCharge = false;                                         //当前滤镜是否需要付费
    /**
     * Large overlay label that briefly shows the selected filter's name; inflated in
     * initCustomFilterViews and faded in by showHint.
     */
    protected RotateImageTextView hintView;

    /**
     * Used only to schedule and cancel hideHintRunnable, so a new hint can reset the pending hide.
     */
    protected Handler handler = new Handler();
    private View filterGroupButton;

    /**
     * 提示文字的FadeOut效果
     */
    private final Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            hintView.setVisibility(GONE);
            // 做一个FadeOut的效果
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            // The fade lasts 500 ms and runs 1000 ms after showHint shows the label.
            fadeOutAnimation.setDuration(500);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fadeOutAnimation);
            animation.setFillEnabled(true);
            hintView.startAnimation(animation);
        }
    };

    /**
     * Strength in the range 0 to 1, shown on the seek bar times 100, so 0.7 shows as 70. A new
     * selection replaces it with the filter's own percent, and the end of a seek bar drag replaces
     * it with the bar's value.
     */
    private float currentStrength = 0.7f;//当前滤镜的强度

    public EditorViewFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditorViewFilter(Context context, EditManager layers) {
        // The 4 passed to the base class is the same category number that confirm passes to
        // EditEventTracker.getTypeName.
        super(context, layers, 4);
        init();
    }

    /**
     * Order matters here: the bottom panel must be inflated before the findViewById calls, and the
     * preview must exist before the saved selection is reapplied through applyFilter.
     */
    private void init() {

        //初始化滤镜子面板
        inflate(getContext(), R.layout.adedit_editor_panel_filter_bottom, bottomPanel);
        adjustPanelHeights();
        filterDisplayView = findViewById(R.id.filter_recyclerView_view);
        filterGroupButton = findViewById(R.id.filter_group_button);

        filterDisplayView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        displayView.setEnableScaled(false); // 关闭双指放大事件处理

        onPrepare();
        setFilterCallback(); //滤镜面板回调，查看具体的滤镜效果的回调
        initCustomFilterViews();

        // Reports a resource click and resumes the ad SDK only when a filter is already set at
        // this point in construction.
        if (currentFilter != null) {
            Map<String, String> params = new HashMap<>();
            params.put("category", "filter");
            params.put("type", "local");
            params.put("filter", currentFilter.getEnglishName());
            EditEventTracker.reportEventWithParams(context, "editpage_resource_click", params);
            AdSdkFacade.resume();
        }

        // Progress runs from 0 to 100 and maps to strength as progress / 100.
        filterSeekBar.setMax(100);
        filterSeekBar.setOnSeekBarChangeListener(this);

        //当前编辑的位图存在
        if (hasLoadedImage()) {
            updateCustomFilterImage();
        }

        // 有上次选中的滤镜位置时，应用该滤镜
        int groupIndex = EditConfig.getInstance().getFilterGroupPosition();
        int itemIndex = EditConfig.getInstance().getFilterItemPosition();
        // A value of -1 in either position means no earlier selection, so there is no filter to
        // compare against and the original button is hidden.
        if (groupIndex == -1 || itemIndex == -1) {
            originalButton.setVisibility(GONE);
        } else {
            if (filterDisplayView != null) {
                //应用该滤镜
                String groupSelectName = null;
                // Only the group index is range-checked here; an item that cannot be resolved
                // yields an empty name and skips the apply step.
                if (groupIndex < FilterDownloadHelper.INSTANCE.getGroupList().size()) {
                    ResDownloadGroupBean group = FilterDownloadHelper.INSTANCE.getGroupList().get(groupIndex);
                    groupSelectName = group.getName();
                }

                String itemSelectName = FilterDownloadHelper.INSTANCE.getItemName(groupIndex, itemIndex);
                if (!TextUtils.isEmpty(itemSelectName)) {
                    ResDownloadBean itemBean = FilterDownloadHelper.INSTANCE.getItem(groupIndex, itemIndex);
                    // The filter is rebuilt from the item name, and its default percent becomes
                    // the current strength; the hint shows the item's resource name, or an empty
                    // string when no bean is found.
                    currentFilter = new Filter(context, itemSelectName);
                    currentStrength = currentFilter.getPercent();
                    applyFilter(currentFilter, itemBean == null ? "" : itemBean.getResName(), currentStrength);

                }

                // 筛选按钮是否可见
                if (!TextUtils.isEmpty(groupSelectName) && filterDisplayView.isSelectableGroup(groupSelectName)) {
                    filterGroupButton.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Adds the preview at child index 0, under the existing children, and a touch layer at index
     * 1; both end above the bottom panel, and the touch layer stops 30 dp higher.
     */
    private void initCustomFilterViews() {

        //构建参数
        customFilterView = new CustomFilterView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        customFilterView.setVisibility(GONE);
        addView(customFilterView, 0, params);

        //触屏效果
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        params1.bottomMargin = DensityUtil.dpToPx(context, 30f);
        TouchControlView touchControlView = new TouchControlView(context);
        // A swipe on the touch layer steps to the neighboring filter; start and end of a touch are
        // ignored.
        touchControlView.setTouchControlListener(new TouchControlView.TouchControlListener() {
            @Override
            public void onFilterChanged(int direction) {
                setFilter(direction);
            }

            @Override
            public void onTouchStart() {
            }

            @Override
            public void onTouchEnd() {
            }

        });

        addView(touchControlView, 1, params1);

        //Filter提示文字
        LayoutInflater mInflater = LayoutInflater.from(context);
        // With attachToRoot set, inflate returns this view, so the hint lookup searches the whole
        // editor.
        View view = mInflater.inflate(R.layout.adedit_layout_filter_hintview, EditorViewFilter.this, true);
        hintView = view.findViewById(R.id.add_hint_view);
    }

    /**
     * 更新滤镜图片
     */
    private void updateCustomFilterImage() {
        // Gives the session's current edit bitmap to the preview as its source image.
        Bitmap editBitmap = editor.getEditBitmap().getBitmap();
        customFilterView.setImage(editBitmap);
    }


    @Override
    protected void onReady() {

        //初始化背景图像
        updateCustomFilterImage();

        bottomPanel.setVisibility(VISIBLE);
        // The preview is shown at once, while the plain display view is hidden 300 ms later so the
        // preview is drawn before the swap.
        customFilterView.setVisibility(VISIBLE);
        filterSeekBar.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                displayView.setVisibility(GONE);
            }
        }, 300);

    }

    //按滑动方向切换滤镜
    public void setFilter(int direction) {
        filterDisplayView.scrollToNeighbor(direction);
        if (currentFilter != null) {
            currentStrength = currentFilter.getPercent();
            showHint(getFilterDisplayName(currentFilter));
            updateFilterState(currentFilter, currentStrength);
        }
    }

    /**
     * 应用当前的filter
     *
     * @param filter filter类
     * @param name   filter名称
     * @param percent filter强度
     */
    private void applyFilter(Filter filter, String name, float percent) {
        // Highlights the filter in the list, renders it in the preview, shows its name, and then
        // syncs the buttons and seek bar.
        filterDisplayView.selectFilter(filter);
        customFilterView.setFilterAndStrength(filter, percent);
        showHint(name);
        updateFilterState(filter, percent);

    }

    /**
     * Uses the app's chosen language to localize the name and falls back to the filter's default
     * name when none is set.
     */
    private String getFilterDisplayName(Filter filter) {
        String language = LanguageManager.getInstance().getLanguage();
        String filterDisplayName;
        if (language != null) {
            filterDisplayName = filter.getName(new Locale(language));
        } else {
            filterDisplayName = filter.getName();
        }
        return filterDisplayName;
    }


    /**
     * 更新当前的Filter状态
     *
     * @param filter 当前的Filter类
     * @param percent 当前滤镜强度
     */
    private void updateFilterState(Filter filter, float percent) {
        //FilterGroup筛选按钮是否可见
        if (currentFilter == null || filterDisplayView == null) {
            return;
        }

        if (filterDisplayView.isFilterGroupSelectable(filter)) {
            filterGroupButton.setVisibility(VISIBLE);
        } else {
            filterGroupButton.setVisibility(GONE);
        }

        // A filter whose name is null or the text "null" counts as no filter, so the original
        // button is hidden and disabled and the seek bar is left unchanged.
        boolean isDefault = TextUtils.equals(currentFilter.getName(), "null") || currentFilter.getName() == null;
        if (isDefault) {
            //默认无滤镜时,没有必要显示原图按钮
            originalButton.setVisibility(GONE);
            originalButton.setEnabled(false);
        } else {
            //拖动条
            filterSeekBar.setProgress((int) (100 * percent));
            originalButton.setVisibility(VISIBLE);
            originalButton.setBackgroundResource(R.drawable.adedit_resume_btn_select);
            originalButton.setEnabled(true);
        }

    }

    @Override
    protected void onPrepare() {
        // Cancel discards the panel through handleCancel(-1).
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel(-1);
            }
        });

        // Ripple backgrounds are only set from API 21 on, where ripple drawables exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no filter chosen, confirm behaves as cancel.
                if (currentFilter == null) {
                    handleCancel(-1);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("category", EditEventTracker.getTypeName(4));
                // The saved event value joins the parent and English names, so parent "A" and
                // filter "B" give "A_B".
                String value = currentFilter.getParentName() + "_" + currentFilter.getEnglishName();
                params.put("filter", value);
                EditEventTracker.reportEventWithParams(context, "editpage_resource_save", params);
                if (resourceListener != null && needCharge) {
                    resourceListener.load();
                }
                // Rendering and committing happen in onStart, which ends by calling handleConfirm.
                EditorViewFilter.this.onStart();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // Returns a new empty list, so this panel reports no purchase resources.
        return new ArrayList<>();
    }

    //对FilterView进行回调监听，建立监听接口
    private void setFilterCallback() {
        // A list selection replaces the current filter, resets the strength to that filter's
        // default percent, records whether it is paid, and applies it.
        filterDisplayView.setMViewCallback(new FilterSelectListener() {
            @Override
            public void onFilterSelected(Filter filter, String name, boolean needCharge) {
                Log.d("EditorViewFilter", String.format("filter name: %s, needCharge: %b", filter.getName(), needCharge));
                currentFilter = filter;
                currentStrength = filter.getPercent();
                EditorViewFilter.this.needCharge = needCharge;
                applyFilter(currentFilter, name, currentStrength);
            }
        });
    }

    protected void showHint(String name) {
        // Names that are null or the text "null" belong to the no-filter entry and show no hint.
        if (TextUtils.equals(name, "null") || name == null) {
            return;
        }
        hintView.setTextSizeAndTxt(30.0f, name);
        hintView.setVisibility(VISIBLE);
        hintView.setLightIconVisible(false);
        // 做一个FadeIn的效果
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.1f, 1.0f);
        fadeInAnimation.setDuration(500);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(fadeInAnimation);
        animation.setFillEnabled(true);
        hintView.setAnimation(animation);
        animation.startNow();

        // Removing the pending hide first means quick successive selections restart the 1000 ms
        // timer instead of hiding the newer hint early.
        handler.removeCallbacks(hideHintRunnable);
        handler.postDelayed(hideHintRunnable, 1000);
    }

    @Override
    public void showPanels() {
        // Posted so the panel heights are measured before they are used as slide distances.
        post(new Runnable() {
            @Override
            public void run() {
                // The top panel slides in from one panel height above its place, and the bottom
                // panel from one panel height below.
                final Animation up = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                up.setDuration(300);
                topPanel.startAnimation(up);

                // 滤镜下方面板的Filter的包装视图
                final Animation down = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                down.setDuration(300);
                bottomPanel.startAnimation(down);

                // The group button reuses the bottom panel's animation so both move together.
                if (filterGroupButton.getVisibility() == VISIBLE) {
                    filterGroupButton.startAnimation(down);
                }

                //背景显示
                final Animation fadeOut = new AlphaAnimation(0f, 1f);
                fadeOut.setDuration(300);
                overlayPanel.startAnimation(fadeOut);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                topPanel.setVisibility(VISIBLE);
                                bottomPanel.setVisibility(VISIBLE);
                                customFilterView.setVisibility(VISIBLE);
                                displayView.setVisibility(GONE);

                                final AlphaAnimation fadeOut = new AlphaAnimation(1f, 0.99f);
                                fadeOut.setDuration(600);
                                displayView.startAnimation(fadeOut);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The seek bar is shown right away rather than waiting for the fade to end.
                filterSeekBar.setVisibility(VISIBLE);
            }
        });

    }

    @Override
    public void hidePanels(final Animation.AnimationListener endListener) {
        post(new Runnable() {
            @Override
            public void run() {
                // The plain display view is shown before the slide so the image stays on screen
                // while the preview is hidden.
                customFilterView.setVisibility(GONE);
                displayView.setVisibility(VISIBLE);
                Animation upanim = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                upanim.setDuration(300);
                topPanel.startAnimation(upanim);

                final Animation downanim = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                downanim.setDuration(300);
                downanim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The group button is hidden only after the bottom panel has finished
                        // sliding out.
                        filterGroupButton.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bottomPanel.startAnimation(downanim);

                if (filterGroupButton.getVisibility() == VISIBLE) {
                    filterGroupButton.startAnimation(downanim);
                }

                displayView.resetToIdentity();
                //隐藏
                Animation fadeIn = new AlphaAnimation(1f, 0f);
                fadeIn.setDuration(300);
                overlayPanel.startAnimation(fadeIn);

                // The caller's listener is attached to the 300 ms overlay fade, so it fires when
                // that fade ends.
                if (endListener != null) {
                    fadeIn.setAnimationListener(endListener);
                }
            }
        });
    }

    @Override
    protected void setOriginal(boolean on) {
        // The original button is made visible even when no filter is set, but the preview changes
        // only when a filter exists.
        originalButton.setVisibility(VISIBLE);
        if (currentFilter != null) {
            if (on) {
                // Pressing shows the unfiltered image by rendering the same filter at strength 0;
                // releasing restores currentStrength.
                customFilterView.setFilterAndStrength(currentFilter, 0f);
                originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            } else {
                originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
                customFilterView.setFilterAndStrength(currentFilter, currentStrength);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 拖动这个进度条的时候， 需要改变这个值
        barText.clearAnimation();
        // Programmatic changes also update the preview and the percent label, but currentStrength
        // changes only when a drag ends; progress 45 gives strength 0.45 and the label "45%".
        customFilterView.setStrength(progress / 100f);
        barText.setVisibility(VISIBLE);
        barText.setText(progress + "%");
        hideBarTextDelayed();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Committing the value here lets releasing the original button restore the dragged
        // strength.
        currentStrength = seekBar.getProgress() / 100f;
        EditEventTracker.reportEvent(context, "edit_filter_seekbar_use");
    }


    @Override
    public void onStart() {
        Bitmap bmp;
        try {
            // If the edit bitmap cannot be read, the method returns without confirming or leaving
            // the panel.
            bmp = editor.getEditBitmap().getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // The target bitmap matches the source size, so the saved result keeps the original
        // dimensions.
        final Bitmap bitmap = BitmapPool.BitmapFactoryUtil.createBitmap(width, height);

        customFilterView.save(bitmap, new SaveCompleteListener() {
            @Override
            public void onSaveComplete(boolean success) {

                //bitmap保存完毕
                if (success && editor != null && bitmap != null) {
                    try {
                        editor.getSession().setBitmap(bitmap);
                        //更新当前历史记录和效果
                        editor.getSession().getHistory().push(editor.getEditBitmap().getBitmap());
                        editor.getSession().filterName = currentFilter.getEnglishName();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception here returns before handleConfirm, so the panel stays open.
                        return;
                    }
                } else if (bitmap != null) {
                    //未保存成功,直接删除
                    BitmapPool.BitmapFactoryUtil.recycleBitmap(bitmap);
                }

                // Called after a failed save too, once the unused bitmap has been recycled.
                handleConfirm(0);
            }
        });
    }

    @Override
    public void resumeDisplay() {
        super.resumeDisplay();
        if (customFilterView != null) {
            // Resumes the preview's rendering along with the base display.
            customFilterView.resumeRender();
        }
    }

    @Override
    public void pauseDisplay() {
        super.pauseDisplay();
        if (customFilterView != null) {
            // Pauses the preview's rendering along with the base display.
            customFilterView.pauseRender();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customFilterView != null) {
            // Releases both the preview and the filter list after the base class has cleaned up.
            customFilterView.release();
        }

        if (filterDisplayView != null) {
            filterDisplayView.release();
        }
    }
}
