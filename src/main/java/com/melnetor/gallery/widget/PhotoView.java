/*
 * ImageView that draws its own content inside a uniform padding chosen by its type. Normal mode
 * draws the photo or placeholder and, when selected, fills the content area with the bound color
 * and places a check icon near the bottom right; delete mode draws a delete icon at the top right.
 * An image loader feeds it through onPrepareLoad, onBitmapLoaded and onBitmapFailed, which swap
 * the held drawable and redraw. On failure it decodes the file at mPath itself, so setPath must
 * come before the load.
 */
package com.melnetor.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.gallery.R;

/**
 * 内容显示View
 */
public class PhotoView extends ImageView {

	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_DEL = 2;
	private int mType = TYPE_NORMAL ;
	
	private int mBoundColor = 0xffff0000;
	private Drawable mCheckedDrawable = null;	// 选中之后显示的
	private Drawable mBmpDrawable = null;		// 照片内容
	private Drawable mPlaceHolderDrawable = null;	// 占位的默认图片
	private Drawable mDelDrawable = null ;
	private float mPadding = 0.0f;
	/**
	 * Static and never assigned after its declaration, so normal mode always has zero padding.
	 */
	private static int mNormalPadding = 0 ;	// 普通模式使用
	/**
	 * Static, so every init rewrites it for all instances with 5 dp at the current density.
	 */
	private static int mDelPadding = 0 ;	// 删除模式使用，有删除框
	private Paint mPaint = null;
	private boolean mSelect = false;
	private String mPath; // 保存加载的路径
	private int mCheckPaddingBottom = 0;    //选中的勾勾的右下角距离右下角的距离
    private int mCheckPaddingRight  = 0;
	public PhotoView(Context context) {
		super(context);
		init(null, 0);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	public void setType( int type ) {
		mType = type ;
		setPaddingWithType();
    }

	private void init(AttributeSet attrs, int defStyle) {
		mDelPadding = DisplayUtil.dpToPx( getContext() , 5 ) ;
		mCheckPaddingBottom = DisplayUtil.dpToPx( getContext(), 10);
        mCheckPaddingRight = DisplayUtil.dpToPx( getContext(), 12.5f);
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.PhotoView, defStyle, 0);
		mBoundColor = a.getColor(
				R.styleable.PhotoView_boundColor,
				mBoundColor);
		if (a.hasValue(R.styleable.PhotoView_checkedDrawable)) {
			mCheckedDrawable = a.getDrawable( R.styleable.PhotoView_checkedDrawable );
			// The callback lets an animated or changing drawable request redraws of this view.
			mCheckedDrawable.setCallback( this );
		}
		// A TypedArray must be recycled once read, and no attribute is read after this.
		a.recycle();

		// Set up the paint for the selection bound
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(mPadding * 2);
		mPaint.setColor(mBoundColor);
		mPaint.setAntiAlias(true);
		// With CENTER_CROP the image matrix is usually not identity once a drawable of another
		// size is set, so onDraw takes its matrix branch.
		setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * An unknown type keeps the previous padding but still reapplies it.
	 */
	private void setPaddingWithType() {
		switch( mType ) {
		case TYPE_NORMAL :
			mPadding = mNormalPadding ;
			break ;
		case TYPE_DEL :
			mPadding = mDelPadding ;
			break ;
		default :
			break ;
		}
		setPadding( (int)mPadding , (int)mPadding , (int)mPadding , (int)mPadding ) ;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// A drawable set on the ImageView itself wins over one held from the loader callbacks; a
		// recycled bitmap ends the draw at once, since drawing it would throw.
		if (getDrawable() != null) {
			mBmpDrawable = getDrawable();
			if (mBmpDrawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) mBmpDrawable).getBitmap();
				if (bitmap == null || bitmap.isRecycled()) {
					return;
				}
			}
		}

		// 绘制内容矩阵
		int contentWidth = (int) (getWidth() - mPadding - mPadding);
		int contentHeight = (int) (getHeight() - mPadding - mPadding);
		if (getImageMatrix().isIdentity()) {
			// 不包含 Matrix，那么直接把绘图区域绘制出来
			if (mBmpDrawable != null) {
				mBmpDrawable.setBounds((int) mPadding, (int) mPadding,
						(int) mPadding + contentWidth, (int) mPadding + contentHeight);
				mBmpDrawable.draw(canvas);
			} else if (mPlaceHolderDrawable != null) {
				mPlaceHolderDrawable.setBounds((int) mPadding, (int) mPadding,
						(int) mPadding + contentWidth, (int) mPadding + contentHeight);
				mPlaceHolderDrawable.draw(canvas);
			}
		} else {
			// 包含 Matrix，不能直接绘制对应的大小
			int restoreCount = canvas.getSaveCount();

			canvas.save();
			// Shifting by the padding first keeps the matrix-mapped image inside the padded area.
			canvas.translate(mPadding, mPadding);
			canvas.concat(getImageMatrix());

			if (mBmpDrawable != null) {
				mBmpDrawable.draw(canvas);
			} else if (mPlaceHolderDrawable != null) {
				mPlaceHolderDrawable.draw(canvas);
			}

			canvas.restoreToCount(restoreCount);
		}

		// 如果选中的话绘制边框
		switch( mType ) {
		case TYPE_NORMAL :
			if (mSelect) {
				// 绘制边框
				canvas.drawRect(mPadding, mPadding, contentWidth + mPadding, contentHeight + mPadding, mPaint);
				if (mCheckedDrawable != null) {
                    // Example: content 170, padding 15, 40 by 40 icon, right gap 25 and bottom gap
                    // 20 give bounds 120, 125, 160, 165.
                    int left = (int) mPadding + contentWidth - mCheckedDrawable.getIntrinsicWidth() - mCheckPaddingRight;
                    int top = (int) mPadding + contentHeight - mCheckedDrawable.getIntrinsicHeight();
					mCheckedDrawable.setBounds(left, top - mCheckPaddingBottom, (int) mPadding + contentWidth - mCheckPaddingRight, (int) mPadding + contentHeight - mCheckPaddingBottom);
					mCheckedDrawable.draw(canvas);
				}
			}
			break ;
		// The delete type and any unknown type both draw the delete icon, and selection is
		// ignored.
		case TYPE_DEL :
		default :
			if( mDelDrawable != null ) {
				// 画出删除的图标
				mDelDrawable.setBounds( (int)(contentWidth - mDelDrawable.getIntrinsicWidth() + mPadding * 2.0f) , 0 , (int)(contentWidth + mPadding * 2.0f) , mDelDrawable.getIntrinsicHeight() );
				mDelDrawable.draw(canvas);
			}
			break ;
		}
	}

	public int getBoundColor() {
		return mBoundColor;
	}

	public void setBoundColor(int boundColor) {
		mBoundColor = boundColor;
		mPaint.setColor(mBoundColor);
	}

	public Drawable getCheckedDrawable() {
		return mCheckedDrawable;
	}

	public void setCheckedDrawable(Drawable checkedDrawable) {
		// Unlike the attribute path, this neither sets the drawable callback nor redraws; the new
		// icon appears on the next draw.
		mCheckedDrawable = checkedDrawable;
	}
	
	public void setDelDrawable( Drawable delDrawable ) {
		mDelDrawable = delDrawable ;
	}
		
	public void onBitmapLoaded(Bitmap bitmap) {
		// Since onDraw prefers getDrawable(), this bitmap shows only while the ImageView holds no
		// drawable of its own.
		mBmpDrawable = new BitmapDrawable(bitmap);
		invalidate();
	}

	public void onBitmapFailed(Drawable errorDrawable) {
		// Any failure, including running out of memory, is swallowed and leaves the view as it
		// was.
		try {
			if( mPath != null ) {
				final int size = DisplayUtil.dpToPx(getContext(), 60);
				// Decodes the file bounded to about 60 dp on each side, then crops the centered
				// square.
				Bitmap bitmap = BitmapUtils.decodeFile(mPath, size, size);
				if (bitmap != null) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// 如果不是正方形，在这里进行中心裁剪
					if (width != height ) {
						int length = Math.min( width, height );
						// Example: a 120 by 80 bitmap gives length 80 and a crop starting at x 20,
						// y 0.
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, (width - length) / 2, (height - length) / 2, length, length);
						// The original is freed because only the cropped copy is kept.
						bitmap.recycle();
						bitmap = newBitmap;
					}
					mBmpDrawable = new BitmapDrawable(bitmap);
					invalidate();
				}
			}
		} catch (OutOfMemoryError error) {
		} catch (Exception e) {
		}
	}

	public void onPrepareLoad(Drawable placeHolderDrawable) {
		mPlaceHolderDrawable = placeHolderDrawable;
		// Clearing the photo lets the placeholder draw until the next load result arrives.
		mBmpDrawable = null;
		invalidate();
	}

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    public void setSelect(boolean select) {
        // Redraws so the border and check icon appear or vanish at once.
        mSelect = select;
        invalidate();
    }

	public void setPath(String path) {
		mPath = path;
	}
}
