/*
 * Backs a RecyclerView of makeup templates, with each row 60 dp wide. A row shows a name, a
 * thumbnail, a selection cover, a pay or download tag, and a progress indicator while its position
 * is marked as downloading. The item list, the selected position and the downloading map are held
 * here and changed by callers through setItems, setSelectedPosition and the mark/unmark methods. A
 * click logs an analytics event, calls AdSdkFacade.resume and forwards the template and position
 * to the ItemClickListener.
 */
package com.cydelor.beautyedit.makeup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.event.BeautyEventLogger;
import com.cydelor.beautyedit.event.ModuleTypeNames;
import com.cydelor.iaa.sdk.AdSdkFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeupAdapter extends RecyclerView.Adapter<MakeupAdapter.ItemViewHolder> {

    private final LayoutInflater inflater;
    private final ItemClickListener listener;
    /**
     * The list given to the constructor is kept, not copied, and setItems clears and refills it in
     * place, so the caller's list changes too.
     */
    private List<MakeupTemplate> items = null;
    int selectedPosition = RecyclerView.NO_POSITION;
    private Activity activity;

    // List of downloading resources
    private Map<Integer, Boolean> downloadingPositions;

    public MakeupAdapter(Activity activity, ItemClickListener listener) {
        this(activity, listener, new ArrayList<>());
    }

    public MakeupAdapter(Activity activity, ItemClickListener listener, List<MakeupTemplate> data) {
        this.activity = activity;
        this.items = data;
        this.listener = listener;
        this.inflater = LayoutInflater.from(activity);
        this.downloadingPositions = new HashMap<>();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createItemHolder(parent, type);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int type) {
        return new ItemViewHolder(inflater.inflate(R.layout.adedit_editor_makeup_item, parent, false));
    }

    /**
     * Positions outside 0..getItemCount()-1 are ignored. Nothing is notified here, so the row only
     * shows the progress indicator when it is next bound.
     */
    public void markDownloading(int position) {
        if (position > -1 && position < getItemCount()) {
            downloadingPositions.put(position, true);
        }
    }

    public void unmarkDownloading(int position) {
        if (position > -1 && position < getItemCount()) {
            if (downloadingPositions.containsKey(position)) {
                downloadingPositions.remove(position);
            }
        }
    }

    /**
     * A null or empty list is ignored, so the adapter cannot be emptied this way. The selected
     * position and download marks are left as they were.
     */
    public void setItems(List<MakeupTemplate> data) {
        if (data != null && data.size() > 0) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * First redraws the old row so it loses its cover, then redraws the new one. An out-of-range
     * position leaves the selection unchanged.
     */
    public void setSelectedPosition(int position) {
        if (position > -1 && position < getItemCount()) {
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position) {

        MakeupTemplate item = items.get(position);
        if (item == null) return;

        String name = item.getDefaultName();
        holder.makeupItem.setMakeUpName(name);

        // Shop items show their remote thumbnail URL, and all others show their local icon.
        if (isShopTemplate(item)) {
            holder.makeupItem.setMakeUpThumb(((ShopMakeupTemplate) item).getThumbnailUrl());
        } else {
            holder.makeupItem.setMakeUpThumb(item.getIcon());
        }

        holder.makeupItem.setId(position);

        if (selectedPosition == position) {
            holder.makeupItem.setSelCover();
        } else {
            holder.makeupItem.clearSelCover();
        }

        // For shop items that need purchase, the pay tag is shown unless the user is VIP, and all
        // other shop items show the cloud-download tag. Local items show the pay tag only for
        // non-VIP users, and only when the lookup for category 16 with the template's folder name
        // returns 3.
        if (isShopTemplate(item)) {
            if (((ShopMakeupTemplate) item).requiresPurchase()) {
                if (EditConfig.getInstance().isVip()) {
                    holder.makeupItem.setDownIconVisible(View.GONE);
                } else {
                    holder.makeupItem.setTagImageResource(R.drawable.adedit_common_editpage_resource_pay);
                    holder.makeupItem.setDownIconVisible(View.VISIBLE);
                }
            } else {
                holder.makeupItem.setTagImageResource(R.drawable.adedit_ic_yun_down);
                holder.makeupItem.setDownIconVisible(View.VISIBLE);
            }
        } else {
            if (EditConfig.getInstance().isVip()) {
                holder.makeupItem.setDownIconVisible(View.GONE);
            } else {
                MakeupTemplate template = items.get(position);
                // The last path element is the lookup key; for example, a path ending in
                // "makeup_v2/abc" gives "abc".
                File templateFile = new File(template.getPath());
                String name_id = templateFile.getName();
                if (ResourceOrderUtil.getResourceType(16, name_id) == 3) {
                    holder.makeupItem.setTagImageResource(R.drawable.adedit_common_editpage_resource_pay);
                    holder.makeupItem.setDownIconVisible(View.VISIBLE);
                } else {
                    holder.makeupItem.setDownIconVisible(View.GONE);
                }
            }
        }

        // Runs after the tag logic so that a shop item marked as downloading hides its tag icon
        // behind the progress indicator.
        if (item instanceof ShopMakeupTemplate && downloadingPositions.containsKey(position)) {
            holder.makeupItem.setProgressDownloadVisible(View.VISIBLE);
            holder.makeupItem.setDownIconVisible(View.GONE);
        } else {
            holder.makeupItem.setProgressDownloadVisible(View.GONE);
        }

        holder.makeupItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MakeListItemView view = (MakeListItemView) v;

                // Clicks are ignored while the view reports pressed, and also when its id is
                // negative; bindItem sets that id to the row position.
                if (view.isPressed()) return;

                if (v.getId() < 0) return;

                Map<String, String> map = new HashMap<>();
                map.put("category", ModuleTypeNames.toTypeName(16));
                map.put("type", isShopTemplate(item) ? "recommend_m" : "local");
                map.put("photoboothv2", item.getLocalizedName());
                BeautyEventLogger.logEvent(activity.getApplicationContext(), "editpage_resource_click", map);
                AdSdkFacade.resume();
                // position is the index captured at bind time, so the template passed is whatever
                // is at that index when the click happens.
                listener.onItemClick(view, items.get(position), position);
            }
        });
    }

    private boolean isShopTemplate(MakeupTemplate item) {
        return item instanceof ShopMakeupTemplate;
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        recycleItem(holder);
    }

    public void recycleItem(ItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(MakeListItemView view, MakeupTemplate data, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        MakeListItemView makeupItem;

        /**
         * Every row is forced to 60 dp wide whatever the layout says. This relies on the view
         * being inflated with its parent, as createItemHolder does, so that getLayoutParams is not
         * null.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            makeupItem = itemView.findViewById(R.id.editor_makeup_item);
            float dp = 60f;
            int width = DensityUtil.dpToPx(itemView.getContext(), dp);
            itemView.getLayoutParams().width = width;
        }
    }
}
