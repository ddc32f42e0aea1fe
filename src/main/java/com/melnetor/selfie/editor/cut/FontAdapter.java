/*
 * RecyclerView adapter for the font list, showing local fonts from FontLoader and downloadable
 * ResourceFont entries with badges for pay, video, lock, hot, new or download. Clicking a local
 * font notifies the click listener. Clicking a downloadable font starts a download; on success it
 * sends action 1 and then action 2 to onShopResourceInfoEventAttached, which inserts the font and
 * then selects it. Binding, clicks, events and the getters all share selectedIndex.
 */
package com.melnetor.selfie.editor.cut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melnetor.selfie.R;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.ImageLoader;
import com.cydelor.advanceditor.editbase.base.DownloadListener;
import com.cydelor.advanceditor.editbase.base.ItemLoader;
import com.cydelor.advanceditor.editbase.base.ResourceDownloader;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.event.EventUtil;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.cydelor.advanceditor.editbase.util.ThreadUtil;
import com.cydelor.advanceditor.editbase.util.ToastUtil;
import com.cydelor.advanceditor.filter.config.FilterConfig;
import com.cydelor.advanceditor.photoedit.font.AbstractFontAdapter;
import com.cydelor.advanceditor.photoedit.font.Font;
import com.cydelor.advanceditor.photoedit.font.FontLoader;
import com.cydelor.advanceditor.photoedit.font.ResourceFont;
import com.cydelor.mediabridgelib.util.CommonUtil;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontAdapter extends AbstractFontAdapter {
	/**
	 * Local fonts come from the constructor. addResources appends downloadable entries at the end,
	 * and downloaded fonts are inserted at the front.
	 */
	private List<Font> fonts = new ArrayList<>();
	/**
	 * Index into fonts; the getters clamp it into range before using it.
	 */
	private int selectedIndex = 0;
	private Context context = null;
	private ResourceDownloader downloader = null;
	private OnItemClickListener clickListener = null;
	private StampCutEngine fontEngine;
	
	private Activity activity;

	public FontAdapter(Context context, OnItemClickListener clickListener) {
		super(context, clickListener);
		this.context = context;
		this.clickListener = clickListener;
		fonts = FontLoader.loadFonts(context);
	}

	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void setDownloader(ResourceDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public ResourceDownloader getDownloader() {
		return this.downloader;
	}

	@Override
	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = (View) LayoutInflater.from(parent.getContext()).inflate(R.layout.adedit_text_recyclerview_item, parent, false);
		FontViewHolder fontViewHolder = new FontViewHolder(v);
		return fontViewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final FontViewHolder fontHolder = (FontViewHolder) holder;
		final Font font = fonts.get(position);
		// The new tag shows only for enabled fonts still marked new in EditorConfig, keyed by the
		// font's toString.
		if (font.isEnabled() && EditorConfig.getInstance().isNew(fonts.get(position).toString())) {
			fontHolder.newTag.setVisibility(View.VISIBLE);
		} else {
			fontHolder.newTag.setVisibility(View.GONE);
		}

		// selectCover is marked selected on every item except the current one. On the current item
		// the new mark is cleared and saved, so the tag shows at most until the item is selected.
		if (selectedIndex != position) {
			fontHolder.selectCover.setSelected(true);
		} else {
			fontHolder.selectCover.setSelected(false);
			if (fontHolder.newTag.getVisibility() == View.VISIBLE) {
				EditorConfig.getInstance().setNew(fonts.get(position).toString(), false);
				fontHolder.newTag.setVisibility(View.GONE);
			}
		}

		// For downloadable fonts the badge is chosen in priority order: pay, video, lock, then
		// hot, new, and otherwise the download cloud. VIP users see no badge for the first three.
		if (isRecommendedFont(font)) {
			final ResourceFont resourceFont = (ResourceFont) font;
			if (resourceFont.isPurchaseRequired()) {
				if (EditorConfig.getInstance().isVip()) {
					fontHolder.setDownloadIconVisibility(View.GONE);
				} else {
					fontHolder.setDownloadIcon(R.drawable.adedit_common_editpage_resource_pay);
					fontHolder.setDownloadIconVisibility(View.VISIBLE);
				}
			} else if (resourceFont.isVideoUnlock()) {
				if (EditorConfig.getInstance().isVip()) {
					fontHolder.setDownloadIconVisibility(View.GONE);
				} else {
					fontHolder.setDownloadIcon(R.drawable.adedit_common_editpage_resource_video);
					fontHolder.setDownloadIconVisibility(View.VISIBLE);
				}
			} else if (resourceFont.isLocked()) {
				if (EditorConfig.getInstance().isVip()) {
					fontHolder.setDownloadIconVisibility(View.GONE);
				} else {
					fontHolder.setDownloadIcon(R.drawable.adedit_common_editpage_resource_lock);
					fontHolder.setDownloadIconVisibility(View.VISIBLE);
				}
			} else if (resourceFont.isHot()) {
				fontHolder.setDownloadIcon(R.drawable.adedit_common_editpage_resource_hot);
				fontHolder.setDownloadIconVisibility(View.VISIBLE);
			} else if (resourceFont.isNew()) {
				fontHolder.setDownloadIcon(R.drawable.adedit_common_editpage_resource_new);
				fontHolder.setDownloadIconVisibility(View.VISIBLE);
			} else {
				fontHolder.setDownloadIcon(R.drawable.adedit_ic_yun_down);
				fontHolder.setDownloadIconVisibility(View.VISIBLE);
			}
		} else {
			if (EditorConfig.getInstance().isVip()) {
				fontHolder.setDownloadIconVisibility(View.GONE);
			} else {
				// Local fonts ask ItemLoader for a lock type in category 12. A value of 3 shows
				// pay, 2 shows video, 1 shows lock, and anything else shows no badge.
				int pay = ItemLoader.getLockType(12, font.getName());
				if (pay == 3) {
					fontHolder.setDownloadIcon(R.drawable.adedit_common_editpage_resource_pay);
					fontHolder.setDownloadIconVisibility(View.VISIBLE);
				} else if (pay == 2) {
					fontHolder.setDownloadIcon(R.drawable.adedit_common_editpage_resource_video);
					fontHolder.setDownloadIconVisibility(View.VISIBLE);
				} else if (pay == 1) {
					fontHolder.setDownloadIcon(R.drawable.adedit_common_editpage_resource_lock);
					fontHolder.setDownloadIconVisibility(View.VISIBLE);
				} else fontHolder.setDownloadIconVisibility(View.GONE);
			}
		}

		ImageLoader.Options opt = new ImageLoader.Options();
		opt.strategy = ImageLoader.Strategy.RESOURCE;
		opt.loadingResId = R.drawable.adedit_editor_font_loading;
		EditorConfig.getInstance().loadImage(context, font.getThumbUri(), fontHolder.thumbnail, opt);

		fontHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click acts when it picks another item, or when the engine has no text so that
				// even the current item acts. setFontEngine must have run first, or this line
				// throws NullPointerException.
				if(selectedIndex!=position || fontEngine.getFontManager().getTextCount() == 0){
					if (isRecommendedFont(font) && !NetworkUtil.isNetworkAvailable(context)) {
						ToastUtil.show(context, R.string.adedit_common_network_error);
						return;
					}
					selectedIndex = position;
	
					Map<String, String> map = new HashMap<String, String>();
					map.put("category", EventUtil.getCategoryName(12));
					map.put("type", isRecommendedFont(font) ? "recommend":"local");
					map.put("font", font.getName());
					EventUtil.onEvent(context, "editpage_resource_click", map);
	
					if (isRecommendedFont(font)) {
						ResourceInfo resourceInfo = ((ResourceFont) font).getResourceInfo();
						downloadFont(fontHolder, resourceInfo, position);
					} else {
						// A local font needs no download, so the list is redrawn for the new
						// selection and the listener gets the position.
						fontHolder.progressBar.setVisibility(View.GONE);
						notifyDataSetChanged();
						if (clickListener != null) {
							clickListener.onClick(position);
						}
					}
				}
			}
		});

	}

	/**
	 * Does nothing without a holder or a downloader. Progress is shown only while the holder is
	 * still bound to the same position, because item views are recycled.
	 */
	private void downloadFont(final FontViewHolder holder, final ResourceInfo resourceInfo, final int position) {
		if (holder == null || downloader == null)
			return;

		downloader.download(resourceInfo, new DownloadListener() {
			@Override
			public void onDownloadSucceed() {
				holder.resetDownloadState();
				// The resource name is set to the event name so that action 2 finds the font that
				// action 1 inserted under that name. Action 1 must run first, or action 2 finds no
				// entry and the listener receives the old selection.
				resourceInfo.setResourceName(resourceInfo.getEventname());
				onShopResourceInfoEventAttached(resourceInfo.setAction(1));
				onShopResourceInfoEventAttached(resourceInfo.setAction(2));
				ItemLoader.recordDownloaded(resourceInfo.getShoptype(), resourceInfo.getCategory(), resourceInfo.getEventname());
			}

			@Override
			public void onDownloadFailed(String errMsg) {
				holder.showNetworkError(errMsg);
			}

			@Override
			public void onProgress(int progress) {
				if (holder.getLayoutPosition() == position) {
					holder.setProgress(progress);
				}
			}
		});
	}

	private boolean isRecommendedFont(Font font) {
		if (font instanceof ResourceFont) return true;
		else return false;
	}

	@Override
	public int getItemCount() {
		return fonts.size();
	}

	/**
	 * Clamps selectedIndex and stores the result. For example, with 5 fonts an index of 7 becomes
	 * 4 and an index of -1 becomes 0. An empty list gives null.
	 */
	@Override
	public Typeface getSelectedTypeface() {
		if (fonts == null || fonts.size() == 0) {
			return null;
		}
		
		selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
		selectedIndex = selectedIndex >= fonts.size() ? fonts.size() - 1 : selectedIndex;
		
		return fonts.get(selectedIndex).getTypeface();
	}

	/**
	 * Uses the same clamp as getSelectedTypeface. An empty list gives an empty name.
	 */
	@Override
	public String getSelectedFontName() {
		if (fonts == null || fonts.size() == 0) {
			return "";
		}
		
		selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
		selectedIndex = selectedIndex >= fonts.size() ? fonts.size() - 1 : selectedIndex;
		
		return fonts.get(selectedIndex).getName();
	}

	@Override
	public void addResources(List<ResourceInfo> resourceInfoList, int category) {
		// Only category 12 is accepted. Each info is wrapped in a new ResourceFont and appended
		// after the existing fonts, so selectedIndex still points at the same font.
		if (resourceInfoList == null || resourceInfoList.isEmpty()) {
			return;
		}
		if (category == 12) {
			List<Font> newFontList = new ArrayList<>();
			for (ResourceInfo info : resourceInfoList) {
				ResourceFont rf = new ResourceFont();
				rf.setResourceInfo(info);
				newFontList.add(rf);
			}
			fonts.addAll(newFontList);
			refreshFonts();
		}
	}

	@Override
	@Subscribe
	public void onShopResourceInfoEventAttached(ResourceInfo resourceInfo) {
		// Called both by EventBus posts and directly by downloadFont. Anything that is not
		// category 12 is ignored.
		if (resourceInfo == null || resourceInfo.getCategory() != 12) {
			return;
		}

		if (CommonUtil.DEBUG) Log.e("FontAdapter","onShopResourceInfoEventAttached  resourceName = "+resourceInfo.getResourceName());

		switch (resourceInfo.getAction()) {
		case 1:
			if (CommonUtil.DEBUG) Log.e("FontAdapter","onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");

			String fontName = resourceInfo.getEventname();
			// Action 1 adds a font only once its thumb.png exists under the resource path;
			// otherwise the event is dropped.
			File fontTxtureRoot = new File(FilterConfig.getResourcePath(resourceInfo) + File.separator + "thumb.png");
			if (!fontTxtureRoot.exists()) {
				break;
			}

			int pos = indexOfFont(fontName);
			// An existing font with that name is replaced at the same index, so selectedIndex is
			// left as it is. In the new-font case, a selection at 2 becomes 3 after the insert at
			// 0 and still marks the same font.
			if (pos != -1) {
				fonts.remove(pos);
			} else {
				// a new font goes to the front, so the selection shifts by one
				selectedIndex ++;
			}
			Font font = FontLoader.createFont(context, false, fontName);
			fonts.add(pos != -1 ? pos : 0, font);
			refreshFonts();
			break;
		case 2:
			if (CommonUtil.DEBUG) Log.e("FontAdapter","onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");

			// Action 2 selects the font by resource name when it is found. The listener is called
			// with selectedIndex either way, so an unknown name reapplies the current selection.
			pos = indexOfFont(resourceInfo.getResourceName());
			if (pos != -1) {
				selectedIndex = pos;
			}
			refreshFonts();

			if (clickListener != null) {
				clickListener.onClick(selectedIndex);
			}

			break;
		}
	}

	/**
	 * Linear search by exact, case-sensitive name, returning the first match or -1.
	 */
	private int indexOfFont(String fontName) {
		for (int i = 0; i < fonts.size(); i ++) {
			if (fonts.get(i).getName().equals(fontName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Off the main thread, the redraw is posted through the activity. If setActivity was never
	 * called, an off-main-thread refresh does not happen.
	 */
	private void refreshFonts(){
		if (ThreadUtil.isMainThread()) {
			notifyDataSetChanged();
		} else if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Holds one item's views, found by id in the inflated item layout. During a download, progress
	 * and the download icon are toggled so that only one of them shows.
	 */
	public static class FontViewHolder extends RecyclerView.ViewHolder{
		ImageView thumbnail;
		View selectCover;
		ImageView newTag;

		ProgressBar progressBar;
		ImageView downloadIcon;

		public FontViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.imageview);
			thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
			selectCover = itemView.findViewById(R.id.select_cover);
			newTag = (ImageView) itemView.findViewById(R.id.tag_new);

			progressBar = (ProgressBar) itemView.findViewById(R.id.progress_download);
			downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
		}

		public void resetDownloadState() {
			downloadIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}

		public void showNetworkError(String errMsg) {
			// errMsg is not shown; the toast always uses the network-unavailable string.
			ToastUtil.show(EditorConfig.getInstance().appContext, R.string.adedit_sns_msg_network_unavailable);
			downloadIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		public void setProgress(int progress) {
			if (downloadIcon != null) {
				downloadIcon.setVisibility(View.GONE);
			}
			// Only the first progress update changes visibility; later updates just set the value.
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(progress);
		}

		public void setDownloadIcon(int resId) {
			downloadIcon.setImageResource(resId);
		}

		public void setDownloadIconVisibility(int visibility) {
			if (downloadIcon != null) {
				downloadIcon.setVisibility(visibility);
			}
		}
	}

	/**
	 * Must be set before any item click, because the click handler reads the engine's text count.
	 */
	public void setFontEngine(StampCutEngine stampCutEngine) {
		this.fontEngine= stampCutEngine;
	}
}
