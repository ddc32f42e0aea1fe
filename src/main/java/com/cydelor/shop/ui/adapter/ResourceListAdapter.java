/*
 * Backs a list of ResourcePackage rows: each shows a cached thumbnail, a title, a formatted
 * description and a price button whose text follows the package state. setPackages swaps in the
 * list and refreshes it. getView turns a list position into a package index by subtracting
 * extraCount past adInterval, then bindView inflates a row or reuses a recycled one, keeping its
 * views in a ResourceItemHolder. Each row's background comes from a shuffled color sequence in
 * which neighbours differ, and price taps go to an OnPriceClickListener.
 */
package com.cydelor.shop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.util.TextFormatter;
import com.cydelor.shop.ShopResource;
import com.cydelor.shop.model.FileCache;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.shop.ui.wideget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ResourceListAdapter extends BaseAdapter {
	private Context context = null;
	private List<ResourcePackage> packages = null;
	/**
	 * Slots added on top of the package count; getCount includes them and getView subtracts them
	 * for positions past adInterval.
	 */
	private int extraCount = 0;
	private int adInterval = 2; // positions above this are shifted by extraCount

	public FileCache cache;

	private final int typeNormal = 0;
	private final int typeAd = 1;

	public static interface OnPriceClickListener {
		public void onPriceClick(ResourcePackage item, ResourceListAdapter adapter);
	}

	private OnPriceClickListener buyListener = null;

	public ResourceListAdapter(Context context) {
		this.context = context;
		// Thumbnails go into a FileCache for a "thumbnails" location, capped at 20 * 1024 * 1024 =
		// 20,971,520 bytes.
		this.cache = FileCache.create(context, FileCache.getCacheFile(context, "thumbnails"), 20 * 1024 * 1024L);
	}

	@Override
	public int getCount() {
		// A null package list gives an empty list.
		return (packages == null ? 0 : packages.size() + extraCount);
	}

	@Override
	public Object getItem(int position) {
		// Example: with adInterval 2 and extraCount 1, positions 0 to 2 map directly and position
		// 3 returns packages.get(2); with extraCount 0 there is no shift.
		if (position > adInterval && extraCount == 1) {
			return packages.get(position - extraCount);
		}
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The position here is already a package index. The holder argument is replaced: a new one is
	 * made for a freshly inflated row, otherwise it is read from the recycled view's tag.
	 */
	private View bindView(ResourceItemHolder holder, final int position, View view, ViewGroup parent) {
		ResourcePackage rp;
		if (view == null) {
			holder = new ResourceItemHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(ShopResource.LayoutRes.item_resources_list, null);
			holder.cover = (AsyncImageView) view.findViewById(ShopResource.IdRes.iv_item_src);
			holder.cover.setBmpDefault(null);

			holder.title = (TextView) view.findViewById(ShopResource.IdRes.tv_item_resources_list_title);
			holder.description = (TextView) view.findViewById(ShopResource.IdRes.tv_item_resources_list_introduction);

			holder.price = (TextView) view.findViewById(ShopResource.IdRes.tv_item_resources_list_price);
			RelativeLayout linearLayout = (RelativeLayout) view.findViewById(ShopResource.IdRes.filter_resources);

			linearLayout.setVisibility(View.VISIBLE);
			view.setTag(holder);
		} else {
			holder = (ResourceItemHolder) view.getTag();
		}
		// The listener is reset on every bind because a recycled row may have shown another
		// package; the final position is captured for the click.
		holder.price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buyListener != null) {
					buyListener.onPriceClick(packages.get(position), ResourceListAdapter.this);
				}
			}
		});
		rp = packages.get(position);
		holder.cover.loadImage(rp.getThumburl(), cache);

		// The background shows while the thumbnail loads, and a position keeps the same color
		// until the order is rebuilt.
		holder.cover.setBackgroundColor(getRandomPosition(position));

		holder.price.setText(rp.price + "");
		holder.title.setText(new TextFormatter(rp.getTitle()).format());
		// state 3: downloaded, state 2: purchased
		if (rp.state == 3) {
			holder.price.setText(context.getString(ShopResource.StringRes.resource_package_price_downloaded));
		} else if (rp.state == 2) {
			holder.price.setText(context.getString(ShopResource.StringRes.resource_package_price_purchased));
		} else {
			holder.price.setText(rp.price + "");
		}
		holder.title.setText(rp.getTitle());
		holder.description.setText(new TextFormatter(rp.getDescription()).format());

		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: with extraCount 1, list position 4 binds package 3; with extraCount 0 the index
		// is unchanged.
		int _position = position > adInterval ? position - extraCount : position;
		return bindView(null, _position, convertView, parent);
	}

	public void setPackages(List<ResourcePackage> packages) {
		this.packages = packages;
		notifyDataSetChanged();
	}

	public void setOnPriceClickListener(OnPriceClickListener listener) {
		this.buyListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row reports typeNormal, so all rows share one recycling pool.
		return typeNormal;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	public class ResourceItemHolder {
		public AsyncImageView cover;

		public TextView title;

		public TextView description;

		public TextView price;
	}

	/**
	 * Opaque ARGB color ints, drawn at random as row backgrounds.
	 */
	private int[] randomPool = new int[]{
			0xffd0e8da, 0xff92d8d0, 0xffe4bf88, 0xfff9d9a6, 0xfffccbc6, 0xffbdcee0
	};
	private List<Integer> randomOrder = new ArrayList<>();

	/**
	 * The whole order is rebuilt once position reaches its size. Example: with 5 colors stored,
	 * position 5 triggers a reshuffle to getCount() entries, so rows already shown may change
	 * color on their next bind.
	 */
	private int getRandomPosition(int position) {
		if (this.randomOrder == null || this.randomOrder.size() <= position) {
			this.shuffleOrder();
		}

		return this.randomOrder.get(position);
	}

	/**
	 * Builds one color for each of the getCount() slots, redrawing a slot until it differs from
	 * the one before. Adjacent rows never match, though non-adjacent rows may repeat a color.
	 */
	private void shuffleOrder() {
		this.randomOrder.clear();

		Random ran = new Random();
		int uBound = getCount();
		for (int i = 0; i < uBound; i++) {
			int val = randomPool[ran.nextInt(randomPool.length)];
			do {
				// Slot 0 has no neighbour, so its first draw is kept; later slots loop until the
				// draw differs from slot i-1.
				if (i>0 && val == this.randomOrder.get(i-1)) {
					val = randomPool[ran.nextInt(randomPool.length)];
				} else {
					break;
				}
			} while (true);
			this.randomOrder.add(val);
		}
	}

}
