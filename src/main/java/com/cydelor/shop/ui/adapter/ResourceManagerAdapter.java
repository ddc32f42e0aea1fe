/*
 * Lists resource packages in a RecyclerView, each with a delete button, using the list, inflater,
 * image loader, colours and sizes of ResourceAdapter. Each bind sets the title's visibility by
 * category and picks a random background colour. It loads the cover image asynchronously, dropping
 * results for a URL the holder no longer shows, enables delete only for status 2, and sizes the
 * image square or 4:3 tall. A delete removes the package from the list and posts its ResourceInfo
 * with status 4 to EventBus. It then deletes the package through ResourcePackageUtils, refreshes
 * the rows, informs the optional listener and, for locked packages, posts a ResourceDeletedEvent.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.melnetor.util.ImageLoader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourcePackageUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Random;

public class ResourceManagerAdapter extends ResourceAdapter {
    /**
     * May stay null; deleteResource checks it before calling back.
     */
    private OnResourceRemovedListener listener = null;
    public ResourceManagerAdapter(Activity activity, List<ShopResourcePackageV2> packages, OnResourceRemovedListener listener) {
        super(activity, packages);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent the layout's own root params are ignored; the holder constructor
        // replaces them with RecyclerView.LayoutParams.
        View view =  inflater.inflate(R.layout.layout_shop_resource_manager_item, null);
        return new ResourceViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final ResourceViewHolder holder = (ResourceViewHolder) viewHolder;
        final ShopResourcePackageV2 resourcePackage = packages.get(i);
        final int position = i;
        // Category 9 hides both the divider and the title; the other branch shows both again, so a
        // recycled holder does not keep the state it last had.
        if(resourcePackage.getCategory() == 9){
            holder.divider.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.GONE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.title.setText(resourcePackage.getTitle());
        }
        // Any colour in cardColors may be picked.
        holder.image.setBackgroundColor(cardColors[new Random().nextInt(cardColors.length)]);
        // The tag records which URL this holder currently expects; the load callback compares
        // against it.
        holder.image.setTag(resourcePackage.getIndexImgUrl());
        if (!TextUtils.isEmpty(resourcePackage.getIndexImgUrl())) {
            imageLoader.loadBitmap(activity.getApplicationContext(), resourcePackage.getIndexImgUrl(), new ImageLoader.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String url) {
                    // the holder may have been rebound to another package meanwhile
                    if (url.equals(holder.image.getTag())) {
                        holder.image.setImageBitmap(bitmap);
                    }
                }
            });
        }

        // The delete listener is only set for state 2; otherwise it is cleared so a recycled
        // holder does not keep the listener from an earlier bind.
        if (packageStatusChecker.getStatus(activity, resourcePackage) == 2) {
            View.OnClickListener deleteListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // deleteResource removes the package by object, so the captured position is
                    // only passed along.
                    deleteResource(position, resourcePackage);
                }
            };
            holder.deleteButton.setOnClickListener(deleteListener);
        } else {
            holder.deleteButton.setOnClickListener(null);
        }

        // Category 16 gets a 3:4 image, e.g. itemSize 165 gives height 165 * 4 / 3 = 220; other
        // categories stay square.
        ViewGroup.LayoutParams params = holder.imageLayout.getLayoutParams();
        if (resourcePackage.getCategory() != 16) {
            params.width = params.height = itemSize;
        } else {
            params.width = itemSize;
            params.height = itemSize * 4 / 3;
        }
        holder.imageLayout.setLayoutParams(params);
    }



    private void deleteResource(int position, ShopResourcePackageV2 resourcePackage) {
        // Removes the first equal element; it must happen before notifyDataSetChanged so the
        // rebind sees the shorter list.
        packages.remove(resourcePackage);
        ResourceInfo resourceInfo = resourcePackage.getResourceInfo();
        // Subscribers of the posted ResourceInfo receive it with status 4 already set.
        resourceInfo.setStatus(4);
        resourceInfo.addExtraData(resourceInfo.getExtraData());
        EventBus.getDefault().post(resourceInfo);

        ResourcePackageUtils.deletePackage(activity, resourcePackage);
        // Every row is rebound, because removal shifts the positions of all later rows.
        notifyDataSetChanged();

        // Called after the adapter's own list has changed; CollageListFragment uses it to remove
        // the package from its shared list as well.
        if (listener != null) {
            listener.onResourceRemoved(resourcePackage);
        }

        // The extra event is posted only for locked packages, after the package itself has been
        // deleted.
        if (resourcePackage.isResourceLocked()) {
            EventBus.getDefault().post(new ResourceDeletedEvent(resourcePackage));
        }
    }


    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildLayoutPosition(view);
                // Positions 0 and 1 get itemSpacing above them; later rows get no top offset.
                int length = 2;
                if (pos < length) {
                    outRect.top = itemSpacing;
                }
                // Only the last position gets bottom spacing, e.g. with 5 items only position 4.
                if (pos == getItemCount() - 1) {
                    outRect.bottom = itemSpacing;
                }
            }
        };
    }

    /**
     * CollageListFragment passes itself here, so removals reach its shared resource list.
     */
    public interface OnResourceRemovedListener {
        public void onResourceRemoved(ShopResourcePackageV2 resourcePackage);
    }

    /**
     * Sizes its views once when created; onBindViewHolder only adjusts the image height for
     * category 16.
     */
    class ResourceViewHolder extends RecyclerView.ViewHolder {
        public ImageView image = null;
        public TextView title = null;
        public ImageView deleteButton = null;
        public View imageLayout = null;
        public View titleLayout = null;
        public View divider = null;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            // The cell is itemSpacing wider than the image, so each cell includes its horizontal
            // gap.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize + itemSpacing, RecyclerView.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
            imageLayout = itemView.findViewById(R.id.rl_image_layout);
            divider = itemView.findViewById(R.id.view_line_splite);
            ViewGroup.LayoutParams params2 = imageLayout.getLayoutParams();
            params2.width = params2.height = itemSize;
            imageLayout.setLayoutParams(params2);

            title = itemView.findViewById(R.id.tv_txtName);
            titleLayout = itemView.findViewById(R.id.frame_layout_txtName);
            ViewGroup.LayoutParams params3 = titleLayout.getLayoutParams();
            params3.width =  itemSize;
            // Title height is 35/165 of itemSize, e.g. itemSize 330 gives a 70-pixel title.
            params3.height = itemSize * 35 / 165;
            titleLayout.setLayoutParams(params3);
            image = itemView.findViewById(R.id.iv_image);
            deleteButton = itemView.findViewById(R.id.iv_delete);
        }
    }
}
