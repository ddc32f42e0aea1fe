/*
 * Shows collage templates as a two-column grid of thumbnails taken straight from the resource
 * manager, and reports every selection change to the data listener.
 */
package com.cydelor.shop.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cydelor.shop.ShopResource;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;

/**
 * 拼图合成模板管理列表
 */
public class CollageResourceManagerFragment extends ResourceManagerFragment {

	private static class CollageAdapter extends ResourceManagerAdapter {

		public CollageAdapter(Context context,
                              ResourceManagerAdapter.OnSelectionChangedListener listener) {
			super(context, listener);
		}

		@Override
		protected Bitmap loadThumbnail(int position) {
			// Uses the stored bitmap unchanged, unlike the filter list, which draws a label on
			// top.
			return resourceManager.getItemBitmap(resources.get(position));
		}
	}

	@Override
	protected void setupRecyclerView() {
		// The adapter is created only once and reused when the view is rebuilt; the recycler view,
		// its layout and any pending resources are rebound on every call.
		if (resourceAdapter == null) {
			resourceAdapter = new CollageAdapter(this.getActivity().getApplicationContext(), new ResourceManagerAdapter.OnSelectionChangedListener() {
				@Override
				public void onSelectionChanged() {
					// 若有视图数据
					if (dataListener != null) {
						// Any selection change reports true, meaning the list still has items to
						// act on.
						dataListener.onDataStateChanged(true);
					}
				}
			});
		}

		recyclerView = (RecyclerView) getView().findViewById(ShopResource.IdRes.rv_resource_manager);
		recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), 2));
		recyclerView.setAdapter(resourceAdapter);
		if (resources != null) {
			resourceAdapter.setResources(resources);
		}
	}
}
