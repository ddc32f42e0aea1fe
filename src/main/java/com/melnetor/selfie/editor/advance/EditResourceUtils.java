/*
 * Adapts the editor library's listener and resource types to the app's own. It wraps an
 * UnlockListener and a DownloadListener in app callbacks, copies ResourceInfo fields to
 * ResourceInfo2 and back, and rebuilds the filter engine's list of Filter objects. The download
 * wrapper forwards every event to the listener. On success it also records the download and hands
 * the package's ResourceInfo2 to EventBus. None of the methods keep state between calls.
 */
package com.melnetor.selfie.editor.advance;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.base.DownloadCallback;
import com.melnetor.base.FilterAccess;
import com.melnetor.base.ResourceInfo2;
import com.melnetor.base.UnlockCallback;
import com.melnetor.util.DescriptionParser;
import com.melnetor.util.LogUtil;
import com.lanrovo.render.engine.filter.FilterEngineUtils;
import com.cydelor.advanceditor.editbase.base.DownloadListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.UnlockListener;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.extension.model.ResourceFileHelper;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditResourceUtils {


    /**
     * A null listener is allowed, and the returned callback then drops the result.
     */
    public static UnlockCallback toSimpleCallback(final UnlockListener callback) {
        return new UnlockCallback() {
            @Override
            public void onUnlockResult(boolean canUnlock) {
                if (callback != null) {
                    callback.onUnlockResult(canUnlock);
                }
            }
        };
    }

    /**
     * The listener must not be null, because every event is forwarded to it without a check. A
     * null pkg is allowed, and then only forwarding happens.
     */
    public static DownloadCallback createDownloadCallback(final Context context,
                                                          final ShopResourcePackageV2 pkg,
                                                          final DownloadListener listener) {
        return new DownloadCallback() {
            @Override
            public void onDownloadSucceed() {
                // The listener is told of success before the download is recorded and the event is
                // posted.
                listener.onDownloadSucceed();
                LogUtil.debug("AdvanceEditCompat", "onDownloadSucceed");
                if (pkg != null) {
                    // For category 4 the recorded name is the local name when a local copy exists,
                    // else the package name, and nothing is recorded if that name is empty. Other
                    // categories record the event name.
                    if (pkg.getCategory() == 4) {
                        String resourceName = ResourceFileHelper.hasLocalCopy(context, pkg) ?
                                ResourceFileHelper.getLocalName(pkg) : ResourceFileHelper.getName(pkg);
                        if (!TextUtils.isEmpty(resourceName)) {
                            FilterAccess.recordDownloaded(pkg.getShoptype(), pkg.getCategory(),
                                    resourceName);
                        }

                    } else {
                        FilterAccess.recordDownloaded(pkg.getShoptype(), pkg.getCategory(),
                                pkg.getEventname());
                    }

                    // Action 1 is set on the package's ResourceInfo2. For category 9 the resource
                    // name comes from the parsed description, otherwise from the event name. The
                    // object is then passed to the default EventBus through its c method.
                    ResourceInfo2 resource = pkg.getResourceInfo().setAction(1).setResourceName(pkg.getCategory() == 9 ?
                            new DescriptionParser(pkg.getDescription()).getName() : pkg.getEventname());
                    EventBus.getDefault().c(resource);
                }
            }

            @Override
            public void onDownloadFailed(String errMsg) {
                listener.onDownloadFailed(errMsg);
            }

            @Override
            public void onProgress(int percent) {
                listener.onProgress(percent);
            }

            @Override
            public void onDownloadStart() {
                listener.onDownloadStart();
            }

            @Override
            public boolean isCanceled() {
                return listener.isCanceled();
            }
        };

    }

    /**
     * Copies the constructor fields, names, texts and image and package URLs into a new
     * ResourceInfo2. The action is not copied, and info must not be null.
     */
    public static ResourceInfo2 toResourceItem(ResourceInfo info) {
        ResourceInfo2 resourceItem = new ResourceInfo2(
                info.getId(),
                info.getShoptype(),
                info.getTipType(),
                info.getIsRecommended(),
                info.getCategory());

        resourceItem.setProductId(info.getProductId());
        resourceItem.setResourceName(info.getResourceName());
        resourceItem.setEventname(info.getEventname());
        resourceItem.title = info.title;
        resourceItem.setDescription(info.getDescription());
        resourceItem.setShopTipType(info.getShopTipType());
        resourceItem.setIndexImgUrl(info.getIndexImgUrl());
        resourceItem.setImgurl(info.getImgurl());
        resourceItem.setThumburl(info.getThumburl());
        resourceItem.setPackageurl(info.getPackageurl());
        resourceItem.setDetailImgUrl(info.getDetailImgUrl());
        return resourceItem;
    }

    /**
     * Always returns a new list, which is empty for null or empty input. Null entries are skipped,
     * so the result can be shorter than the input.
     */
    public static List<ResourceInfo2> toResourceItems(List<ResourceInfo> list) {
        List<ResourceInfo2> resourceItems = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (ResourceInfo info : list) {
                if (info != null) {
                    resourceItems.add(toResourceItem(info));
                }
            }

        }

        return resourceItems;
    }


    /**
     * Rebuilds the engine's filter list with new Filter objects for the same roots.
     *
     * @param context
     */
    public static void reloadFilters(Context context) {
        FilterEngineUtils.ensureLoaded();
        List<Filter> temp = FilterEngineUtils.getFilters();
        FilterEngineUtils.ensureLoaded();
        List<Filter> filters = new ArrayList<>(FilterEngineUtils.getFilters());
        temp.clear();

        if (filters != null && filters.size() > 0) {
            for (int i = 0; i < filters.size(); i++) {
                temp.add(new Filter(context, filters.get(i).mRoot));
            }
        }
    }

    /**
     * Reverses toResourceItem, but also carries the action across.
     */
    public static ResourceInfo toResourceInfo(ResourceInfo2 item) {
        ResourceInfo info = new ResourceInfo(
                item.getId(),
                item.getShoptype(),
                item.getTipType(),
                item.getIsRecommended(),
                item.getCategory());

        info.setProductId(item.getProductId());
        info.setResourceName(item.getResourceName());
        info.setEventname(item.getEventname());
        info.title = item.title;
        info.setDescription(item.getDescription());
        info.setShopTipType(item.getShopTipType());
        info.setIndexImgUrl(item.getIndexImgUrl());
        info.setImgurl(item.getImgurl());
        info.setThumburl(item.getThumburl());
        info.setPackageurl(item.getPackageurl());
        info.setDetailImgUrl(item.getDetailImgUrl());

        // Only actions 1 and 2 pass through; any other value becomes 0. For example, action 2
        // gives 0 on this line and then 2 on the next, while action 5 stays 0.
        int action = item.getAction() == 1 ? 1 : 0;
        action = item.getAction() == 2 ? 2 : action;
        info.setAction(action);
        return info;
    }

    public static void restoreFilters(Context context) {
        FilterEngineUtils.ensureLoaded();
        List<Filter> filters = new ArrayList<>(FilterEngineUtils.getFilters());
        FilterEngineUtils.ensureLoaded();
        List<Filter> temp = FilterEngineUtils.getFilters();
        temp.clear();

        if (filters != null && filters.size() > 0) {
            for (int i = 0; i < filters.size(); i++) {
                temp.add(new Filter(context, filters.get(i).mRoot));
            }
        }
    }
}
