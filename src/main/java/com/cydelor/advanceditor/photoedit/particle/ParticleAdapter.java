/*
 * Lists particle effects in a RecyclerView. Local entries are built by ParticleResources, and shop
 * entries are ShopParticleInfo objects wrapping a ResourceInfo. Binding sets a pay or download
 * badge and loads a thumbnail. Tapping a local row selects it and calls the ItemClickListener.
 * Tapping a shop row starts a download through the ResourceOperator, whose start callback feeds
 * this adapter's own event handler twice: action 1 inserts the downloaded folder as a local entry,
 * then action 2 selects it and calls the listener. selectedIndex and items are shared by binding,
 * clicks, the handler and loadResources, and list refreshes are routed to the UI thread.
 */
package com.cydelor.advanceditor.photoedit.particle;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.ImageLoader;
import com.cydelor.advanceditor.editbase.base.ItemClickListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceLoadListener;
import com.cydelor.advanceditor.editbase.base.ResourceOperator;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.util.FileUtil;
import com.cydelor.advanceditor.editbase.util.HttpUtil;
import com.cydelor.advanceditor.editbase.util.ImageResizeUtils;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.cydelor.advanceditor.editbase.util.ResourceUtil;
import com.cydelor.advanceditor.editbase.util.ThreadUtils;
import com.cydelor.advanceditor.editbase.util.ToastUtils;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.iaa.sdk.AdSdkFacade;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class ParticleAdapter extends RecyclerView.Adapter {

    /** 当前选中的效果的序号 */
    private int selectedIndex = 0;
    /**
     * Replaced as a whole by loadResources and edited in place by the action 1 handler.
     */
    private List<ParticleImageEditInfo> items = new ArrayList<>();
    private ItemClickListener listener;
    /**
     * Without a downloader, tapping a shop row does nothing beyond the analytics report.
     */
    private ResourceOperator downloader = null;
    private Context context;

    /**
     * The entries are copied into this adapter's own list, so later changes to the caller's list
     * are not seen.
     */
    public ParticleAdapter(Context context, List<ParticleImageEditInfo> infos) {
        this.context = context;
        if (infos != null && infos.size() > 0) {
            items.addAll(infos);
        }
    }

    /**
     * Used only by notifyDataChanged to post a refresh when it is called off the main thread.
     */
    private Activity activity;
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDownloader(ResourceOperator downloader) {
        this.downloader = downloader;
    }
    public ResourceOperator getDownloader() {
        return downloader;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adedit_editor_recyclerview_item, parent, false);
        return new ParticleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ParticleViewHolder viewHolder = (ParticleViewHolder) holder;
        // Both the cover and the thumbnail depend on selectedIndex, which is why every selection
        // change rebinds all rows.
        viewHolder.selectCover.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);

        final ParticleImageEditInfo info = items.get(position);
        // A paid shop entry shows the pay icon unless the user is VIP, and a free shop entry
        // always shows the download icon. A local entry shows the pay icon only for non-VIP users
        // when its resource type is 3; otherwise it has no badge.
        if (isRemote(info)) {
            ShopParticleInfo shopParticleInfo = (ShopParticleInfo) info;
            if (shopParticleInfo.isPaid()) {
                if (EditConfig.getInstance().isVip()) {
                    viewHolder.setDownloadVisibility(View.GONE);
                } else {
                    viewHolder.setCoverIcon(R.drawable.adedit_common_editpage_resource_pay);
                    viewHolder.setDownloadVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.setCoverIcon(R.drawable.adedit_ic_yun_down);
                viewHolder.setDownloadVisibility(View.VISIBLE);
            }
        } else {
            if (EditConfig.getInstance().isVip()) {
                viewHolder.setDownloadVisibility(View.GONE);
            } else {
                int resourceType = ResourceOrderUtil.getResourceType(17, info.getName());
                if (resourceType == 3) {
                    viewHolder.setCoverIcon(R.drawable.adedit_common_editpage_resource_pay);
                    viewHolder.setDownloadVisibility(View.VISIBLE);
                } else {
                    viewHolder.setDownloadVisibility(View.GONE);
                }
            }
        }
        ImageLoader.LoadOptions op = new ImageLoader.LoadOptions();
        op.strategy = ImageLoader.Strategy.RESOURCE;
        op.placeholderRes = R.drawable.adedit_editor_graffiti_loading;
        ImageLoader.LoadOptions options = op;
        // The image source comes from thumbPath: a resized remote URL, a file path or an asset
        // URI.
        EditConfig.getInstance().loadImage(context, thumbPath(selectedIndex == position, info), viewHolder.image, options);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already selected row is ignored, and a shop row also needs a
                // network connection before anything else happens.
                if (selectedIndex == position) {
                    return;
                }

                if (isRemote(info) && !NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showToastRes(context, R.string.adedit_common_network_error);
                    return;
                }

                // Each accepted tap is reported as editpage_resource_click with the category name,
                // whether the row is a shop or local entry, and its event name or folder name.
                Map<String, String> map = new HashMap<>();
                map.put("category", EditEventTracker.getTypeName(17));
                map.put("type", isRemote(info) ? "recommend" : "local");
                map.put("particle", isRemote(info) ? ((ShopParticleInfo) info).getResourceInfo().getEventname() : info.getName());
                EditEventTracker.reportEventWithParams(context, "editpage_resource_click", map);
                AdSdkFacade.resume();

                // A shop entry is not selected here; selection happens later through action 2,
                // once the download has started.
                if (isRemote(info)) {
                    ResourceInfo resourceInfo = ((ShopParticleInfo) info).getResourceInfo();
                    startDownload(viewHolder, resourceInfo, position);
                } else {
                    // A local entry is selected at once and passed to the listener together with
                    // its row view.
                    selectedIndex = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(viewHolder.itemView, position, info);
                    }
                }
            }
        });
    }

    private void startDownload(final ParticleViewHolder viewHolder, final ResourceInfo resourceInfo, final int position) {
        if (viewHolder == null) {
            return;
        }

        if (downloader != null) {
            downloader.download(resourceInfo, new ResourceLoadListener() {
                @Override
                public void onLoadStart() {
                    viewHolder.hideDownloadState();
                    // The event name is copied into the resource name so that action 2 finds the
                    // entry that action 1 inserts under that same name.
                    resourceInfo.setResourceName(resourceInfo.getEventname());
                    // These calls reach this adapter's own handler directly. The order matters:
                    // action 1 must add the entry before action 2 looks its name up.
                    onShopResourceInfoEventAttached(resourceInfo.setAction(1));
                    onShopResourceInfoEventAttached(resourceInfo.setAction(2));
                    // Adds an order entry under the shop type and category, named from the event
                    // name joined to the package URL key.
                    ResourceOrderUtil.addResourceOrder(resourceInfo.getShoptype(), resourceInfo.getCategory(), resourceInfo.getEventname() + "_" + HttpUtil.getUrlKey(resourceInfo.getPackageurl()));
                }

                @Override
                public void onLoadError(String msg) {
                    viewHolder.showNetworkError(msg);
                }

                @Override
                public void onLoadProgress(int progress) {
                    // Holders are recycled, so progress is shown only while this holder still sits
                    // at the position that started the download.
                    if (viewHolder.getLayoutPosition() == position) {
                        viewHolder.setDownloadProgress(progress);
                    }
                }
            });
        }
    }
    /**
     * Shop entries are exactly the ShopParticleInfo instances; every other entry comes from
     * ParticleResources.
     */
    private boolean isRemote(ParticleImageEditInfo info) {
        return info instanceof ShopParticleInfo;
    }

    private String thumbPath(boolean selected, ParticleImageEditInfo info) {
        if (isRemote(info)) {
            ShopParticleInfo shopParticleInfo = (ShopParticleInfo) info;
            if (shopParticleInfo.getResourceInfo() != null) {
                return ImageResizeUtils.appendResizeSuffix(shopParticleInfo.getResourceInfo().getThumburl(), ScreenSizeUtil.getScreenWidth());
            }
        }
        if (ParticleResources.isLocalResource(info)) {
            return info.getThumbnailPath();
        } else {
            return "file:///android_asset/" + info.getThumbnailPath();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ParticleViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View selectCover;
        ImageView newTag;
        ProgressBar progressBar;
        ImageView downloadIcon;

        public ParticleViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imageview);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            selectCover = view.findViewById(R.id.select_cover);
            selectCover.setBackgroundResource(R.drawable.adedit_shape_cover2);
            newTag = view.findViewById(R.id.tag_new);

            progressBar = view.findViewById(R.id.progress_download);
            downloadIcon = view.findViewById(R.id.iv_download);
        }

        public void hideDownloadState() {
            downloadIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The toast always shows the same network message, whatever msg says. The download icon is
         * shown again, and because the row was never selected, a new tap starts the download
         * again.
         */
        public void showNetworkError(String msg) {
            ToastUtils.showToastRes(EditConfig.getInstance().context, R.string.adedit_sns_msg_network_unavailable);
            downloadIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The first call swaps the download icon for the progress bar; later calls only update the
         * value.
         */
        public void setDownloadProgress(int progress) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(View.GONE);
            }
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }

        public void setCoverIcon(int resId) {
            downloadIcon.setImageResource(resId);
        }

        public void setDownloadVisibility(int visibility) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(visibility);
            }
        }
    }

    /**
     * Runs both for bus events and for the direct calls from startDownload, on whatever thread
     * delivers them.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo info) {
        if (info == null) {
            return;
        }
        if (info.getCategory() != 17) { // EventBus 只接收当前界面的消息
            return;
        }
        if (CommonUtil.DEBUG) {
            Log.e("jordan", "onShopResourceInfoEventAttached  resourceName = " + info.getResourceName());
        }

        switch (info.getAction()) {
            case 1:
                if (CommonUtil.DEBUG) {
                    Log.e("jordan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                }
                String resourceName = info.getEventname();
                // Action 1 acts only once the downloaded folder holds a non-empty config.json.
                String configStr = FileUtil.readFileContent(ResourceUtil.getResourcePath(info) + File.separator + "config.json");
                if (!TextUtils.isEmpty(configStr)) {
                    // An existing entry with that name is replaced at the same index. Otherwise
                    // selectedIndex grows by one to keep pointing at the same row after the insert
                    // at index 0, so 2 becomes 3.
                    int i = indexOfName(resourceName);
                    if (i != -1) {
                        items.remove(i);
                    } else {
                        selectedIndex += 1;
                    }
                    // a new resource goes to the front of the list
                    items.add(i == -1 ? 0 : i, ParticleResources.createInfo(context, false, resourceName));
                    notifyDataChanged();
                }
                break;
            case 2:
                if (CommonUtil.DEBUG) {
                    Log.e("jordan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                }
                String name = info.getResourceName();
                // If the name is not found, the current selection is sent to the listener again.
                // The view argument is null because no row was tapped.
                int position = indexOfName(name);
                if (position != -1) {
                    selectedIndex = position;
                }
                ParticleImageEditInfo selInfo = items.get(selectedIndex);
                notifyDataChanged();
                if (listener != null) {
                    listener.onItemClick(null, selectedIndex, selInfo);
                }
                break;
        }
    }

    /**
     * Off the main thread, the refresh is posted through the activity, and it is skipped when
     * setActivity was never called.
     */
    private void notifyDataChanged() {
        if (ThreadUtils.isMainThread()) {
            notifyDataSetChanged();
        } else if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Linear search that returns the index of the first exact name match, or -1 if there is none.
     */
    private int indexOfName(String name) {
        for (int i = 0; i < items.size(); i++) {
            ParticleImageEditInfo info = items.get(i);
            if (info.getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Empty input and any category other than 17 are ignored. The list is rebuilt from local
     * resources, then one shop entry per ResourceInfo, named by its event name, is appended.
     * selectedIndex is left as it was, so it keeps its numeric position in the new list.
     */
    public void loadResources(List<ResourceInfo> data, int category) {
        if (data == null || data.isEmpty() || category != 17) {
            return;
        }
        List<ParticleImageEditInfo> list = new ArrayList<>();
        for (ResourceInfo info : data) {
            ShopParticleInfo particleInfo = new ShopParticleInfo();
            particleInfo.setName(info.getEventname());
            particleInfo.setResourceInfo(info);
            list.add(particleInfo);
        }

        items = ParticleResources.loadAll(context);
        items.addAll(list);
        notifyDataChanged();
    }
}
