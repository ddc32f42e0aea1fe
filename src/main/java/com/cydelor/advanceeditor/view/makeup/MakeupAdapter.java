/*
 * Feeds a RecyclerView one row per makeup entry and binds each row's name, thumbnail, selection
 * cover, tag icon and download progress. Items that are MakeupResourceItem get their thumbnail
 * from a path string and their tag from the flags of the attached package. Other items get a
 * drawable and a lock type looked up from their resource file name. The selected row and the rows
 * marked as downloading are both kept as adapter positions, so callers change them through
 * selectPosition, markDownloading and clearDownloading. A row click logs an analytics event and
 * then passes the item and its position to the listener.
 */
package com.cydelor.advanceeditor.view.makeup;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.base.FilterAccess;
import com.melnetor.analytics.EventReporter;
import com.melnetor.analytics.EventTracker;
import com.melnetor.selfie.AppPrefs;
import com.melnetor.util.DensityUtil;
import com.cydelor.advanceeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美妆列表适配器
 */
public class MakeupAdapter extends RecyclerView.Adapter{
    private List<MakeupItem> items = null;
    private Activity activity;
    private final OnItemClickListener listener;
    private final LayoutInflater inflater;
    /**
     * Keys are adapter positions and only their presence matters; every value stored is true.
     */
    private Map<Integer, Boolean> downloadingPositions;

    /**
     * -1 means no row has been selected yet.
     */
    int selectedPosition = -1;

     public interface OnItemClickListener {

        void onItemClick(MakeListItemView view, MakeupItem item, int position);
    }

    public static class MakeupItemViewHolder extends RecyclerView.ViewHolder {
        MakeListItemView listItemView;

        public MakeupItemViewHolder(View itemView) {
            super(itemView);
            listItemView = (MakeListItemView) itemView.findViewById(R.id.editor_makeup_item);
            // Reads the layout params that inflating against the parent gave the row, then fixes
            // each row at 60 dp wide.
            itemView.getLayoutParams().width = DensityUtil.dp2px(itemView.getContext(), 60.0F);
        }
    }


    public MakeupAdapter(Activity activity, OnItemClickListener listener, List<MakeupItem> items){
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(activity);
        this.downloadingPositions = new HashMap<>();
    }

    public MakeupAdapter(Activity activity, OnItemClickListener listener) {
        // Starts with an empty mutable list, which replaceItems later fills in place.
        this(activity, listener, new ArrayList<MakeupItem>());
    }

    public MakeupItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // params, which the holder constructor needs in order to set the width.
        return new MakeupItemViewHolder(this.inflater.inflate(R.layout.editor_makeup_item, parent,false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void markDownloading(int position){
        if(position <= -1 || position >= getItemCount()) return;
        // Only records the mark. The row shows its progress indicator at its next bind, so the
        // caller still has to notify that row.
        downloadingPositions.put(position, true);
    }
    public void clearDownloading(int position){
        if(position <= -1 || position >= getItemCount()) return;
        if(!downloadingPositions.containsKey(position)) return;
        downloadingPositions.remove(Integer.valueOf(position));
    }

    public void replaceItems(List<MakeupItem> items){
        // A null or empty list is ignored, so this call can never empty the adapter. Otherwise the
        // current list is refilled in place and every row rebinds.
        if(items != null && items.size() > 0){
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void selectPosition(int position){
        if(position > -1 && position < getItemCount()) {
            // Redraws the old row so its cover clears, then redraws the new one. An out-of-range
            // position changes nothing.
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }

    public void bindItem(final MakeupItemViewHolder viewHolder, final int position){
        final MakeupItem item = items.get(position);
        String name = item.getName();
        viewHolder.listItemView.setMakeUpName(name);
        // Recommended items show a thumbnail path, while local items show the drawable they carry.
        if(isRecommended(item))
            viewHolder.listItemView.setMakeUpThumb(((MakeupResourceItem)item).getThumb());
        else
            viewHolder.listItemView.setMakeUpThumb(item.getThumbDrawable());
        // The click handler reads back the position stored here as the view id and ignores
        // negative ids.
        viewHolder.listItemView.setId(position);
        if (selectedPosition == position) {
            viewHolder.listItemView.setSelCover();
        } else {
            viewHolder.listItemView.clearSelCover();
        }

        // The first matching flag wins, in this order: purchase, video, lock, hot, new, then the
        // cloud-download icon. VIP users have the icon hidden for the first three only; the hot,
        // new and download tags show for everyone.
        if (isRecommended(item)) {
            MakeupResourceItem mri = (MakeupResourceItem) item;
            if (mri.isPurchaseRequired()) {
                if (AppPrefs.getInstance().isVip()) {
                    viewHolder.listItemView.setDownIconVisible(View.GONE);
                } else {
                    viewHolder.listItemView.setTagImageResource(R.drawable.common_editpage_resource_pay);
                    viewHolder.listItemView.setDownIconVisible(View.VISIBLE);
                }
            } else if (mri.isVideo()){
                if (AppPrefs.getInstance().isVip()) {
                    viewHolder.listItemView.setDownIconVisible(View.GONE);
                } else {
                    viewHolder.listItemView.setTagImageResource(R.drawable.common_editpage_resource_video);
                    viewHolder.listItemView.setDownIconVisible(View.VISIBLE);
                }
            } else if(mri.isLocked()){
                if(AppPrefs.getInstance().isVip()){
                    viewHolder.listItemView.setDownIconVisible(View.GONE);
                }else{
                    viewHolder.listItemView.setTagImageResource(R.drawable.common_editpage_resource_lock);
                    viewHolder.listItemView.setDownIconVisible(View.VISIBLE);
                }
            }else if(mri.isHot()){
                viewHolder.listItemView.setTagImageResource(R.drawable.common_editpage_resource_hot);
                viewHolder.listItemView.setDownIconVisible(View.VISIBLE);
            } else if(mri.isNew()){
                viewHolder.listItemView.setTagImageResource(R.drawable.common_editpage_resource_new);
                viewHolder.listItemView.setDownIconVisible(View.VISIBLE);
            } else {
                viewHolder.listItemView.setTagImageResource(R.drawable.ic_yun_down);
                viewHolder.listItemView.setDownIconVisible(View.VISIBLE);
            }
        } else {
            // VIP users see every local item unlocked. For others the tag comes from the lock type
            // of the resource file's name, and any other type shows no icon.
            if (AppPrefs.getInstance().isVip()) {
                viewHolder.listItemView.setDownIconVisible(View.GONE);
            } else {
                File f = new File(item.getResourcePath());
                // lock type: 3 = pay, 2 = video, 1 = lock
                int lockType = FilterAccess.getLockType(16, f.getName());
                if (lockType == 3) {
                    viewHolder.listItemView.setTagImageResource(R.drawable.common_editpage_resource_pay);
                    viewHolder.listItemView.setDownIconVisible(View.VISIBLE);
                } else if (lockType == 2) {
                    viewHolder.listItemView.setTagImageResource(R.drawable.common_editpage_resource_video);
                    viewHolder.listItemView.setDownIconVisible(View.VISIBLE);
                } else if (lockType == 1) {
                    viewHolder.listItemView.setTagImageResource(R.drawable.common_editpage_resource_lock);
                    viewHolder.listItemView.setDownIconVisible(View.VISIBLE);
                } else {
                    viewHolder.listItemView.setDownIconVisible(View.GONE);
                }
            }
        }

        // Runs after the tag logic, so a downloading resource row shows progress instead of any
        // tag.
        if(item instanceof MakeupResourceItem && downloadingPositions.containsKey(position)){
            viewHolder.listItemView.setProgressDownloadVisible(View.VISIBLE);
            viewHolder.listItemView.setDownIconVisible(View.GONE);
        }else{
            viewHolder.listItemView.setProgressDownloadVisible(View.GONE);
        }
        viewHolder.listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeListItemView view = (MakeListItemView) v;
                // A click that arrives while the view still reports itself pressed is dropped.
                if (view.isPressed()) return;
                int sel = v.getId();
                if (sel < 0) {
                    return;
                }
                // Reports the category, whether the item is a resource or a local item, and the
                // item's category before the listener is told.
                Map<String, String> eventParam = new HashMap<>();
                eventParam.put("category", EventTracker.getCategoryName(16));
                eventParam.put("type", (isRecommended(item) ? "recommend_m" : "local"));
                eventParam.put("photoboothv2", item.getCategory());
                EventReporter.reportEvent(activity.getApplicationContext(), "editpage_resource_click", eventParam);

                // Looks up the item by the position captured at bind time.
                listener.onItemClick(view, items.get(position), position);
            }
        });
    }

    private boolean isRecommended(MakeupItem item) {
        return item instanceof MakeupResourceItem;
    }

    public void recycleItem(MakeupItemViewHolder viewHolder){
        // Passes on to the base recycle hook with no extra cleanup.
        super.onViewRecycled(viewHolder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        MakeupItemViewHolder viewHolder = (MakeupItemViewHolder) holder;
        recycleItem(viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MakeupItemViewHolder) holder, position);
    }
}
