/*
 * List cell for a makeup option. It inflates a layout holding a thumbnail, name, selection cover,
 * download icon and progress bar, and exposes a setter for each. A thumbnail can come from a
 * drawable resource, a bitmap, or a URL loaded through Glide after resizing, and each of these
 * setters also tints the cover. Selection is shown by whether the cover is visible, and isPressed
 * is overridden to report that.
 */
package com.cydelor.beautyedit.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.advanceditor.editbase.util.ImageResizeUtils;
import com.cydelor.beautyedit.R;

public class MakeListItemView extends RelativeLayout{
	private Context context = null;
	private ImageView thumbView = null;
	private TextView nameView = null;
	protected ImageView coverView = null;
	private ProgressBar progressBar;
	private ImageView downIcon;

	/**
	 * Stored by setMakeUp and not read in this class; visible to subclasses.
	 */
	protected int makeupId;

	public MakeListItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public MakeListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	protected void initViews() {
		LayoutInflater.from(context).inflate(R.layout.adedit_editor_item_makeup_list, this);
		thumbView = findViewById(R.id.iv_img_show);
		nameView = findViewById(R.id.tv_img_name);
		nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 makes the marquee scroll without end.
		nameView.setMarqueeRepeatLimit(-1);

		progressBar = findViewById(R.id.progress_download);
		downIcon = findViewById(R.id.iv_download);
		coverView = findViewById(R.id.iv_img_cover);
	}

	public void setMakeupThumb(int drawId) {
		thumbView.setImageResource(drawId);
		// Keeps the parsed color's RGB and forces alpha to 0xCC, about 80% opaque.
		int color = 0xCC000000 | (0xFFFFFF & Color.parseColor("#f65c78"));
		coverView.setBackgroundColor(color);
	}

	public void setMakeUpThumb(Bitmap bitmap) {
		// A null bitmap leaves both the thumbnail and the cover unchanged.
		if (bitmap == null) {
			return;
		}
		thumbView.setImageBitmap(bitmap);
		int color = 0xCC000000 | (0xFFFFFF & Color.parseColor("#f65c78"));
		coverView.setBackgroundColor(color);
	}

	public void setMakeUpThumb(String thumbUrl) {
		if (TextUtils.isEmpty(thumbUrl)) {
			return;
		}
		// The URL is rewritten by ImageResizeUtils before loading, and the placeholder shows until
		// Glide finishes.
		thumbUrl = ImageResizeUtils.getResizedPath(thumbUrl, context);

		Glide.with(context).load(thumbUrl).apply(new RequestOptions().placeholder(R.drawable.adedit_ic_loadbmp_default)).into(thumbView);
		int color = 0xCC000000 | (0xFFFFFF & Color.parseColor("#f65c78"));
		coverView.setBackgroundColor(color);
	}

	public void setMakeUpName(String nameStr) {
		nameView.setText(nameStr);
	}

	public void setMakeUp(int id) {
		makeupId = id;
	}

	public void setSelCover() {
		coverView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isPressed() {
		// Reports whether the selection cover is showing, not the touch state.
		return coverView.getVisibility() == View.VISIBLE;
	}

	public void clearSelCover() {
		coverView.setVisibility(View.GONE);
	}

	public void setTagImageResource(int id) {
		downIcon.setImageResource(id);
	}

	public void setDownIconVisible(int visibility) {
		// Any value other than the three View visibility constants hides the icon.
		if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
			downIcon.setVisibility(visibility);
		} else {
			downIcon.setVisibility(View.GONE);
		}
	}

	public void setProgressDownloadVisible(int visibility) {
		if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
			progressBar.setVisibility(visibility);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	public void setProgress(int progress){
		// ProgressBar clamps the value to its own range.
		progressBar.setProgress(progress);
	}
}
