/*
 * Prepares a ConstraintLayout host for a static template editor: loadLayout sizes the host and
 * signals after its next layout pass, then loadResource creates the editor component for rootPath.
 * When the component reports conditionReady, its view is inserted to fill the host, ready is set
 * and the caller's callback runs. loadResource reads rootLayout, which only loadLayout assigns, so
 * loadLayout has to come first. Running loadResource from loadLayout's completion callback means
 * the host already has its final width and height when they are copied into the editor config.
 */
package com.rendalia.selfie.statictemplate.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnetor.selfie.AppConfig;
import com.melnetor.theme.ThemeColors;
import com.melnetor.util.DisplaySize;
import com.rendalia.selfie.statictemplate.AspectRatio;
import com.cydelor.common.utils.Logger;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.IStaticEditCallback;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.static_edit.IStaticEditConfig;
import com.calnonex.component.base.component.static_edit.ProcessMode;
import com.calnonex.component.staticedit.bean.StaticEditConfig;

import java.io.File;

public class TemplateResourceLoader {
    private final String rootPath;
    private IStaticEditComponent editComponent;
    private ConstraintLayout rootLayout;
    private boolean ready = false;

    public TemplateResourceLoader(String path) {
        rootPath = path;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean hasLayoutFile() {
        Log.d("StaticEditHelper", "mRootPath: " + rootPath);
        // Paths that are not absolute count as available without touching the file system. An
        // absolute path counts only when it holds a layout.json.
        if (!rootPath.startsWith("/")) {
            return true;
        }
        boolean isReady = !TextUtils.isEmpty(rootPath);
        File file = new File(rootPath + "/layout.json");
        if(!file.exists()){
            isReady = false;
        }
        Log.d("StaticEditHelper", "isResourceReady: " + isReady);
        return isReady;
    }

    public void loadLayout(ConstraintLayout layout, String ratioStr, Runnable onComplete) {
        rootLayout = layout;
        // The listener removes itself on first use, so onComplete runs once, after the first
        // layout change. It is registered before setLayoutParams so the relayout that call
        // triggers is caught.
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                layout.removeOnLayoutChangeListener(this);
                if (null != onComplete) onComplete.run();
            }
        });

        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // The host gets at most half the screen height. A portrait ratio sets width = round(h ×
        // AspectRatio.portraitRatio). When that is wider than the screen, width is clamped to the
        // screen and height recomputed from the ratio.
        int w = DisplaySize.getWidth();
        int h = DisplaySize.getHeight() / 2;
        if (TextUtils.isEmpty(ratioStr) || !"1:1".equals(ratioStr)) {
            lp.height = h;
            lp.width = (int) (h * AspectRatio.portraitRatio + 0.5f);
            if (lp.width > w) {
                lp.width = w;
                lp.height = (int) (w / AspectRatio.portraitRatio + 0.5f);
            }
        } else {
            // Square case, e.g. a 1080×2340 screen gives h = 1170, which exceeds 1080, so the host
            // becomes 1080×1080.
            lp.height = h;
            lp.width = h;
            if (lp.width > w) {
                lp.width = w;
                lp.height = w;
            }
        }
        layout.setLayoutParams(lp);
    }

    public void loadResource(Activity activity, int tId, int e, FrameLayout frameLayout, Runnable onReady) {
        // The component is created only once: later calls do nothing, not even running onReady. If
        // the factory returns null, editComponent stays null and the next call tries again.
        if (null == editComponent) {
            // initial component
            final IStaticEditConfig config = new StaticEditConfig(activity, rootPath, false, String.valueOf(tId),
                    null,true,rootLayout.getWidth(), rootLayout.getHeight(), false,
                    ProcessMode.LOOSE, frameLayout, false, e,
                    AppConfig.getInstance().getDataVersion(),true, 0, 0, 10000, true);
            editComponent = ComponentFactory.companion.getInstance().getStaticEditComponent();
            if(editComponent!=null){
                IStaticEditCallback callback = new IStaticEditCallback() {
                    @Override
                    public void onProcessStart() {
                    }

                    @Override
                    public void onProcessFinish() {

                    }

                    @Override
                    public void conditionReady() {
                        Logger.d("StaticEditHelper", "Condition ready!");
                        if (null != rootLayout) {
                            View rootView = editComponent.getStaticEditView();
                            // The view is attached only while the activity is still alive. ready
                            // and onReady still follow whenever rootLayout is set.
                            if (null != rootView && !activity.isFinishing()) {
                                ConstraintLayout.LayoutParams lp;
                                // Sizes the editor view to the host's exact pixel size and pins
                                // all four edges to the host's id.
                                lp = new ConstraintLayout.LayoutParams(rootLayout.getWidth(), rootLayout.getHeight());
                                lp.leftToLeft = rootLayout.getId();
                                lp.rightToRight = rootLayout.getId();
                                lp.topToTop = rootLayout.getId();
                                lp.bottomToBottom = rootLayout.getId();

                                // Detaching first keeps a repeated conditionReady from adding the
                                // same view twice, since a view already in a parent cannot be
                                // added again.
                                rootLayout.removeView(rootView);
                                rootLayout.addView(rootView, lp);
                                rootView.requestLayout();
                            }
                            ready = true;
                            if (null != onReady) onReady.run();
                        }
                    }

                    @Override
                    public void clickEmptyCellToAddImg(@NonNull String s) {

                    }

                    @Override
                    public void deleteCellImg(@NonNull String s) {

                    }

                    @Override
                    public void editAbleMediaLayerClicked(@NonNull String s) {

                    }

                    @Override
                    public void finisSwapLayers(@NonNull String firstCellId, @NonNull String secondCellId) {

                    }

                };
                // The callback is attached before the config is handed over, so it is in place
                // when the component starts from that config.
                editComponent.setCallback(callback);
                Logger.d("StaticEditHelper", "Edit Component config!");
                // The theme mask color has to be on the config before setConfig passes it to the
                // component.
                config.setMaskColor(ThemeColors.maskColor);
                editComponent.setConfig(config);
            }
        }
    }
}
