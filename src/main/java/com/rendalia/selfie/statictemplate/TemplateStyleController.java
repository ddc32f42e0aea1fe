/*
 * Works out which style editor a static template needs and publishes the result to LayerInfo. The
 * constructor registers with EventBus, so release must be called later to unregister. loadLayout
 * lays out the template and then either loads local resources or starts a download, depending on
 * useLocalTemplate. When a download event for this resourceId with type 3 arrives on the main
 * thread, the edit component is fetched and the resources are loaded. The loader's completion
 * callback then scans the enabled layers' actions to set styleType and defaultBean, which callers
 * read through hasStyle, getStyleType and getDefaultBean.
 */
package com.rendalia.selfie.statictemplate;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnetor.app.AppContext;
import com.rendalia.selfie.mv.bean.MvDownloadResourceEvent;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.statictemplate.cloud.CloudBean;
import com.rendalia.selfie.statictemplate.cloud.StylesLoader;
import com.rendalia.selfie.statictemplate.cloud.avatar.AvatarResDownloadHelper;
import com.rendalia.selfie.statictemplate.utils.LocalTemplateDelegate;
import com.rendalia.selfie.statictemplate.utils.StDownloadDelegate;
import com.rendalia.selfie.statictemplate.utils.TemplateResourceLoader;
import com.cydelor.common.utils.Logger;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.ActionType;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.static_edit.icellview.IAction;
import com.calnonex.component.base.component.static_edit.icellview.ILayer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateStyleController {
    private static final String TAG = "d";

    // 1 means no style
    private int styleType = 1;
    /**
     * Preset built from the last action that sets one; stays null when none does, for example when
     * the only match is AI_AND_SEGMENT.
     */
    private CloudBean defaultBean;
    private final boolean useLocalTemplate;
    private final int resourceId;
    /**
     * Holds the constructor's needDownload flag and is passed into the CloudBean built for
     * avatar-style actions.
     */
    private final boolean isFree;
    private final TemplateResourceLoader loader;
    /**
     * Assigned only when a matching type 3 event arrives; resolveStyleFromLayers reads it, so it
     * must not run before initEditComponent.
     */
    private IStaticEditComponent editComponent;
    private final FrameLayout container;
    /**
     * Captured in loadLayout and later handed to the resource loader, so loadLayout must run
     * before the download event for the load to get an activity.
     */
    private Activity activity;

    public TemplateStyleController(FrameLayout container, String rootPath, boolean needDownload, boolean useLocalTemplate, int resourceId) {
        // Without this registration, download events never reach onDownloadResourceEvent.
        EventBus.getDefault().register(this);
        this.loader = new TemplateResourceLoader(rootPath);
        this.useLocalTemplate = useLocalTemplate;
        this.container = container;
        this.isFree = needDownload;
        this.resourceId = resourceId;
    }

    /**
     * A null container returns early and leaves activity unset; otherwise the layout is loaded
     * from layoutPath and dismissLoading runs when it is done.
     */
    public void loadLayout(ConstraintLayout container, Activity activity, String layoutPath) {
        if (container == null) return;
        this.activity = activity;
        loader.loadLayout(container, layoutPath, this::dismissLoading);
    }

    /**
     * Starts getting the template's resources: a local load when useLocalTemplate is set, else a
     * download of the current resource.
     */
    private void dismissLoading() {
        if (useLocalTemplate) {
            LocalTemplateDelegate.INSTANCE.loadLocalResource();
        } else {
            StDownloadDelegate.INSTANCE.downloadCurrentResource();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResourceEvent(MvDownloadResourceEvent event) {
        Log.d(TAG, "onDownloadResourceEvent: " + event.getEventType());
        // Events for other templates are ignored; the id is compared as a string, so resourceId 42
        // matches only "42". Type 3 builds the edit component, type 4 is only logged and any other
        // type is ignored.
        if (event.getResourceId().equals("" + resourceId)) {
            switch (event.getEventType()) {
                case 3:
                    initEditComponent();
                    break;
                case 4:
                    Logger.debug(TAG, "Download resource failure!");
                    break;
            }
        }
    }

    private void initEditComponent() {
        editComponent = ComponentFactory.Companion.getInstance().getStaticEditComponent();
        // The category type comes from the template at MvResManager's current index, so that index
        // must point at this template; resolveStyleFromLayers runs as the completion callback.
        loader.loadResource(activity, resourceId, MvResManager.INSTANCE.getTemplateDataList().get(MvResManager.INSTANCE.getCurrentIndex()).getCategoryType(), container, this::resolveStyleFromLayers);
    }

    /**
     * Each break only leaves the inner action loop, so later layers can still overwrite styleType
     * and defaultBean, and the AI_AND_SEGMENT and avatar branches do not break at all. Example:
     * one layer with AGE_CHANGE followed by one with GENDER_CHANGE ends with styleType 7 and a
     * gender bean.
     */
    private void resolveStyleFromLayers() {
        List<ILayer> layers = editComponent.getEnabledLayers();
        if (!layers.isEmpty()) {
            for (ILayer layer : layers) {
                List<IAction> actions = layer.getActions();
                if (null != actions && !actions.isEmpty()) {
                    for (IAction action : actions) {
                        if (null == action) continue;
                        if (ActionType.GENDER_CHANGE.getType().equals(action.getType())) {
                            styleType = 7;
                            defaultBean = CloudBean.styleOfGender(action.getGender(), action.getEmotion());
                            Logger.info(TAG, "This is gender change!");
                            StylesLoader.INSTANCE.loadGenderStyles(AppContext.getContext());
                            break;
                        } else if (ActionType.AGE_CHANGE.getType().equals(action.getType())) {
                            styleType = 6;
                            defaultBean = CloudBean.styleOfAge(action.getAge());
                            Logger.info(TAG, "This is age change!");
                            StylesLoader.INSTANCE.loadAgeStyles(AppContext.getContext());
                            break;
                        } else if (ActionType.WHOLE_CARTOON.getType().equals(action.getType())) {
                            styleType = 10;
                            defaultBean = CloudBean.styleOfGlobalCartoon(action.getType());
                            Logger.info(TAG, "This is global cartoon change!");
                            StylesLoader.INSTANCE.loadGlobalCartoonStyles(AppContext.getContext());
                            break;
                        } else if (ActionType.GAN_STYLE.getType().equals(action.getType())) {
                            // Shares type 10 and the global cartoon style list with WHOLE_CARTOON,
                            // but builds its bean from the action's effect type.
                            styleType = 10;
                            defaultBean = CloudBean.styleOfGanStyle(action.getEffectType());
                            Logger.info(TAG, "This is global cartoon change!");
                            StylesLoader.INSTANCE.loadGlobalCartoonStyles(AppContext.getContext());
                            break;
                        } else if (ActionType.AI_AND_SEGMENT.getType().equals(action.getType())) {
                            Logger.info(TAG, "This is ai overly change!");
                            // defaultBean is not touched here, so it may stay null or keep a bean
                            // from an earlier action.
                            styleType = 8;
                            StylesLoader.INSTANCE.loadAiOverlyCategoryStyles(AppContext.getContext(), null);
                        } else if (ActionType.BARBIE.getType().equals(action.getType()) ||
                                ActionType.DISNEY.getType().equals(action.getType()) ||
                                ActionType.NARUTO.getType().equals(action.getType()) ||
                                ActionType.SIMPSON.getType().equals(action.getType()) ||
                                ActionType.CARICATURE.getType().equals(action.getType()) ||
                                ActionType.ARCANE.getType().equals(action.getType()) ||
                                ActionType.BABYBOSS.getType().equals(action.getType()) ||
                                ActionType.CARTOON_3D.getType().equals(action.getType())) {
                            styleType = 5;
                            // CARTOON_3D puts the action's path into the bean, while the other
                            // avatar types put the action type into that same argument.
                            if (ActionType.CARTOON_3D.getType().equals(action.getType())) {
                                defaultBean = new CloudBean(resourceId, "", "", "", "", action.getPath(), "", true, isFree, null, false, true, null);
                            } else {
                                defaultBean = new CloudBean(resourceId, "", "", "", "", action.getType(), "", true, isFree, null, false, true, null);
                            }
                            AvatarResDownloadHelper.INSTANCE.setListener(null);
                            AvatarResDownloadHelper.INSTANCE.requestList();
                        }
                    }
                }
            }
        }
        // Results reach LayerInfo only when it reports itself available; otherwise they can be
        // read solely through this controller's getters.
        if (LayerInfo.INSTANCE.isAvailable()) {
            LayerInfo.INSTANCE.setStyleType(styleType);
            if (null != defaultBean) {
                LayerInfo.INSTANCE.setDefaultBean(defaultBean.copy());
            }
            LayerInfo.INSTANCE.setUseLocalTemplate(useLocalTemplate);
        }
    }

    public boolean hasStyle() {
        // True for any type other than the initial 1, that is once resolveStyleFromLayers has
        // matched a style action.
        return 1 != styleType;
    }

    public int getStyleType() {
        return styleType;
    }

    public CloudBean getDefaultBean() {
        Log.d(TAG, "getDefaultBean: ");
        return defaultBean;
    }

    /**
     * Balances the registration made in the constructor; without it the bus keeps a reference to
     * this controller.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
    }
}
