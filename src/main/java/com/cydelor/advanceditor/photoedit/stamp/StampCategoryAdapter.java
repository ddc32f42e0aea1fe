/*
 * A RecyclerView adapter that lists stamp categories as fixed 82x86 dp cells. Each cell has a
 * thumbnail, a "new" badge and a corner icon that shows download or pay state. selectedIndex, set
 * through updateCategories or selectCategory, decides which cell is marked selected.
 * mergeCategories reorders the list and replaces the unlock-state map that onBindViewHolder reads
 * to decide whether a category is locked. A cell click reports an analytics event, clears that
 * category's tips flags, calls the item listener and, for time-stamp categories, records the
 * current version of the category's path.
 */
package com.cydelor.advanceditor.photoedit.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.base.SimpleItemClickListener;
import com.cydelor.advanceditor.editbase.shop.download.ShopDownloadManager;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;
import com.cydelor.advanceditor.editbase.stamp.TimeStampCategory;
import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.editbase.util.ThreadUtils;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.iaa.sdk.AdSdkFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StampCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<StampCategory> categories = new ArrayList<>();
    /**
     * Keyed by category resource id. Only an explicit false marks a category as locked; a missing
     * key counts as unlocked.
     */
    private Map<Integer, Boolean> unlockStates = new HashMap<>();
    private View[] itemViews = null;
    /**
     * -1 means no selection. Positions start at 0, so no cell matches and none is shown as
     * selected.
     */
    private int selectedIndex = -1;
    private SimpleItemClickListener itemClickListener = null;
    private EditConfig tipsManager = null;

    public StampCategoryAdapter(Context context, List<StampCategory> stampCategories) {
        this.context = context;
        if(stampCategories!=null && !stampCategories.isEmpty()) {
            categories.addAll(stampCategories);
        }
        inflater = LayoutInflater.from(context);
        tipsManager = EditConfig.getInstance();
    }

    /**
     * A null or empty list leaves the adapter empty. The index is stored as given and is not
     * range-checked.
     */
    public void updateCategories(List<StampCategory> stampCategories, int selectedIdx) {
        categories.clear();
        if(stampCategories!=null && !stampCategories.isEmpty()) {
            categories.addAll(stampCategories);
        }
        selectedIndex = selectedIdx;
        notifyDataSetChanged();
    }

    public void setItemClickListener(SimpleItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns false, with no refresh, when idx is already selected. Off the main thread only the
     * index changes, and cells show it the next time they are bound.
     */
    public boolean selectCategory(int idx) {
        if(selectedIndex ==idx) return false;
        selectedIndex =idx;
        if(ThreadUtils.isMainThread()) {
            notifyDataSetChanged();
        }

        return true;
    }

    public Object getItem(final int index) {
        return categories.get(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(inflater.inflate(R.layout.adedit_edit_stamp_cate_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CategoryViewHolder stampCategoryHolder = (CategoryViewHolder) holder;
        final StampCategory category = categories.get(position);
        boolean bLocked = false;

        Bitmap bitmap = category.getThumbnail();
        // The placeholder is set first so that a recycled holder does not keep the previous
        // category's thumbnail while a download is pending.
        stampCategoryHolder.thumbnailView.setImageResource(R.drawable.adedit_sticker_default_thumb_);
        // Visibility is reset on every bind because the branch with no thumbnail and no URL hides
        // the view, and the holder may be reused for another category.
        stampCategoryHolder.itemView.setVisibility(View.VISIBLE);
        if(bitmap!=null) {
            stampCategoryHolder.thumbnailView.setImageBitmap(bitmap);
        }
        else if(category.getThumbNetUrl()!=null) {
            ShopDownloadManager.getInstance().download(category, new ShopDownloadManager.DownloadCallback() {
                @Override public void onResult(boolean result) {
                    // The callback skips the holder it captured once that holder has been
                    // rebound to another position.
                    if(!result || stampCategoryHolder.getAdapterPosition()!=position) return;

                    Bitmap bitmap = category.getThumbnail();
                    if(bitmap!=null)
                        stampCategoryHolder.thumbnailView.setImageBitmap(bitmap);
                }
            });
        }
        else {
            stampCategoryHolder.itemView.setVisibility(View.GONE);
        }

        stampCategoryHolder.itemView.setSelected(position ==selectedIndex);
        // For example, with states {12: false}, the category with resId 12 is locked, while a
        // category whose resId maps to true, or is missing from the map, is not.
        if(unlockStates.get(category.getResId())!=null && !unlockStates.get(category.getResId())) {
            bLocked = true;
        }

        stampCategoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Map<String,String> params = new HashMap<>();
                params.put("category", EditEventTracker.getTypeName(7));
                params.put("type",category.isYunStamp()?"recommend":"local");
                params.put("sticker",category.getName());
                EditEventTracker.reportEventWithParams(context, "editpage_resource_click", params);

                AdSdkFacade.resume();
                // A click clears the tips flags under the same URL-length condition that the bind
                // check below uses to show the badge.
                if(!TextUtils.isEmpty(category.getmTipsImageUrl()) && category.getmTipsImageUrl().length() > ShopDownloadManager.tipsLengthThreshold) {
                    tipsManager.setBoolean(category.getResId()+"",false);
                    tipsManager.setNewIconShown(category.getResId()+"",false);
                }
                if(itemClickListener!=null) {
                    // The listener gets the cell view, the bound position and the category found
                    // at that position at click time.
                    itemClickListener.onItemClick(stampCategoryHolder.itemView, position, categories.get(position));
                }
                if(category instanceof TimeStampCategory) {
                    final String path = ((TimeStampCategory)category).getPath();
                    // When the stored version for this path has changed, the first click saves the
                    // current version and hides the corner icon.
                    if(EditConfig.getInstance().isIntChanged(path)) {
                        EditConfig.getInstance().saveVersionForKey(path);
                        stampCategoryHolder.downloadView.setVisibility(View.GONE);
                    }
                }
            }
        });

        if(!TextUtils.isEmpty(category.getmTipsImageUrl()) && tipsManager.getFlag(category.getResId()+"") && category.getmTipsImageUrl().length() > ShopDownloadManager.tipsLengthThreshold) {
            stampCategoryHolder.tipsView.setVisibility(View.VISIBLE);
            tipsManager.setNewIconShown(category.getResId()+"",true);
        } else {
            stampCategoryHolder.tipsView.setVisibility(View.GONE);
        }

        // Corner icon rules: locked and resource-consuming shows the pay icon, or nothing for VIP
        // users; locked otherwise shows the cloud-download icon; unlocked shows nothing for VIP
        // users, and for everyone else shows the pay icon only when ResourceOrderUtil reports
        // resource type 3.
        if(bLocked) {
            if(category.isResourceConsumption()) {
                if(EditConfig.getInstance().isVip()) {
                    stampCategoryHolder.downloadView.setVisibility(View.GONE);
                } else {
                    stampCategoryHolder.downloadView.setImageResource(R.drawable.adedit_common_editpage_resource_pay);
                    stampCategoryHolder.downloadView.setVisibility(View.VISIBLE);
                }
            } else {
                stampCategoryHolder.downloadView.setImageResource(R.drawable.adedit_ic_yun_down);
                stampCategoryHolder.downloadView.setVisibility(View.VISIBLE);
            }
        } else {
            if(EditConfig.getInstance().isVip()) {
                stampCategoryHolder.downloadView.setVisibility(View.GONE);
            } else {
                // A null name becomes an empty string before the type lookup.
                String resourceName = category.getName() != null ? category.getName().toLowerCase() : "";
                int resourceType = ResourceOrderUtil.getResourceType(7, resourceName);
                if(resourceType == 3) {
                    stampCategoryHolder.downloadView.setImageResource(R.drawable.adedit_common_editpage_resource_pay);
                    stampCategoryHolder.downloadView.setVisibility(View.VISIBLE);
                } else {
                    stampCategoryHolder.downloadView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (categories == null) {
            return 0;
        }
        return categories.size();
    }

    @Override public long getItemId(int i) {
        return i;
    }

    /**
     * Paths are compared exactly. If none matches, the current selection is returned; on an empty
     * list, for example, that is selectedIndex, which may be -1.
     */
    public int indexOfPath(String path) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return selectedIndex;
    }

    /**
     * Names match ignoring case. Unlike indexOfPath, this returns -1 when there is no match.
     */
    public int indexOfName(String name) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * New categories come first in their given order, then any existing category they do not
     * contain, compared with equals. For example, existing [A,B,C] merged with [D,B] gives
     * [D,B,A,C]. This method does not notify the adapter, and the states map is replaced even when
     * newCategories is null.
     */
    public void mergeCategories(List<StampCategory> newCategories, Map<Integer, Boolean> states) {
        if (newCategories != null) {
            List<StampCategory> tempList = new ArrayList<>();
            for (StampCategory filterCategory : newCategories) {
                tempList.add(filterCategory);
            }

            for (StampCategory categoryInfo : categories) {
                if (!tempList.contains(categoryInfo)) {
                    tempList.add(categoryInfo);
                }
            }
            categories.clear();
            for (StampCategory categoryInfo : tempList) {
                categories.add(categoryInfo);
            }
        }
        unlockStates = states;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView = null;
        ImageView tipsView = null;
        ImageView downloadView = null;

        public CategoryViewHolder(View v) {
            super(v);
            // Every cell gets a fixed size of 82x86 dp, converted to pixels for the current screen
            // density.
            v.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dpToPx(context, 82.0f), DensityUtil.dpToPx(context, 86.0f)));
            thumbnailView = v.findViewById(R.id.stamp_cate_image);
            tipsView = v.findViewById(R.id.tag_new_btn_shop);
            downloadView = v.findViewById(R.id.download_icon);
        }
    }
}
