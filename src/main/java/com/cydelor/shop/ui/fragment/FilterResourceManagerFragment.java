/*
 * Shows filter templates as a four-column grid whose thumbnails are the stored bitmap with the
 * filter's name drawn in a strip along the bottom. FilterAdapter fetches each bitmap from
 * resourceManager and passes it through drawLabel. setupRecyclerView, called from
 * ResourceManagerFragment.onActivityCreated, creates the adapter once and binds it along with any
 * resources set earlier.
 */
package com.cydelor.shop.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cydelor.shop.ShopResource;
import com.cydelor.shop.model.FilterTip;
import com.cydelor.shop.net.DensityUtils;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;

/**
 * 滤镜模板管理列表
 */
public class FilterResourceManagerFragment extends ResourceManagerFragment {

	private static class FilterAdapter extends ResourceManagerAdapter {

		public FilterAdapter(Context context,
                             ResourceManagerAdapter.OnSelectionChangedListener listener) {
			super(context, listener);
		}

		@Override
		protected Bitmap loadThumbnail(int position) {
			// Casts each item to FilterTip, so every resource handed to this fragment must be one.
			return drawLabel(resourceManager.getItemBitmap( resources.get(position)),
					((FilterTip)resources.get(position)).getFilter().getName());
		}

		private Bitmap drawLabel(Bitmap src, String label) {
			Bitmap result = null;
			// A missing source bitmap yields null, with no label drawn.
			if (src != null) {
				int w = src.getWidth();
				int h = src.getHeight();

				// Draws onto a new ARGB_8888 bitmap of the same size, leaving the source bitmap
				// untouched.
				result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(src, new Matrix(), null);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#4a4a4a"));
				// The strip is 20 dp tall across the full width, and the text baseline sits 5 dp
				// above the bottom edge, inside it.
				canvas.drawRect(new Rect(0, h - DensityUtils.dip2px(context, 20), w, h), paint);
				paint.setColor(Color.WHITE);
				paint.setTextSize(DensityUtils.dip2px(context, 11));
				paint.setTextAlign(Paint.Align.LEFT);
				Rect bounds = new Rect();
				paint.getTextBounds(label, 0, label.length(), bounds);
				// Centers the text by starting half its measured width left of the middle: with w
				// 200 and a label 60 px wide, drawing starts at x 70.
				canvas.drawText(label, w / 2 - bounds.width() / 2, h - DensityUtils.dip2px(context, 5), paint);
			}
			return result;
		}
	}

	@Override
	protected void setupRecyclerView() {
		// Same once-only adapter creation as the other manager fragments; only the adapter class
		// and the column count differ.
		if (resourceAdapter == null) {
			resourceAdapter = new FilterAdapter(this.getActivity().getApplicationContext(), new ResourceManagerAdapter.OnSelectionChangedListener() {
				@Override
				public void onSelectionChanged() {
					if (dataListener != null) {
						dataListener.onDataStateChanged(true);
					}
				}
			});
		}

		recyclerView = (RecyclerView) getView().findViewById(ShopResource.IdRes.rv_resource_manager);
		recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), 4));
		recyclerView.setAdapter(resourceAdapter);
		if (resources != null) {
			resourceAdapter.setResources(resources);
		}
	}
}
