/*
 * A makeup list cell that inflates a layout holding a thumbnail, a scrolling name label, a cover
 * overlay, a download icon and a download progress bar. Each thumbnail setter also tints the cover
 * with the same translucent colour. Showing the cover through setSelCover is what makes isPressed
 * report true, so the cover's visibility doubles as the selected state. The visibility setters for
 * the download icon and the progress bar accept only the three View visibility constants.
 */
package com.melnetor.selfie.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.selfie.R;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

public class MakeListItemView extends RelativeLayout {
	
	protected int makeupId;

	private Context context = null;

	private ImageView thumbView = null;
	private TextView nameView = null;

	protected ImageView coverView = null;

	private ProgressBar downloadProgress;
	private ImageView downloadIcon;
	
	public MakeListItemView(Context context) {
		super(context);
		// The context is stored before initViews because inflation, and later Glide loading, use
		// this field.
		this.context = context;
		initViews();
	}

	public MakeListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	protected void initViews() {

		inflate(context, R.layout.editor_item_makeup_list, this);

		thumbView = findViewById(R.id.iv_img_show);
		nameView = findViewById(R.id.tv_img_name);
		// A repeat limit of -1 keeps the marquee scrolling indefinitely.
		nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		nameView.setMarqueeRepeatLimit(-1);
      
		downloadProgress = findViewById(R.id.progress_download);
		downloadIcon = findViewById(R.id.iv_download);
		
		coverView = findViewById(R.id.iv_img_cover);
	}

	public void setMakeupThumb(int ResId) {
		thumbView.setImageResource(ResId);
		// Keeps the red, green and blue of the colour and forces the alpha byte to 0xcc, giving a
		// mostly opaque tint; & binds tighter than |, so no extra parentheses are needed.
		int maskColor = 0xcc000000 | Color.parseColor("#f65c78") & 0x00ffffff;
		coverView.setBackgroundColor(maskColor);
	}

	public void setMakeUpThumb(Bitmap thumb) {
		if(null == thumb)
			return;
		thumbView.setImageBitmap(thumb);
		int maskColor = 0xcc000000 | Color.parseColor("#f65c78") & 0x00ffffff;
		coverView.setBackgroundColor(maskColor);
	}

	public void setMakeUpThumb(String thumb) {
		// A null or empty URL leaves both the thumbnail and the cover untouched.
		if(TextUtils.isEmpty(thumb))
			return;

		// The URL is rewritten to a resized variant before Glide loads it, and a default drawable
		// shows until the image arrives.
		thumb = BitmapServerUtil.getResizedUrl(thumb, context);
        Glide.with(context).load(thumb).apply(new RequestOptions().placeholder(R.drawable.ic_loadbmp_default)).into(thumbView);
		int maskColor = 0xcc000000 | Color.parseColor("#f65c78") & 0x00ffffff;
		coverView.setBackgroundColor(maskColor);
	}

	public void setImgTag(String imgTag) {
		thumbView.setTag(R.id.img_uri, imgTag);
	}

	public void setMakeUpName(String name) {
		nameView.setText(name);
	}

	public void setMakeUp(int makeupId) {
		this.makeupId = makeupId;
	}

	public void setSelCover() {
		coverView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isPressed() {
		// Ignores the real press state and reports the cover's visibility instead.
		return coverView.getVisibility() == View.VISIBLE;
	}

	public void setTagImageResource(int ResId) {
		this.downloadIcon.setImageResource(ResId);
	}

	public void setDownIconVisible(int visibility) {
		// Any value other than VISIBLE, INVISIBLE or GONE falls back to GONE.
		if (visibility == View.VISIBLE || visibility == View.INVISIBLE
				|| visibility == View.GONE) {
			this.downloadIcon.setVisibility(visibility);
		} else {
			this.downloadIcon.setVisibility(View.GONE);
		}
	}

	public void setProgressDownloadVisible(int visibility){
		if (visibility == View.VISIBLE || visibility == View.INVISIBLE
				|| visibility == View.GONE) {
			this.downloadProgress.setVisibility(visibility);
		} else {
			this.downloadProgress.setVisibility(View.GONE);
		}
	}
}
