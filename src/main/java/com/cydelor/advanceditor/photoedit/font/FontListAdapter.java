/*
 * Feeds the font picker's RecyclerView from a list of FontItem entries: local fonts from
 * FontFactory, optionally followed by online fonts added through addOnlineFonts. A tap on a local
 * row selects it and reports the index to FontSelectListener at once. A tap on an online row
 * starts a download through the ResourceOperator instead. That download's start callback feeds two
 * events into onShopResourceInfoEventAttached, which can swap in a local font for the row and then
 * select it by name. selectedIndex is shared by binding, taps, the event handler and the clamping
 * getters. List changes are redrawn through refreshList, so they may arrive off the main thread.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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
import com.cydelor.iaa.sdk.AdSdkFacade;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Font Adapter
 */
public class FontListAdapter extends RecyclerView.Adapter {
    /**
     * Built by the constructor, rebuilt by addOnlineFonts and edited in place by the event
     * handler; every index the adapter stores or hands out refers to whichever list is current.
     */
    private List<FontItem> fontItems = new ArrayList<>();
    private Context context = null;

    /**
     * Performs online font downloads; while it is null, tapping an online font still moves the
     * selection and reports the click, but nothing is downloaded.
     */
    private ResourceOperator resourceListener = null;
    /**
     * Index into fontItems. It can drift past the list end, for example when addOnlineFonts
     * rebuilds a shorter list, so the getters clamp it before use.
     */
    private int selectedIndex = 0;
    /**
     * Used only by refreshList, to post a redraw onto the UI thread when a change arrives from
     * another thread.
     */
    private Activity activity;
    private FontSelectListener selectListener;

    public FontListAdapter(Context context, FontSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
        fontItems = FontFactory.createFontList(context);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set the resource download listener
     */
    public void setResourceListener(ResourceOperator listener) {
        resourceListener = listener;
    }

    /**
     * Get the resource download listener
     */
    public ResourceOperator getResourceListener() {
        return resourceListener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.adedit_text_recyclerview_item, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FontViewHolder fontHolder = (FontViewHolder) holder;
        final FontItem item = fontItems.get(position);

        // The new badge needs a ready item and a set flag keyed by the item's toString();
        // OnlineFontItem.isReady always returns false, so online rows never show it.
        if (item.isReady() && EditConfig.getInstance().isNewIconShown(fontItems.get(position).toString())) {
            fontHolder.newTag.setVisibility(View.VISIBLE);
        } else {
            fontHolder.newTag.setVisibility(View.GONE);
        }
        if (selectedIndex != position) {
            fontHolder.selectCover.setVisibility(View.INVISIBLE);
        } else {
            fontHolder.selectCover.setVisibility(View.VISIBLE);
            // Binding the selected row counts as seeing it: the flag is cleared and the badge
            // hidden, so it stays gone on later binds.
            if (fontHolder.newTag.getVisibility() == View.VISIBLE) {
                EditConfig.getInstance().setNewIconShown(fontItems.get(position).toString(), false);
                fontHolder.newTag.setVisibility(View.GONE);
            }
        }

        // Online rows: paid fonts show no icon for VIP users and the pay icon for others; free
        // fonts always show the download icon.
        if (isOnlineItem(item)) {
            if (((OnlineFontItem) item).isPaid()) {
                // Consumption resources
                if (EditConfig.getInstance().isVip()) {
                    fontHolder.setDownloadIconVisibility(View.GONE);
                } else {
                    fontHolder.setIconResource(R.drawable.adedit_common_editpage_resource_pay);
                    fontHolder.setDownloadIconVisibility(View.VISIBLE);
                }
            } else {
                // Free resources
                fontHolder.setIconResource(R.drawable.adedit_ic_yun_down);
                fontHolder.setDownloadIconVisibility(View.VISIBLE);
            }
        } else {
            // Local rows show the pay icon only for non-VIP users when ResourceOrderUtil reports
            // type 3 for this name under category 12, the same category the rest of the class
            // filters on.
            if (EditConfig.getInstance().isVip()) {
                fontHolder.setDownloadIconVisibility(View.GONE);
            } else {
                int resourceType = ResourceOrderUtil.getResourceType(12,
                                item.getName());
                if (resourceType == 3) {
                    fontHolder.setIconResource(R.drawable.adedit_common_editpage_resource_pay);
                    fontHolder.setDownloadIconVisibility(View.VISIBLE);
                } else {
                    fontHolder.setDownloadIconVisibility(View.GONE);
                }
            }
        }

        // Thumbnails load from item.getThumbPath() with the loading drawable as placeholder; for
        // online items this is the resized URL built by OnlineFontItem.
        ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        options.strategy = ImageLoader.Strategy.RESOURCE;
        options.placeholderRes = R.drawable.adedit_editor_font_loading;
        EditConfig.getInstance().loadImage(context, item.getThumbPath(), fontHolder.thumbnail, options);
        // The listener keeps the bind-time position, which is what becomes selectedIndex and what
        // is passed to onFontSelected or bindDownloadListener.
        fontHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so a second download of
                // that same row is not started from here.
                if (selectedIndex == position) {
                    return;
                }
                // The index is updated after the network check. With no network the tap is
                // rejected, and the selection stays where it was.
                if (isOnlineItem(item) && !NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showToastRes(context, R.string.adedit_common_network_error);
                    return;
                }
                selectedIndex = position;

                // Report the resource click event
                Map<String, String> params = new HashMap<>();
                params.put("category", EditEventTracker.getTypeName(12));
                params.put("type", isOnlineItem(item) ? "recommend" : "local");
                params.put("font", item.getName());
                EditEventTracker.reportEventWithParams(context, "editpage_resource_click", params);

                AdSdkFacade.resume();
                // No refresh happens here for online rows; the selection cover moves only when the
                // download's start callback reaches refreshList through the event handler.
                if (isOnlineItem(item)) {
                    // First, download the resources. When the download is completed, apply it in the listener interface
                    ResourceInfo info = ((OnlineFontItem) item).getResourceInfo();
                    // Bind progress bar
                    bindDownloadListener(fontHolder, info, position);
                } else {
                    // No longer show the download progress bar
                    fontHolder.downloadProgress.setVisibility(View.GONE);
                    // Rebinding every row moves the cover from the old selection to this one
                    // before the listener applies the font.
                    notifyDataSetChanged();
                    // Local fonts need no download, select directly
                    if (selectListener != null) {
                        selectListener.onFontSelected(position);
                    }
                }
            }
        });
    }

    private void bindDownloadListener(final FontViewHolder holder, final ResourceInfo info,
    final int position) {
        if (holder == null) {
            return;
        }
        if (resourceListener != null) {
            // Each tap registers a fresh callback object that closes over this holder, info and
            // position.
            resourceListener.download(info, new ResourceLoadListener() {
                @Override
                public void onLoadStart() {
                    // The resource name is set to the event name so that the action 2 lookup,
                    // which searches by resource name, finds the entry that action 1 has just
                    // replaced or inserted.
                    holder.resetDownloadState();
                    info.setResourceName(info.getEventname());
                    // The handler runs directly twice in this order, each call passing through its
                    // category 12 filter: action 1 puts a local font for this event name into the
                    // list, then action 2 selects it and reports it to the listener.
                    onShopResourceInfoEventAttached(info.setAction(1));

                    onShopResourceInfoEventAttached(info.setAction(2));

                    ResourceOrderUtil.addResourceOrder(info.getShoptype(), info.getCategory(), info.getEventname() + "_" + HttpUtil.getUrlKey(info.getPackageurl()));
                }

                @Override
                public void onLoadError(String errorMsg) {
                    holder.showDownloadError(errorMsg);
                }

                @Override
                public void onLoadProgress(int progress) {
                    // RecyclerView may rebind this holder to another row while the download runs,
                    // so progress is drawn only while it still shows the tapped position.
                    if (holder.getLayoutPosition() != position) {
                        return;
                    }
                    holder.updateDownloadProgress(progress);
                }
            });
        }
    }

    private boolean isOnlineItem(FontItem item) {
        return item instanceof OnlineFontItem;
    }

    @Override
    public int getItemCount() {
        return fontItems.size();
    }

    /**
     * Get the currently selected font
     */
    public Typeface getCurrentTypeface() {
        // Clamps selectedIndex into 0..size-1 and stores the clamped value back, e.g. with 5 fonts
        // an index of 7 becomes 4; returns null for an empty list and for an online entry, whose
        // getTypeface returns null.
        if (fontItems == null || fontItems.size() == 0) {
            return null;
        } else {
            selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
            selectedIndex =
                            selectedIndex >= fontItems.size() ? fontItems.size() - 1 : selectedIndex;
            return fontItems.get(selectedIndex).getTypeface();
        }
    }

    /**
     * Uses the same clamp as getCurrentTypeface and writes the index back too; an empty list
     * yields an empty string.
     */
    public String getCurrentFontName() {
        if (fontItems == null || fontItems.size() == 0) {
            return "";
        } else {
            selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
            selectedIndex =
                            selectedIndex >= fontItems.size() ? fontItems.size() - 1 : selectedIndex;
            return fontItems.get(selectedIndex).getName();
        }
    }

    /**
     * Font ViewHolder
     */
    public static class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView       thumbnail;
        View            selectCover;
        ImageView       newTag;
        ProgressBar     downloadProgress;
        ImageView       downloadIcon;

        public FontViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imageview);
            // FIT_CENTER keeps the whole preview image visible inside the thumbnail view.
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            selectCover = view.findViewById(R.id.select_cover);
            newTag = view.findViewById(R.id.tag_new);
            downloadProgress = view.findViewById(R.id.progress_download);
            downloadIcon = view.findViewById(R.id.iv_download);
        }

        /**
         * Reset download related status
         */
        public void resetDownloadState() {
            downloadIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
        }

        /**
         * Download failed, display network error
         */
        public void showDownloadError(String errorMsg) {
            // The toast shows the fixed network-unavailable string through EditConfig's context,
            // whatever errorMsg holds, and the icon takes the bar's place again.
            ToastUtils.showToastRes(EditConfig.getInstance().context, R.string.adedit_sns_msg_network_unavailable);

            // Display failed download icons
            downloadIcon.setVisibility(View.VISIBLE);
            // Hide progress bar
            downloadProgress.setVisibility(View.GONE);
        }

        /**
         * Update download progress
         */
        public void updateDownloadProgress(int progress) {
            // The first progress update swaps the icon for the bar; later updates only set the
            // value.
            if (downloadIcon != null) {
                downloadIcon.setVisibility(View.GONE);
            }
            if (downloadProgress.getVisibility() != View.VISIBLE) {
                downloadProgress.setVisibility(View.VISIBLE);
            }
            downloadProgress.setProgress(progress);
        }

        /**
         * Set the downloading icon
         *
         * @param resId Resource ID
         */
        public void setIconResource(int resId) {
            downloadIcon.setImageResource(resId);
        }

        /**
         * Set the download icon visibility
         */
        public void setDownloadIconVisibility(int state) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(state);
            }
        }
    }

    /**
     * Font selection listener
     */
    public interface FontSelectListener {
        /**
         * Select fonts
         *
         * @param index index
         */
        void onFontSelected(int index);
    }

    /**
     * Null or empty lists and any category but 12 are ignored. Otherwise the list is rebuilt from
     * FontFactory's local fonts, with the online entries appended in the given order.
     * selectedIndex is left as is, so it still counts from the top of the new list.
     */
    public void addOnlineFonts(List<ResourceInfo> list, int category) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (category != 12) {
            return;
        }
        List<FontItem> onlineFonts = new ArrayList<>();

        for (ResourceInfo resourceInfo : list) {
            OnlineFontItem item = new OnlineFontItem();
            item.setResourceInfo(resourceInfo);
            onlineFonts.add(item);
        }

        // Rebuilding instead of appending keeps a repeat call from stacking a second copy of the
        // online entries.
        fontItems = FontFactory.createFontList(context);
        fontItems.addAll(onlineFonts);
        refreshList();
    }

    /**
     * Shop resource notice
     *
     * @param info Resource information
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo info) {
        // Also annotated for EventBus delivery besides the direct calls from onLoadStart; null
        // events and any category but 12 are dropped.
        if (info == null) {
            return;
        }
        if (info.getCategory() != 12) {
            return;
        }
        if (CommonUtil.DEBUG) {
            Log.e("xuan", "onShopResourceInfoEventAttached  resourceName = " + info.getResourceName());
        }
        int action = info.getAction();
        switch (action) {
            case 1: {
                if (CommonUtil.DEBUG) {
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                }

                String eventname = info.getEventname();
                String resourcePath = ResourceUtil.getResourcePath(info);
                // Action 1 goes on only when a thumb.png exists in the resource's folder and the
                // event name has no .ttf or .otf ending.
                File thumbFile = new File(resourcePath + File.separator + "thumb.png");
                if (!thumbFile.exists()) {
                    return;
                }
                if (eventname.endsWith(".ttf") || eventname.endsWith(".otf")) {
                    return;
                }
                // Online items match on their event name, so the row being downloaded is found
                // here. E.g. with it at index 8, that entry is removed and a local font for the
                // name goes back in at 8, leaving selectedIndex on it.
                int index = indexOfFont(eventname);
                if (index != -1) {
                    fontItems.remove(index);
                } else {
                    // A new font goes in at index 0, so the selection moves up by one to keep
                    // pointing at the same item.
                    selectedIndex++;
                }

                // A font not yet in the list goes to the front
                fontItems.add(index == -1 ? 0 : index, FontFactory.createFont(context, false, eventname));
                refreshList();
            }
            break;
            case 2: {
                if (CommonUtil.DEBUG) {
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                }

                // Action 2 looks up by resource name, not event name; with no match selectedIndex
                // keeps its old value, and that old value is still reported to the listener.
                int index = indexOfFont(info.getResourceName());
                if (index != -1) {
                    selectedIndex = index;
                }
                refreshList();
                if (selectListener != null) {
                    selectListener.onFontSelected(selectedIndex);
                }
            }
            break;
        }
    }

    /**
     * Linear search that returns the first item whose name equals the given one, or -1 when none
     * does.
     */
    private int indexOfFont(String name) {
        for (int i = 0; i < fontItems.size(); i++) {
            if (fontItems.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Refresh list
     */
    private void refreshList() {
        // Off the main thread the redraw is posted through activity; if setActivity was never
        // called, it is skipped.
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
}
