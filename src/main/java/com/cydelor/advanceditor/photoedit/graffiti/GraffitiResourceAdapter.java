/*
 * Drives a RecyclerView of graffiti resources. The list mixes sources loaded through
 * GraffitiSourceManager with shop entries wrapped as ResourceGraffiti, which count as online
 * items. Binding a row decides whether it shows a new tag, a selection cover, and a download or
 * pay icon. Clicking a local row selects it and reports the position to the listener, while
 * clicking an online row hands its ResourceInfo to the injected ResourceOperator. When a download
 * starts, the adapter passes the resource to its own onShopResourceInfoEventAttached twice: action
 * 1 inserts or replaces the item once its thumb.png exists, and action 2 then selects it by name.
 */
package com.cydelor.advanceditor.photoedit.graffiti;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.ImageLoader;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceLoadListener;
import com.cydelor.advanceditor.editbase.base.ResourceOperator;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.util.HttpUtil;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.cydelor.advanceditor.editbase.util.ResourceUtil;
import com.cydelor.advanceditor.editbase.util.ThreadUtils;
import com.cydelor.advanceditor.editbase.util.ToastUtils;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.graffiti.source.GraffitiSource;
import com.cydelor.advanceditor.photoedit.graffiti.source.GraffitiSourceManager;
import com.cydelor.advanceditor.photoedit.graffiti.source.ResourceGraffiti;
import com.cydelor.iaa.sdk.AdSdkFacade;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class GraffitiResourceAdapter extends RecyclerView.Adapter {
    /**
     * reloadItems and addShopResources replace this list outright. Its indices are the positions
     * used by selectedPosition, the listener and the public getters.
     */
    private List<GraffitiSource> items = new ArrayList<>();
    /**
     * Index into items of the highlighted row, where -1 means no row is highlighted. It starts at
     * 0, so the first row is selected before any tap.
     */
    private int selectedPosition = 0;
    private final Context context;
    private final OnItemSelectedListener selectionListener;
    /**
     * refreshItems uses this to post refreshes from background threads. Action 2 events only
     * notify the view and the listener when it is set.
     */
    private Activity activity;

    /**
     * Receives the adapter position of the newly selected item, both for local taps and for action
     * 2 events.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
    public GraffitiResourceAdapter(Context context, OnItemSelectedListener selectionListener) {
        this.context = context;
        this.selectionListener = selectionListener;

        // Fills items before the RecyclerView first asks for getItemCount.
        reloadItems();
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * When this is null, tapping an online item still reports the analytics event but starts no
     * download.
     */
    private ResourceOperator resourceDownloader = null;

    public void setResourceDownloader(ResourceOperator resourceDownloader){
        this.resourceDownloader = resourceDownloader;
    }

    public ResourceOperator getResourceDownloader(){
        return resourceDownloader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adedit_editor_recyclerview_item, parent, false);
        return new ResourceViewHolder(view1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        // The cast holds because onCreateViewHolder only creates ResourceViewHolder.
        final ResourceViewHolder holder = (ResourceViewHolder) holder1;
        final GraffitiSource item = items.get(position);

        // The new tag needs both a loaded item and a flag still set in EditConfig, keyed by the
        // item's toString value.
        if (items.get(position).isLoaded() && EditConfig.getInstance().isNewIconShown(items.get(position).toString())){
            holder.newTag.setVisibility(View.VISIBLE);
        } else {
            holder.newTag.setVisibility(View.GONE);
        }

        if (selectedPosition != position) {
            holder.selectCover.setVisibility(View.INVISIBLE);
        } else {
            holder.selectCover.setVisibility(View.VISIBLE);
            // Selecting a row uses up its new flag. Storing false keeps the tag hidden on every
            // later bind.
            if (holder.newTag.getVisibility() == View.VISIBLE) {
                EditConfig.getInstance().setNewIconShown(items.get(position).toString(), false);
                holder.newTag.setVisibility(View.GONE);
            }
        }

        // Online consumable items show the pay icon unless the user is VIP. Other online items
        // show the cloud download icon. Local items show the pay icon only for non-VIP users when
        // ResourceOrderUtil reports type 3 for the name.
        if (isOnlineItem(item)) {
            if (((ResourceGraffiti)item).isConsumable()) {
                if (EditConfig.getInstance().isVip()) {
                    holder.setDownloadIconVisibility(View.GONE);
                } else {
                    holder.setIconResource(R.drawable.adedit_common_editpage_resource_pay);
                    holder.setDownloadIconVisibility(View.VISIBLE);
                }
            } else {
                holder.setIconResource(R.drawable.adedit_ic_yun_down);
                holder.setDownloadIconVisibility(View.VISIBLE);
            }
        } else {
            // 14 is the graffiti resource category
            if (EditConfig.getInstance().isVip()){
                holder.setDownloadIconVisibility(View.GONE);
            }else if (ResourceOrderUtil.getResourceType(14,item.getName()) == 3){
                holder.setIconResource(R.drawable.adedit_common_editpage_resource_pay);
                holder.setDownloadIconVisibility(View.VISIBLE);
            } else {
                holder.setDownloadIconVisibility(View.GONE);
            }
        }

        // The placeholder drawable stays visible until the thumbnail path finishes loading into
        // the row's image view.
        ImageLoader.LoadOptions loadOptions = new ImageLoader.LoadOptions();
        loadOptions.strategy = ImageLoader.Strategy.ALL;
        loadOptions.placeholderRes = R.drawable.adedit_editor_graffiti_loading;
        EditConfig.getInstance().loadImage(context, item.getThumbnailPath(), holder.thumbImage, loadOptions);

        // The listener captures the position and item from bind time. notifyDataSetChanged rebinds
        // every row, so these captured values are refreshed after each list change.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected does nothing, which avoids duplicate
                // analytics and listener calls.
                if (selectedPosition == position) {
                    return;
                }
                // Online items need a network. Without one, a toast is shown and the tap ends
                // before any event is reported.
                if (isOnlineItem(item) && !NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showToastRes(context, R.string.adedit_common_network_error);
                    return;
                }

                // The analytics payload holds the category name for 14, recommend or local
                // depending on the item kind, and the item name.
                Map<String, String> map = new HashMap<String, String>();
                map.put("category", EditEventTracker.getTypeName(14));
                map.put("type", isOnlineItem(item) ? "recommend" : "local");
                map.put("graffiti", item.getName());
                EditEventTracker.reportEventWithParams(context, "editpage_resource_click", map);

                AdSdkFacade.resume();

                // Online taps leave selectedPosition alone. The selection changes later, through
                // the action 2 event sent from onLoadStart.
                if (isOnlineItem(item)) {// 如果是网络 item 则进行网络资源下载
                    ResourceInfo ri = ((ResourceGraffiti) item).getInfo();
                    downloadResource(holder, ri, position);
                } else if (items.get(position).isLocal()) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (selectionListener != null) {
                        selectionListener.onItemSelected(position);
                    }
                }
            }
        });
    }

    /**
     * Returns early when there is no holder or no downloader. All callbacks update the holder
     * captured at tap time.
     */
    private void downloadResource(final ResourceViewHolder holder, final ResourceInfo resource, final int position) {
        if (holder == null) {
            return;
        }

        if (resourceDownloader != null) {
            resourceDownloader.download(resource, new ResourceLoadListener() {
                @Override
                public void onLoadStart() {
                    holder.hideDownloadState();

                    // Copying the event name into the resource name makes the action 2 lookup by
                    // name match the item that action 1 creates from the event name.
                    resource.setResourceName(resource.getEventname());
                    // Each call tags the resource with an action and passes the result in. The
                    // order matters: action 1 must add the item before action 2 looks it up, and
                    // when both are posted to the main looper they run in that same order.
                    onShopResourceInfoEventAttached(resource.setAction(1));
                    onShopResourceInfoEventAttached(resource.setAction(2));

                    // Records an order key of the form eventname_urlKey under the resource's shop
                    // type and category.
                    ResourceOrderUtil.addResourceOrder(resource.getShoptype(), resource.getCategory(), resource.getEventname() + "_" + HttpUtil.getUrlKey(resource.getPackageurl()));
                }

                @Override
                public void onLoadError(String s) {
                    holder.onDownloadFailed(s);
                }

                @Override
                public void onLoadProgress(int i) {
                    // A recycled holder may already show another row, so progress is drawn only
                    // while it still sits at the tapped position.
                    if (holder.getLayoutPosition() == position) {
                        holder.updateDownloadProgress(i);
                    }
                }
            });
        }
    }

    /**
     * Being an instance of ResourceGraffiti is the only test for an online item throughout this
     * adapter.
     */
    private boolean isOnlineItem(GraffitiSource item) {
        return item instanceof ResourceGraffiti;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list with a fresh one from the manager, which drops shop entries added earlier.
     * selectedPosition is kept as it is.
     */
    public void reloadItems() {
        items = GraffitiSourceManager.getGraffitiList(context);
        notifyDataSetChanged();
    }

    /**
     * With -1, bind hides every cover, and the next tap on any row, including row 0, gets past the
     * re-tap check.
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public Bitmap[] getThumbs(int position) {
        return  items.get(position).loadBitmaps();
    }

    public int getItemType(int position) {
        return items.get(position).getType();
    }

    public String getItemName(int position) {
        return items.get(position).getName();
    }

    /**
     * add shop resources
     * @param shopResources resources to be added
     */
    public void addShopResources(List<ResourceInfo> shopResources, int resourceCategory){
        // Ignores null or empty input and any category other than 14.
        if (null==shopResources || shopResources.isEmpty()){
            return;
        }

        if (resourceCategory != 14) {
            return;
        }

        List<ResourceGraffiti> list = new ArrayList<>();
        for (ResourceInfo ri: shopResources){
            // Each ResourceInfo is wrapped in its own ResourceGraffiti, so these rows take the
            // online branches in bind and on tap.
            ResourceGraffiti item = new ResourceGraffiti(context, null);
            item.setInfo(ri);
            list.add(item);
        }

        // The list is rebuilt from the manager before appending. Repeated calls therefore replace
        // the earlier shop entries instead of stacking them.
        items = GraffitiSourceManager.getGraffitiList(context);
        items.addAll(list);
        refreshItems();
    }

    /**
     * This handler also receives EventBus events, and onLoadStart calls it directly. Events
     * outside category 14 or with other actions are ignored.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo event){
        if (event==null){
            return;
        }

        if (event.getCategory() != 14) {
            return;
        }

        if (CommonUtil.DEBUG){
            Log.e("dana", "onShopResourceInfoEventAttached  resourceName = "+event.getResourceName());
        }

        switch (event.getAction()){
            case 1 : {
                if (CommonUtil.DEBUG){
                    Log.e("dana", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                }
                final String eventname = event.getEventname();
                // The item is built only when thumb.png exists inside the resource's package
                // folder. Without that file, action 1 does nothing.
                String packagePath = ResourceUtil.getResourcePath(event);
                String thumbPath = packagePath+File.separator+"thumb.png";
                File thumbFile = new File(thumbPath);

                if (!thumbFile.exists()){
                    return;
                }

                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // An existing item of the same name is replaced in place. A new one goes
                        // in at index 0 and shifts the selection: a selection of 2 becomes 3 and
                        // still points at the same item, while -1 stays -1.
                        int index = indexOfItem(eventname);
                        if (index!=-1){
                            items.remove(index);
                        }else if (selectedPosition != -1) {
                            selectedPosition++;
                        }
                        // a new item goes to the front, shifting the selection
                        items.add(index != -1 ? index : 0,GraffitiSourceManager.createGraffiti(context,false,eventname));
                        refreshItems();
                    }
                });
                break;
            }
            case 2 :{
                if (CommonUtil.DEBUG){
                    Log.e("dana", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                }
                final String resourceName = event.getResourceName();
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // When the name is not found, selectedPosition keeps its old value, and
                        // the listener still receives that value, which can be -1.
                        int index = indexOfItem(resourceName);
                        if (index!=-1){
                            selectedPosition = index;
                        }
                        if (activity!=null){
                            GraffitiResourceAdapter.this.notifyDataSetChanged();
                            if (selectionListener != null) {
                                selectionListener.onItemSelected(selectedPosition);
                            }
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Linear scan that returns the first index whose name equals the argument, or -1 when none
     * does. It calls getName on every item it checks.
     */
    private int indexOfItem(String name){
        int index = -1;
        for (int i=0; i<items.size();i++){
            GraffitiSource item = items.get(i);
            if (item.getName().equals(name)){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Runs inline on the main thread and otherwise posts to the main looper, so list changes from
     * events always happen on the main thread.
     */
    private void runOnMain(Runnable r) {
        if (ThreadUtils.isMainThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * Called from a background thread while no activity is set, this sends no notification at all.
     */
    private void refreshItems() {
        if (ThreadUtils.isMainThread()) {
            notifyDataSetChanged();
        } else if (activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GraffitiResourceAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Holds the views of one row. The select cover gets its background once, here, and bind only
     * toggles its visibility.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbImage;
        View selectCover;
        ImageView newTag;
        ImageView downloadIcon;
        ProgressBar downloadProgress;

        public ResourceViewHolder(View itemView){
            super(itemView);

            thumbImage = itemView.findViewById(R.id.imageview);
            thumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            selectCover = itemView.findViewById(R.id.select_cover);
            selectCover.setBackgroundResource(R.drawable.adedit_shape_cover2);
            newTag = itemView.findViewById(R.id.tag_new);
            downloadProgress = itemView.findViewById(R.id.progress_download);
            downloadIcon = itemView.findViewById(R.id.iv_download);
        }

        public void hideDownloadState() {
            downloadIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
        }

        /**
         * The message argument is not shown. A fixed network-unavailable toast appears, and the
         * download icon comes back so the user can retry.
         */
        public void onDownloadFailed(String message) {
            ToastUtils.showToastRes(EditConfig.getInstance().context, R.string.adedit_sns_msg_network_unavailable);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
        }

        /**
         * Shows the progress bar and hides the icon on every call, then sets the bar to the given
         * value.
         */
        public void updateDownloadProgress(int progressPercent) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(View.GONE);
            }
            if (downloadProgress.getVisibility() != View.VISIBLE) {
                downloadProgress.setVisibility(View.VISIBLE);
            }

            downloadProgress.setProgress(progressPercent);
        }

        public void setIconResource(int resId) {
            downloadIcon.setImageResource(resId);
        }


        /**
         * The null check lets rows whose layout lacks the download icon skip this call.
         */
        public void setDownloadIconVisibility(int visibility) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(visibility);
            }
        }
    }
}
