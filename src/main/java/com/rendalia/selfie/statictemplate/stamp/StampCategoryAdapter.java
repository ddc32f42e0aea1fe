/*
 * Shows stamp categories as fixed-size tiles with a thumbnail, a "new" tag and a download or pay
 * badge. Thumbnails come from the category or are fetched through ShopDownloadManager, and a
 * category with neither a thumbnail nor a thumbnail URL is hidden. Badges depend on the
 * per-resource map in downloadStates, the VIP status in EditConfig and a resource type from
 * ResourceOrderUtil. The same bind decides whether a tap opens the subscription route instead of
 * selecting. A tap that gets through is reported to analytics, clears the new-tag flag and is
 * passed to the SimpleItemClickListener. updateWithStates posts its merge to the main thread,
 * while updateCategories and setSelectedPosition change data on the calling thread.
 */
package com.rendalia.selfie.statictemplate.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.route.Router;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.base.SimpleItemClickListener;
import com.cydelor.advanceditor.editbase.shop.download.ShopDownloadManager;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;
import com.cydelor.advanceditor.editbase.stamp.TimeStampCategory;
import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.photoedit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StampCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Bound to the main looper so updateWithStates can be called from any thread.
     */
    private final Handler handler;
    private final List<StampCategory> categories;
    /**
     * Maps resource id to a flag; onBindViewHolder shows a badge for ids mapped to false and
     * treats a missing or true entry alike. updateWithStates replaces the whole map.
     */
    private Map<Integer, Boolean> downloadStates;
    /**
     * Index drawn through itemView.setSelected; -1 means none.
     */
    private int selectedIndex;
    private LayoutInflater inflater;
    private SimpleItemClickListener clickListener;
    private EditConfig editConfig;
    private final Context context;
    /**
     * Set by the caller; it lets a non-VIP user past the pay check in the click handler, but
     * badges still follow EditConfig alone.
     */
    private boolean vipGranted;
    private boolean enabled = true;
    public StampCategoryAdapter(Context context, List<StampCategory> list) {
        handler = new Handler(Looper.getMainLooper());
        categories = new ArrayList();
        downloadStates = new HashMap();
        selectedIndex = -1;
        clickListener = null;
        editConfig = null;
        vipGranted = false;
        this.context = context;
        if (list != null && !list.isEmpty()) {
            categories.addAll(list);
        }
        inflater = LayoutInflater.from(context);
        editConfig = EditConfig.getInstance();
    }

    /** While disabled, taps on the categories do nothing. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVipGranted(boolean vipGranted) {
        this.vipGranted = vipGranted;
    }

    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's XML layout params are dropped; CategoryViewHolder
        // sets a fixed 82 by 86 dp size instead.
        View inflate = inflater.inflate(R.layout.adedit_edit_stamp_cate_item, null);
        return new CategoryViewHolder(inflate);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView = null;
        ImageView tagView = null;
        ImageView downloadIcon = null;

        public CategoryViewHolder(View view) {
            super(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dpToPx(context, 82.0f), DensityUtil.dpToPx(context, 86.0f)));
            imageView = view.findViewById(R.id.stamp_cate_image);
            tagView = view.findViewById(R.id.tag_new_btn_shop);
            downloadIcon = view.findViewById(R.id.download_icon);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        final StampCategory stampCategory = categories.get(position);
        Bitmap thumbnail = stampCategory.getThumbnail();
        // Image, tag and visibility are reset first, because a recycled holder may still carry the
        // previous category's thumbnail or GONE state.
        holder.imageView.setImageResource(R.drawable.adedit_sticker_default_thumb_);
        // The tag records which category this holder is bound to, and the download callback checks
        // it.
        holder.imageView.setTag(stampCategory);
        holder.itemView.setVisibility(View.VISIBLE);
        if (thumbnail != null) {
            holder.imageView.setImageBitmap(thumbnail);
        } else if (stampCategory.getThumbNetUrl() != null) {
            // The callback keeps this holder; it only sets the thumbnail if the holder is still
            // bound to this category.
            ShopDownloadManager.getInstance().download(stampCategory, new ShopDownloadManager.DownloadCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        Bitmap thumbnail = stampCategory.getThumbnail();
                        if (thumbnail != null && holder.imageView.getTag() == stampCategory) {
                            holder.imageView.setImageBitmap(thumbnail);
                        }
                    }
                }
            });
        } else {
            // Categories with no thumbnail at all are hidden; visibility is set back to visible at
            // the start of each bind.
            holder.itemView.setVisibility(View.GONE);
        }
        holder.itemView.setSelected(position == selectedIndex);
        // True only when downloadStates has an entry for this resource id and that entry is false.
        boolean isDownloading = downloadStates.get(stampCategory.getResId()) != null && !downloadStates.get(stampCategory.getResId());
        // A one-element array lets the click listener created below read a value that this bind
        // settles only further down; a plain captured local could not be changed after capture.
        final boolean[] isNeedPayAttention = {false};
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!enabled) {
                    return;
                }
                // For a non-VIP user, a tap on a tile flagged for payment opens the subscription
                // route and skips analytics and selection.
                if (!EditConfig.getInstance().isVip() && !vipGranted && isNeedPayAttention[0]) {//非会员情况，跳转到付费界面
                    Router.getInstance().build("subsribeact").exec(context, 567);
                    return;
                }
                // The analytics event reports the category type, whether the stamp is a cloud one,
                // and its name.
                Map<String,String> params1=new HashMap<>();
                params1.put("category",EditEventTracker.getTypeName(7));
                params1.put("type",stampCategory.isYunStamp()? "recommend" : "local");
                params1.put("sticker",stampCategory.getName());
                EditEventTracker.reportEventWithParams(context,"editpage_resource_click",params1);

                // Uses the same condition as the tag display below, minus the flag, so clearing
                // the flag here hides the tag on the next bind.
                if (!TextUtils.isEmpty(stampCategory.getmTipsImageUrl()) && stampCategory.getmTipsImageUrl().length() > ShopDownloadManager.tipsLengthThreshold) {
                    editConfig.setBoolean("" + stampCategory.getResId(), false);
                    editConfig.setNewIconShown("" + stampCategory.getResId(), false);
                }
                if (clickListener != null) {
                    // position is the one captured when this holder was bound.
                    clickListener.onItemClick(holder.itemView, position, categories.get(position));
                }
                StampCategory category = stampCategory;
                // For time stamp categories, the first tap after a version change stores the new
                // version and hides the badge at once, without a rebind.
                if (category instanceof TimeStampCategory) {
                    String path = ((TimeStampCategory) category).getPath();
                    if (EditConfig.getInstance().isIntChanged(path)) {
                        EditConfig.getInstance().saveVersionForKey(path);
                        holder.downloadIcon.setVisibility(View.GONE);
                    }
                }

            }
        });
        // The tag needs a tips image URL longer than ShopDownloadManager.tipsLengthThreshold and a
        // flag still set for this resource id; showing it also records that the icon was shown.
        if (!TextUtils.isEmpty(stampCategory.getmTipsImageUrl()) && editConfig.getFlag("" + stampCategory.getResId()) && stampCategory.getmTipsImageUrl().length() > ShopDownloadManager.tipsLengthThreshold) {
            holder.tagView.setVisibility(View.VISIBLE);
            editConfig.setNewIconShown("" + stampCategory.getResId(), true);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        // With a false entry, paid-consumption resources show the pay badge, or no badge for VIP
        // users, and other resources show the cloud download badge. With no such entry, non-VIP
        // users see the pay badge only when the lower-cased name maps to resource type 3. Both pay
        // cases turn on the pay check in the click handler.
        if (isDownloading) {
            if (stampCategory.isResourceConsumption()) {
                if (EditConfig.getInstance().isVip()) {
                    holder.downloadIcon.setVisibility(View.GONE);
                } else {
                    holder.downloadIcon.setImageResource(R.drawable.adedit_common_editpage_resource_pay);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    isNeedPayAttention[0] = true;
                }
            } else {
                holder.downloadIcon.setImageResource(R.drawable.adedit_ic_yun_down);
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        } else if (!EditConfig.getInstance().isVip()) {
            if (ResourceOrderUtil.getResourceType(7,stampCategory.getName()!=null? stampCategory.getName().toLowerCase():"")==3) {
                holder.downloadIcon.setImageResource(R.drawable.adedit_common_editpage_resource_pay);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                isNeedPayAttention[0] = true;
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
            }
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        List<StampCategory> list = this.categories;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Returns the first category whose path equals filePath; with no match it returns the current
     * selection rather than -1.
     */
    public int indexOfPath(String filePath) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getPath().equals(filePath)) {
                return i;
            }
        }
        return selectedIndex;
    }

    /**
     * Merge example: current [A,B,C] with incoming [B,D] becomes [B,D,A,C], with incoming
     * categories first and the remaining current ones after, matched by equals. selectedIndex is
     * not adjusted, so it keeps the same index after the reorder.
     */
    public void updateWithStates(List<StampCategory> stampCategoryList, Map<Integer, Boolean> stampHashMap) {
        // Posted to the main looper so the update and refresh run on the UI thread even when
        // called from a download thread.
        handler.post(new Runnable() {
            public void run() {
                if (stampCategoryList != null) {
                    ArrayList<StampCategory> arrayList = new ArrayList<>();
                    arrayList.addAll(stampCategoryList);
                    for (StampCategory next : categories) {
                        if (!arrayList.contains(next)) {
                            arrayList.add(next);
                        }
                    }
                    categories.clear();
                    categories.addAll(arrayList);
                }
                // A null list leaves categories as they are, but the state map is still replaced.
                downloadStates = stampHashMap;
                refreshData();
            }
        });
    }

    private void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * Unlike updateWithStates, this replaces the list outright, runs on the calling thread and
     * sets the selection at the same time.
     */
    public void updateCategories(List<StampCategory> list, int i) {
        categories.clear();
        if (list != null && !list.isEmpty()) {
            categories.addAll(list);
        }
        selectedIndex = i;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(SimpleItemClickListener simpleItemClickListener) {
        clickListener = simpleItemClickListener;
    }

    /**
     * Returns false when the position is already selected; otherwise only the old and the new rows
     * are rebound.
     */
    public boolean setSelectedPosition(int position) {
        int index = selectedIndex;
        if (index == position) {
            return false;
        }
        selectedIndex = position;
        notifyItemChanged(index);
        notifyItemChanged(selectedIndex);
        return true;
    }
}
