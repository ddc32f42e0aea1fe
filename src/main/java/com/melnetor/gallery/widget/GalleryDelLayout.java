/*
 * Horizontal strip of photos used for the delete screen, acting as its own IStyleController with
 * the DEL style and with no edit list, long click or browsing. Each item's side comes from the
 * screen width split into four columns minus the side margins, or from a layout_height written in
 * XML. Callers set the placeholder options, then call setDefaultPhotoAndAdapter to build the
 * PhotoAdapter; only after that does updateData push lists into it.
 */
package com.melnetor.gallery.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.PhotoAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.common.utils.DisplayUtil;

import java.util.List;

/**
 * 照片删除界面Layout
 */
public class GalleryDelLayout extends RecyclerView implements IStyleController {

	/**
	 * Static and mutable, so changing it affects the width every instance computes in initControls
	 * afterwards.
	 */
	public static int mPhotoColumn = 4 ;

	public static final String TAG = "com.melnetor.gallery.widget.GalleryDelLayout";
	private Context mContext = null;
	private Activity mActivity = null;
	private PhotoAdapter mPhotoAdapter = null;
	private int mDefaultPhotoNumber = 0;
	private boolean mIsNeedPlaceholder = false;
	/**
	 * Side length in pixels handed to the adapter for each item.
	 */
	public int mPhotoItemWidth ;

	public GalleryDelLayout(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity) context;
		this.mContext = context;
		initControls(null);
	}

	public GalleryDelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryDelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mActivity = (Activity) context;
		this.mContext = context;
		initControls(attrs);
	}
	private void initControls(AttributeSet set) {
        DisplayMetrics phoneSize = getResources().getDisplayMetrics();
        // Example: a 1080 px screen at density 3 makes 6 dp 18 px, so (1080 - 36) / 4 = 261 px,
        // with integer division dropping any remainder.
        mPhotoItemWidth = (phoneSize.widthPixels
                - DisplayUtil.dpToPx(mContext, 6f) * 2)
                / GalleryDelLayout.mPhotoColumn;

		// 设置横向排列
		LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
		setLayoutManager(layoutManager);

        // Each return inside this block skips the padding set at the end, so padding is applied
        // only when the attribute is absent, in another unit, or fails to parse.
        if (set != null) {
            try {
				// Reads the raw layout_height string, such as "80dp"; since the strip scrolls
				// sideways, its height becomes each item's side.
				String width = set.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
                if (width == null) {
                    return;
                }
                // "dp" is tested before "dip", and "80dip" does not contain "dp", so it reaches
                // the next branch.
                if (width.contains("dp")) {
                    String[] split = width.split("dp");
                    if (split != null && split[0] != null) {
                        mPhotoItemWidth = DisplayUtil.dpToPx(getContext(), Float.valueOf(split[0]));
                        return;
                    }
                } else if (width.contains("dip")) {
                    String[] split = width.split("dip");
                    if (split != null && split[0] != null) {
                        mPhotoItemWidth = DisplayUtil.dpToPx(getContext(), Float.valueOf(split[0]));
                        return;
                    }
                } else if (width.contains("px")) {
                    String[] split = width.split("px");
                    if (split != null && split[0] != null) {
                        // A fractional value such as "10.5px" makes this throw; the catch then
                        // keeps the screen-based width and the padding below is still applied.
                        mPhotoItemWidth = Integer.valueOf(split[0]);
                        return;
                    }
                }
			}catch (Exception e) {
            }
        }

        int margin = DisplayUtil.dpToPx(mContext, 6f);
		// Pads left and right only, by the same 6 dp subtracted twice in the width formula.
		setPadding(margin, 0, margin, 0);
	}

	/**
	 * Reads the placeholder flag and count only now, so their setters must run first; the adapter
	 * starts with no data and replaces any adapter set before.
	 */
	public void setDefaultPhotoAndAdapter() {
		mPhotoAdapter = new PhotoAdapter(mActivity, this, mPhotoItemWidth, null);
		mPhotoAdapter.isNeedPlaceholder(mIsNeedPlaceholder);
		setAdapter(mPhotoAdapter);
		if (mIsNeedPlaceholder) {
			mPhotoAdapter.resetDefaultPhoto(mDefaultPhotoNumber);
		}
	}
	
	// 更新界面数据
	public void updateData(List<PhotoInfo> data) {
		// A null list is ignored, and so is any list sent before setDefaultPhotoAndAdapter, since
		// no adapter exists yet.
		if(data == null ) {
			return ;
		}
		if (mPhotoAdapter != null) {
			mPhotoAdapter.updateImg(data, mPhotoItemWidth);
		}
	}

	/**
	 * These IStyleController answers keep the strip read-only: no mode change, no edit list, no
	 * long click and no browsing.
	 */
	@Override
	public boolean isNormalMode() {
		return false;
	}

	@Override
	public boolean changeMode() {
		return false;
	}

	@Override
	public List<PhotoInfo> getEditList() {
		return null;
	}

	@Override
	public Style getStyle() {
		return Style.DEL;
	}

	@Override
	public boolean containsInEditList(PhotoInfo photoInfo) {
		return false;
	}

	@Override
	public void addIntoEditList(PhotoInfo photoInfo) {

	}

	@Override
	public void removeFromEditList(PhotoInfo photoInfo) {

	}

	@Override
	public boolean enableLongClick() {
		return false;
	}

	@Override
	public boolean enableBrowse() {
		return false;
	}
	
	public void setDefaultPhotoNumber(int defaultPhotoNumber){
		this.mDefaultPhotoNumber = defaultPhotoNumber;
	}
	
	public void setIsNeedPlaceholder(boolean isNeedPlaceholder){
		this.mIsNeedPlaceholder = isNeedPlaceholder;
	}
}
