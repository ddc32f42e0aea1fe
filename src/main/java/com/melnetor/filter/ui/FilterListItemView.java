/*
 * A list cell that shows a filter's thumbnail and name, plus overlay icons for the selected cover,
 * favorite heart, lock, divider and new badge, all inflated once from item_filter_list. The
 * cover's visibility doubles as the selected state: isPressed reports it, and setFavorite only
 * swaps the cover icon while the cover is shown, so showSelectedState must run before a favorite
 * change is to appear on the cover. The favorite animation runs on a Handler that is made on first
 * use and bound to the calling thread's looper.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.filter.FilterItem;
import com.melnetor.filter.R;

public class FilterListItemView extends RelativeLayout {

	private Context context = null;
	private Handler favoriteHandler = null;

	private ImageView thumbView = null;
	private TextView nameView = null;
	private FilterItem filter = null;

	protected ImageView coverView = null;
	private ImageView lockView = null;
	private ImageView favoriteView = null;
	private ImageView dividerView = null;

	private boolean selected = false;
	private boolean favorite = false;
	private boolean isNew = false;


	public FilterListItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public FilterListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	protected void initViews() {
		inflate(context, R.layout.item_filter_list, this);
		thumbView = findViewById(R.id.iv_magic_cate_bk);
		nameView = findViewById(R.id.tv_magic_cate_text);
		nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 keeps the marquee scrolling indefinitely instead of stopping after
		// a few passes.
		nameView.setMarqueeRepeatLimit(-1);

		coverView = findViewById(R.id.iv_magic_cate_cover);
		lockView = findViewById(R.id.iv_magic_cate_lock);
		favoriteView = findViewById(R.id.filter_item_favorite);
		dividerView = findViewById(R.id.filter_item_devider);
	}

	public void setFilterThumb(Bitmap thumb) {
		if (thumb != null) {
			thumbView.setImageBitmap(thumb);
			// Samples the pixel 4 px in from the bottom-left corner, keeps its RGB and forces
			// alpha to 0xcc, so 0xFF336699 becomes 0xCC336699 and the cover is tinted with the
			// thumbnail's own colour. The thumbnail must be at least 5 px on each side, since
			// getPixel throws for coordinates outside the bitmap.
			int color = thumb.getPixel(4, thumb.getHeight() - 4) & 0x00FFFFFF | 0xcc000000;
			coverView.setBackgroundColor(color);
		}
	}

	public void setFilterName(String name) {
		nameView.setText(name);
	}

	public String getFilterName() {
		return nameView != null ? nameView.getText().toString() : null;
	}

	public void setFilter(FilterItem filter) {
		this.filter = filter;
	}

	public FilterItem getFilter() {
		return filter;
	}

	public void setFavorite(boolean fav) {
		setFavorite(fav, false);
	}

	public void setFavorite(boolean fav, boolean animation) {
		favorite = fav;
		favoriteView.setVisibility(favorite ? VISIBLE : GONE);
		// Cover images change only while the item shows as selected; otherwise only the heart
		// badge's visibility follows the flag.
		if (isPressed()) {
			if (favorite) {
				if(animation) {
					startFavoriteAnimation();
				} else {
					coverView.setImageResource(R.mipmap.filter_item_fav9);
				}
			} else {
				coverView.setImageResource(R.mipmap.filter_item_select);
			}
		}
	}

	private void startFavoriteAnimation() {
		if (favoriteHandler == null) {
			favoriteHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Steps through the frames filter_item_fav1..filter_item_fav9 every 50 ms
					if (msg.what == 0x1001 && favorite) {
						// The frame is fav1 offset by arg1, which starts at 0 because the first
						// message is empty. The chain stops once fav9 is shown or once favorite
						// turns false, because the flag is checked again on every tick.
						int res = R.mipmap.filter_item_fav1 + msg.arg1;
						coverView.setImageResource(res);
						if (res < R.mipmap.filter_item_fav9) {
							msg = Message.obtain(favoriteHandler, 0x1001, msg.arg1 + 1, 0);
							favoriteHandler.sendMessageDelayed(msg, 50);
						}
					}
				}
			};
		}
		favoriteHandler.sendEmptyMessage(0x1001);
	}

	public void showSelectedState() {
		coverView.setVisibility(VISIBLE);
		if (favorite) {
			coverView.setImageResource(R.mipmap.filter_item_fav9);
		} else {
			coverView.setImageResource(R.mipmap.filter_item_select);
		}
	}

	@Override
	public boolean isPressed() {
		// Overridden so that pressed means the cover is visible, not the framework's touch state;
		// setFavorite relies on this meaning.
		return coverView.getVisibility() == VISIBLE;
	}

	public void hideCover() {
		coverView.setVisibility(GONE);
	}

	public void showDivider() {
		dividerView.setVisibility(VISIBLE);
	}

	public void hideDivider() {
		dividerView.setVisibility(GONE);
	}

	public void showLock() {
		lockView.setVisibility(VISIBLE);
	}

	public void hideLock() {
		lockView.setVisibility(GONE);
	}

	public void setAsNew() {
		isNew = true;
		findViewById(R.id.iv_new_filter).setVisibility(VISIBLE);
	}

	/**
	 * Returns true only on the first call after setAsNew and hides the badge then; later calls
	 * return false until setAsNew runs again.
	 */
	public boolean consumeNewFlag() {
		boolean new_f = false;
		if (isNew) {
			isNew = false;
			findViewById(R.id.iv_new_filter).setVisibility(GONE);
			new_f = true;
		}
		return new_f;
	}
}
