/*
 * Shows collage templates in a RecyclerView, optionally preceded by a story row at position 0 that
 * shifts every template index down by one. Template rows mark and report the selected template. A
 * click checks the network for online templates, logs an analytics event and records an ad-SDK
 * click; unless the item view is locked, it then moves the selection and rebinds all rows. The
 * story row only forwards clicks to the callback set through setCallback.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.collage.R;
import com.melnetor.analytics.ResourceTypes;
import com.melnetor.analytics.StatAliasE;
import com.melnetor.callback.CompleteCallback;
import com.melnetor.ui.instastory.StoryFlipper;
import com.melnetor.util.NetworkUtils;
import com.melnetor.util.ToastUtils;
import com.cydelor.collage.CollageListItemView;
import com.cydelor.collage2.CollageTemplate;
import com.cydelor.collage2.CollageTemplateInfo;
import com.cydelor.iaa.sdk.AdSdkFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollageAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<CollageTemplate> items = new ArrayList<>();

	/**
	 * An index into items, not an adapter position; -1 means nothing is selected.
	 */
	private int selectedPosition = -1;
	private Context context;
	private final LayoutInflater inflater;
	private final CollageListItemView.OnCollageClickListener itemClickListener;
	private boolean showStoryDiversion;

	private CompleteCallback callback = null;

	public CollageAdapter(Context context, List<CollageTemplate> items, int seleectPosition, CollageListItemView.OnCollageClickListener clickListener, boolean showStoryDiversion) {
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemClickListener = clickListener;
		this.showStoryDiversion = showStoryDiversion;
		this.selectedPosition = seleectPosition;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 1) {
			// Inflating with a null parent means the layout_ parameters on the XML root are not
			// applied.
			View storyDiversionView = inflater.inflate(R.layout.item_story_diversion, null );
			return new StoryViewHolder(storyDiversionView);
		} else {
			CollageListItemView cv = new CollageListItemView(context);
			try {
				// Item rows are forced to left-to-right; any exception from this call is ignored.
				cv.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}catch (Exception e){
				
			}
			return new CollageViewHolder(cv);
		}
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


		if (getItemViewType(position) == 0) {
			CollageViewHolder holder_ = (CollageViewHolder) holder;
			// With the story row shown, adapter position 3 maps to template 2; the clamp keeps
			// position 0 from giving -1.
			int pos = showStoryDiversion ? position-1 : position;
			final int position_ = pos < 0 ? 0 : pos;
			final CollageTemplate template = items.get(position_);
			holder_.collageView.setTemplateCollage(items.get(position_), itemClickListener);
			holder_.collageView.setTag(items.get(position_));
			if (position_ == selectedPosition) {
				holder_.collageView.getThumbView().setSelected(true);
				if (itemClickListener != null) {
					// Every bind of the selected row calls onCollageClick, so after a click's
					// notifyDataSetChanged the listener learns of the new selection once that row
					// is rebound.
					itemClickListener.onCollageClick(items.get(selectedPosition), holder_.collageView, selectedPosition);
				}
			} else {
				holder_.collageView.getThumbView().setSelected(false);
			}
			holder_.collageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Online templates (CollageTemplateInfo) need a network connection; local
					// templates can be selected offline.
					if (items.get(position_) instanceof CollageTemplateInfo) {
						if (!NetworkUtils.isNetworkAvailable(context)) {
							ToastUtils.showShortRes(context, R.string.common_network_error);
							return;
						}
					}

					String id = getFileName(template);
					Map<String, String> params = new HashMap<String, String>();
					// "collageex" carries the template's file name, and "type" tells online
					// templates from local ones.
					params.put("category", ResourceTypes.typeLabelOf(9));
					params.put("type", isOnlineItem(template) ? "recommend_m" : "local");
					params.put("collageex", id);
					StatAliasE.onEventWithMap(context.getApplicationContext(), "editpage_resource_click", params);
					AdSdkFacade.recordClick();
					// A locked view still logs the event and rebinds, but the previous selection
					// stays.
					if (!((CollageListItemView) view).isLocked()) {
						selectedPosition = position_;
					}
					notifyDataSetChanged();
				}
			});
		} else if (getItemViewType(position) == 1) {
			StoryViewHolder svh = (StoryViewHolder) holder;
			svh.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CollageAdapter.this.callback != null) {
						CollageAdapter.this.callback.onComplete();
					}
				}
			});
		}
	}


	/**
	 * For "templates/x/heart.zip" this returns "heart.zip". A path without a separator is returned
	 * whole, and for a null path lastIndexOf throws, the exception is caught and null is returned.
	 */
	private String getFileName(CollageTemplate template) {
		String path = template.getPath();
		int sepIndex = -1;
		try {
			sepIndex = path.lastIndexOf(File.separator);
		}catch (Exception e){
			
		}
		String name = path;
		if (sepIndex != -1) {
			name = path.substring(sepIndex + 1, path.length());
		}

		return name;
	}

	private boolean isOnlineItem(CollageTemplate template) {
		return (template instanceof CollageTemplateInfo);
	}

	@Override
	public int getItemCount() {
		if (items == null) {
			return 0;
		}

		if (showStoryDiversion) {
			// The extra slot is the story row.
			return items.size() + 1;
		}

		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be the story row, and only while showStoryDiversion is set.
		if (position == 0 && items != null && showStoryDiversion ) {
			return 1;
		}
		return 0;
	}

	public static class CollageViewHolder extends RecyclerView.ViewHolder {
		CollageListItemView collageView;
		CollageViewHolder(View itemView) {
			super(itemView);
			collageView = (CollageListItemView) itemView;
		}
	}

	public static class StoryViewHolder extends RecyclerView.ViewHolder {
		StoryFlipper flipper;

		StoryViewHolder(View view) {
			super(view);
			flipper = view.findViewById(R.id.sf_story);
		}
	}

	/**
	 * Runs when the story row is clicked; with null, clicks on that row do nothing.
	 */
	public void setCallback(CompleteCallback callback) {
		this.callback = callback;
	}
}
