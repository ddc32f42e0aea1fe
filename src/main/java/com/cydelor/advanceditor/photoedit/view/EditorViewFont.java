/*
 * Runs the font (text sticker) editing panel of the photo editor. The panel puts a horizontal font
 * list, filled from local fonts and shop packages of category 12, and a color seek bar over a
 * FontEditEngine made by createEngine. A double tap on the text widget opens a text dialog. The
 * current text, textColor and chosen typeface are pushed to the engine by applyFont, applyColor or
 * refreshFontPreview, each followed by a redraw of displayView. confirm picks a base confirm, a
 * cancel or a login request, and records shop fonts for getUsedPurchaseResourceInfoList.
 * fontAdapter is registered on EventBus in init and unregistered in hidePanels.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.base.BooleanCallback;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceOperator;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.shop.mvp.contract.ShopPackageCallbacks;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.shop.mvp.presenter.CategoryPresenter;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.enhance2.StickWidget;
import com.cydelor.advanceditor.photoedit.font.ColorSeekBar;
import com.cydelor.advanceditor.photoedit.font.FontEditDialog;
import com.cydelor.advanceditor.photoedit.font.FontListAdapter;
import com.cydelor.advanceditor.photoedit.font.WidgetListener;
import com.cydelor.advanceditor.photoedit.font.engine.FontEditEngine;
import com.cydelor.advanceditor.photoedit.util.ClickThrottle;
import com.cydelor.iaa.sdk.AdSdkFacade;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 字体编辑界面视图
 */
public class EditorViewFont extends PhotoEditorViewBase {


    private RecyclerView textRecyclerView;
    private FontEditEngine fontEditor;
    private FontListAdapter fontAdapter;
    /**
     * Starts as white; during init the seek bar may replace it with its color at progress 12.
     */
    private int textColor = Color.WHITE; // 当前选中的颜色
    /**
     * Holds the placeholder string from init until the user confirms real text; getText and
     * confirm both compare against that placeholder.
     */
    private String text;
    private ColorSeekBar colorSeekBar;
    /**
     * Cleared only when applyFont's setText succeeds; after that, picking a font swaps just the
     * typeface through refreshFontPreview.
     */
    private boolean canApplyDirectly = true;	// 文字尚未成功应用时为 true

    /**
     * Set on each successful apply or refresh; stays null if no font was applied, and confirm then
     * skips tracking.
     */
    private String selectedFontName = null;
    List<String> fontNames = new ArrayList<>();
    /**
     * Rebuilt on every confirm and holds at most the selected font, only when its resource type is
     * 2.
     */
    Map<String, Integer> fontShopTypes = new HashMap<>();

    public EditorViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditorViewFont(Context context, EditManager editManager) {
        super(context, editManager, 21);
        init();
    }

    @Override
    protected EditEngine createEngine(EditManager editManager) {
        return new FontEditEngine(context, editManager);
    }

    @Override
    protected void inflateLayout() {
        // FONT 为打开的编辑界面 为字体 调整主界面布局
        inflate(getContext(), R.layout.adedit_editor_view_base_font, this);
    }


    public void init() {
        // Relies on the base class having stored the engine returned by createEngine, which is
        // always a FontEditEngine here.
        fontEditor = (FontEditEngine) editor;

        // The font bottom layout is inflated into bottomPanel before onPrepare and
        // adjustPanelHeights run.
        inflate(getContext(), R.layout.adedit_editor_panel_font_bottom, bottomPanel);
        onPrepare();

        adjustPanelHeights();

        // The adapter must exist before loadFontResources, which attaches it to the RecyclerView.
        fontAdapter = new FontListAdapter(context, new FontListAdapter.FontSelectListener() {
            @Override
            public void onFontSelected(int index) {
                if (textRecyclerView != null) {
                    textRecyclerView.scrollToPosition(index);
                }
                // The first pick applies text, color and typeface together; later picks keep the
                // current text and color.
                if (canApplyDirectly) {
                    applyFont();
                } else {
                    refreshFontPreview();
                }
            }
        });
        this.fontAdapter.setActivity(fontEditor.getSession().getActivity());
        loadFontResources();

        text = context.getResources().getString(R.string.adedit_adv_editor_text_add);

        fontEditor.setTextEffect(new WidgetListener() {

            @Override
            public void onWidgetDoubleTap(StickWidget widget) {
                if(ClickThrottle.allowTrigger()) {
                    showFontEditDialog();
                }
            }

        });
        initColorSeekBar();

        originalButton.setVisibility(GONE);
        // With an image already loaded, the text is applied at once and a local resource click is
        // reported; if getCurrentFontName throws, the event is still sent without a "font" entry.
        if (hasLoadedImage()) {
            applyFont();
            Map<String,String> params=new HashMap<>();
            params.put("category", EditEventTracker.getTypeName(12));
            params.put("type", "local");
            try {
                params.put("font", fontAdapter.getCurrentFontName());
            }catch (Exception e){

            }
            EditEventTracker.reportEventWithParams(this.context, "editpage_resource_click",params);
            AdSdkFacade.resume();
        }
        // Paired with the unregister in hidePanels.
        EventBus.getDefault().register(fontAdapter);
    }


    private void initColorSeekBar(){
        colorSeekBar = findViewById(R.id.color_seekbar);
        if(colorSeekBar == null)
            return;
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.v("ColorSeekBar","SeekBar:"+progress);
                // Each progress change recomputes the color, redraws the thumb for that position
                // and pushes the color to the engine.
                textColor = colorSeekBar.getColor(progress);
                colorSeekBar.setThumb(colorSeekBar.getThumbDrawable(context,progress));
                applyColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Position 12 is used as the start only when it has a non-empty hex; setProgress fires
        // onProgressChanged when the value changes, which sets textColor.
        if(!TextUtils.isEmpty(colorSeekBar.getColorHex(12))){
            colorSeekBar.setProgress(12);
        }
    }
    private void showFontEditDialog() {
        Activity activity = fontEditor.getSession().getActivity();
        // Falls back to the view's own context when the session has no Activity.
        if (activity == null && context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            // The dialog receives getText(), so the placeholder shows up as an empty field.
            FontEditDialog dialog = new FontEditDialog(context, getText());
            dialog.setListener(new FontEditDialog.OnTextConfirmListener() {
                @Override
                public void onTextConfirmed(String text) {
                    // An empty confirmation restores the placeholder, which confirm later treats
                    // as "no text" and cancels.
                    if (TextUtils.isEmpty(text)) {
                        text = context.getResources().getString(R.string.adedit_adv_editor_text_add);
                    }
                    updateText(text);
                }
            });
            dialog.show();
        } else {
            LogUtil.logError("showFontEditDialog", "showFontEditDialog ERROR! Context must be Activity !");
        }
    }

    @Override
    public void setResourceListener(ResourceOperator resourceListener) {
        super.setResourceListener(resourceListener);
        // The adapter gets the same listener so confirm can read it back through
        // fontAdapter.getResourceListener().
        if (fontAdapter != null) {
            fontAdapter.setResourceListener(resourceListener);
        }
    }

    @Override
    protected void onReady() {
        applyFont();
        bottomPanel.setVisibility(VISIBLE);
    }


    @Override
    protected void setOriginal(boolean pressed) {
        if (fontEditor == null) {
            return;
        }
        originalButton.setVisibility(View.VISIBLE);
        if (pressed) {
            fontEditor.setWidgetEditable(false);
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            originalLabel.setVisibility(View.VISIBLE);
            overlayPanel.setVisibility(View.INVISIBLE);
        } else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            originalLabel.setVisibility(View.GONE);
            overlayPanel.setVisibility(View.VISIBLE);
        }
        fontEditor.setPreviewMode(pressed);
        displayView.invalidate();
    }


    public void applyFont() {
        // Editing stays off unless setText succeeds; on failure the method reposts itself and
        // retries on each later message-loop pass until setText returns true.
        fontEditor.setWidgetEditable(false);
        if(fontEditor.setText(text)) {
            fontEditor.setTextColor(textColor);
            // The font name is captured together with the typeface so confirm reports the font
            // actually shown.
            selectedFontName = fontAdapter.getCurrentFontName();
            fontEditor.setTypeface(fontAdapter.getCurrentTypeface());
            fontEditor.setWidgetEditable(true);
            displayView.invalidate();
            canApplyDirectly = false;
        }else{
            post(new Runnable() {
                @Override
                public void run() {
                    applyFont();
                }
            });
        }
    }

    public void refreshFontPreview(){
        // Without a typeface nothing changes, and selectedFontName keeps its old value.
        if(fontAdapter.getCurrentTypeface() == null)
            return;
        if (fontEditor != null) {
            selectedFontName = fontAdapter.getCurrentFontName();
            fontEditor.setTypeface(fontAdapter.getCurrentTypeface());
            fontEditor.setWidgetEditable(true);
            displayView.invalidate();
        }
    }

    public void applyColor() {
        fontEditor.setTextColor(textColor);
        fontEditor.setWidgetEditable(true);
        displayView.invalidate();
    }

    public String getText() {
        // For example, a text equal to the placeholder returns "", and "Hello" returns "Hello".
        return context.getResources().getString(R.string.adedit_adv_editor_text_add).equals(text) ? "" : text;
    }


    public void updateText(String text) {
        this.text = text;
        applyFont();
    }


    private void loadFontResources() {
        // Casts context to Activity, so this view needs an Activity context.
        CategoryPresenter shopPresenter = new CategoryPresenter((Activity) this.context);
        shopPresenter.setListener(new ShopPackageCallbacks.OnPackagesLoadedListener() {
            @Override
            public void onPackagesLoaded(List<ShopResourcePackageV2> resourcePackages, int category) {
                // Null or empty results, and results for any category other than 12, are ignored.
                if(resourcePackages == null || resourcePackages.isEmpty()) return;

                if (category != 12) return;
                List<ResourceInfo> resourceInfoList = new ArrayList<>();
                for (ShopResourcePackageV2 resourcePackage : resourcePackages) {
                    // Packages whose status is 2 are left out of the list given to the adapter.
                    if (ShopResourcePaths.getPackageStatus(context, resourcePackage) != 2) {
                        resourceInfoList.add(resourcePackage.getResourceInfo());
                    }
                }

                // If the adapter is not yet set, one retry runs after 300 ms; if it is still null
                // then, the packages are dropped.
                if(fontAdapter == null){
                    // 0.3秒后执行
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fontAdapter != null) {
                                fontAdapter.addOnlineFonts(resourceInfoList, category);
                            }
                            if (fontAdapter != null && textRecyclerView != null) {
                                textRecyclerView.scrollToPosition(fontAdapter.getSelectedIndex());
                            }
                        }
                    }, 300);
                }else {
                    fontAdapter.addOnlineFonts(resourceInfoList, category);
                    // The scroll is posted so it runs after addOnlineFonts has changed the list,
                    // keeping the selected font in view.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (fontAdapter != null && textRecyclerView != null) {
                                textRecyclerView.scrollToPosition(fontAdapter.getSelectedIndex());
                            }
                        }
                    });
                }
            }
        });
        // Loading starts before the RecyclerView is set up; the listener above may fire later and
        // uses the null checks to cope.
        shopPresenter.loadPackages(12);

        textRecyclerView = findViewById(R.id.editor_text_recyclerview);

        LinearLayoutManager _ll = new LinearLayoutManager(context);

        // A horizontal strip without smooth-scrollbar sizing.
        _ll.setOrientation(RecyclerView.HORIZONTAL);
        _ll.setSmoothScrollbarEnabled(false);
        textRecyclerView.setLayoutManager(_ll);
        // 禁用两边滚动渐变
        textRecyclerView.setVerticalFadingEdgeEnabled(false);
        // 关联adapter
        textRecyclerView.setAdapter(fontAdapter);

    }

    @Override
    protected void confirm() {
        // Cleared first so that only this confirm's selection is reported as a purchase resource.
        fontShopTypes.clear();
        // 没有设置文字
        if (context.getResources().getString(R.string.adedit_adv_editor_text_add).equals(text)) {
            // The text was never changed from the placeholder, so the edit is cancelled instead of
            // saved.
            handleCancel(-1);
            return;
        }
        if (TextUtils.isEmpty(selectedFontName)) {
            confirmBase();
            return;
        }

        Map<String,String> params=new HashMap<>();
        params.put("category", EditEventTracker.getTypeName(12));
        params.put("font", selectedFontName);
        EditEventTracker.reportEventWithParams(this.context, "editpage_resource_save",params);


        int level = 0;
        // Only type 2 is recorded in fontShopTypes, and it raises level to 1.
        int resourceType = ResourceOrderUtil.getResourceType(12, selectedFontName);
        if (resourceType == 2) {
            fontShopTypes.put(selectedFontName, resourceType);
            level = 1;
        }


        BooleanCallback subscribeCallback = new BooleanCallback() {
            @Override
            public void onResult(boolean state) {
                if (state) {
                    confirmBase();
                }
            }
        };

        // Every path ends in confirmBase except one: type 3 with mode 2 available calls
        // requestLogin. Since level is 0 for type 3, it is called with false, and the edit is
        // confirmed only if the callback reports true.
        if (resourceType == 0 || fontAdapter.getResourceListener() == null) {
            confirmBase();
        } else {
            if (resourceType == 2 && resourceListener.isResourceAvailable(editMode, 2)) {
                confirmBase();
            } else if (resourceType == 3 && resourceListener.isResourceAvailable(editMode, 2)) {
                fontAdapter.getResourceListener().requestLogin(level >= 2, subscribeCallback);
            } else if (resourceType == 1 && resourceListener.isResourceAvailable(editMode, 1)) {
                confirmBase();
            } else {
                confirmBase();
            }
        }
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // Builds one category-12 ResourceInfo per recorded font, with its shop type; with nothing
        // recorded, the base list is returned.
        if (fontShopTypes.size() > 0) {
            List<ResourceInfo> list = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : fontShopTypes.entrySet()) {
                ResourceInfo resourceInfo = new ResourceInfo(12, entry.getKey());
                resourceInfo.setShoptype(entry.getValue());
                list.add(resourceInfo);
            }
            return list;
        }

        return super.getUsedPurchaseResourceInfoList();
    }

    private void confirmBase() {
        // Calls the base confirm directly, skipping the placeholder and resource checks in this
        // class's confirm.
        super.confirm();
    }


    @Override
    public void showPanels() {
        super.showPanels();
    }

    @Override
    public void hidePanels(Animation.AnimationListener l) {
        // The adapter stops receiving EventBus events before the panels hide, matching the
        // register call in init.
        EventBus.getDefault().unregister(fontAdapter);
        super.hidePanels(l);
    }
}
