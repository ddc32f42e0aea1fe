/*
 * Shows stickers as a three-column grid of thumbnails taken unchanged from the resource manager.
 * StickerAdapter only supplies the thumbnail. setupRecyclerView, run from
 * ResourceManagerFragment.onActivityCreated, creates the adapter once and binds any resources set
 * earlier.
 */
package com.cydelor.shop.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cydelor.shop.ShopResource;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;

public class StickerResourceManagerFragment extends ResourceManagerFragment {
    private static class StickerAdapter extends ResourceManagerAdapter {

        public StickerAdapter(Context context,
                             ResourceManagerAdapter.OnSelectionChangedListener listener) {
            super(context, listener);
        }

        @Override
        protected Bitmap loadThumbnail(int position) {
            return resourceManager.getItemBitmap(resources.get(position));
        }
    }

    @Override
    protected void setupRecyclerView() {
        // The adapter is created only once, so a rebuilt view reuses it along with its selection;
        // any selection change tells the data listener there is data.
        if (resourceAdapter == null) {
            resourceAdapter = new StickerAdapter(this.getActivity().getApplicationContext(), new ResourceManagerAdapter.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged() {
                    if (dataListener != null) {
                        dataListener.onDataStateChanged(true);
                    }
                }
            });
        }

        recyclerView = (RecyclerView) getView().findViewById(ShopResource.IdRes.rv_resource_manager);
        // Three columns, between the two of the collage grid and the four of the filter grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), 3));
        recyclerView.setAdapter(resourceAdapter);
        if (resources != null) {
            resourceAdapter.setResources(resources);
        }
    }
}
