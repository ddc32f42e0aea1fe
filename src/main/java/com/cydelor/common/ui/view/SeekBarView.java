/*
 * Draws a horizontal or vertical seek bar and maps touches to an integer progress between min and
 * max. The bar is a track split at the thumb into a progress part and a remaining part, with an
 * optional thumb drawable. Progress comes from setProgress, which posts to the UI thread, or from
 * touch handling; both pass through setProgressInternal, which clamps the value, snaps it to an
 * adsorb Range's value when the open interval contains it, and reports the value and pixel
 * position to the listener. Each frame recomputes the thumb's position along the axis from the
 * progress scale, while onSizeChanged and setThumb set its offset across the axis.
 */
package com.cydelor.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.cydelor.common.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SeekBarView extends View {
    private int pendingProgress;
    private int progress;
    private int max;
    private int min;
    /**
     * Set once setMax has run, so setMin clamps against max only after max is known; minSet plays
     * the same role for setMax.
     */
    private boolean maxSet;
    private boolean minSet;
    private OnSeekBarChangeListener changeListener;
    /**
     * When false, onTouchEvent returns false and the touch is left to other views.
     */
    boolean touchEnabled;
    private Paint paint;
    /**
     * True between startTracking and stopTracking; on ACTION_MOVE it decides whether to update
     * progress or to keep waiting for the touch slop.
     */
    private boolean tracking;
    private Drawable thumb;
    private int orientation;
    /**
     * Thickness across the axis in pixels, used for measuring and centring the thumb; the paint
     * stroke is half of it.
     */
    private int seekBarHeight;
    /**
     * Half the thumb's extent along the axis, taken in setThumb from the orientation in force at
     * that time; it offsets the track ends and the touch-to-progress mapping.
     */
    private int thumbHalfSize;

    private int adsorbColor;
    private int normalColor;
    /**
     * Adsorb ranges; addRange and getRange lock on this list.
     */
    private List<Range> ranges;
    /**
     * The configured snapping switch, while showAdsorbEnable is the effective one read by snapping
     * and colouring; every touch event copies this value into it, and hiding the view or
     * setSaveAdsorbState(false) can clear it.
     */
    private boolean adsorbEnable;
    private boolean showAdsorbEnable;
    private boolean fromUser;
    private boolean saveAdsorbState;
    private boolean progressColorEnabled;
    /**
     * Distance a touch that began on the thumb must move along the axis before dragging starts.
     */
    private int touchSlop;
    private float downX;
    private float downY;

    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.touchEnabled = true;
        // Defaults must exist before the attributes are read, because each attribute falls back to
        // the current field value.
        this.initDefaults();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarView);
        // -1 means the attribute is absent, which keeps the horizontal default.
        int orien = a.getInt(R.styleable.SeekBarView_orientation, -1);
        if (orien >= 0) {
            this.setOrientation(orien);
        }

        // Order matters: min, then max, then progress. For XML min 10 and max 5, setMin stores 10
        // and raises progress to 10, and setMax then lifts max to 10.
        this.setMin(a.getInt(R.styleable.SeekBarView_min, this.min));
        this.setMax(a.getInt(R.styleable.SeekBarView_max, this.max));
        this.setProgress(a.getInt(R.styleable.SeekBarView_progress, this.progress));
        this.adsorbColor = a.getColor(R.styleable.SeekBarView_adsorbColor, this.adsorbColor);
        this.normalColor = a.getColor(R.styleable.SeekBarView_normalColor, this.normalColor);
        this.seekBarHeight = (int) a.getDimension(R.styleable.SeekBarView_seekBarHeight, (float) this.seekBarHeight);
        this.setAdsorbEnable(a.getBoolean(R.styleable.SeekBarView_adsorbEnable, this.adsorbEnable));
        // Orientation is already applied here, so thumbHalfSize is taken along the right axis.
        this.setThumb(a.getDrawable(R.styleable.SeekBarView_thumb));
        a.recycle();
        // The paint is created last so it picks up the final normalColor and seekBarHeight.
        this.initPaint();
    }

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.normalColor);
        // Integer halving: a height of 12 gives a stroke width of 6, and 13 also gives 6.
        this.paint.setStrokeWidth((float)(this.seekBarHeight / 2));
    }

    private void initDefaults() {
        this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
        this.ranges = new ArrayList<>();
        this.adsorbColor = -256;
        this.normalColor = -1;
        this.adsorbEnable = true;
        this.max = 100;
        this.min = 0;
        this.progress = 0;
        this.seekBarHeight = 12;
        this.orientation = LinearLayout.HORIZONTAL;
    }

    /**
     * Only stores the colour; it shows on the next redraw.
     */
    public void setAdSorbColor(int color) {
        this.adsorbColor = color;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    /**
     * Copies the elements into the view's own list, so later changes to the argument list do not
     * reach the view.
     */
    public void setListRange(List<Range> range) {
        this.ranges.clear();
        this.ranges.addAll(range);
    }

    public void addRange(Range range) {
        synchronized(this.ranges) {
            this.ranges.add(range);
        }
    }

    /**
     * Only a new value triggers relayout, because onMeasure swaps which axis uses the bar height.
     */
    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            this.requestLayout();
        }
    }

    /**
     * Sets both the configured and the effective snapping flags.
     */
    public void setAdsorbEnable(boolean adsorbEnable) {
        this.adsorbEnable = adsorbEnable;
        this.showAdsorbEnable = adsorbEnable;
    }

    public void setSeekBarHeight(int seekBarHeight) {
        this.seekBarHeight = seekBarHeight;
        this.paint.setStrokeWidth((float)(this.seekBarHeight / 2));
    }

    public boolean hasProgressColor() {
        return this.progressColorEnabled;
    }

    public void setHasProgressColor(boolean hasProgressColor) {
        this.progressColorEnabled = hasProgressColor;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change re-centres the thumb across the axis and places it along the axis at
        // the current progress.
        this.updateThumbPosition(w, h);
    }

    /**
     * Computes the thumb's offset across the axis, relative to the padding. Horizontal example
     * with h 60, no padding and bar 12: a thumb 40 high gives (60-40)/2 = 10, and a thumb 8 high
     * gives (60-12)/2 + (12-8)/2 = 26. Both centre the thumb in the padded height.
     */
    private void updateThumbPosition(int w, int h) {
        Drawable d = this.thumb;
        int availableSize;
        int barPos;
        int paddingPos;
        if (this.orientation == LinearLayout.HORIZONTAL) {
            availableSize = h - this.getPaddingTop() - this.getPaddingBottom();
            barPos = Math.min(this.seekBarHeight, availableSize);
            paddingPos = d == null?0:d.getIntrinsicHeight();
            if(paddingPos > barPos){
                barPos = (availableSize - paddingPos) / 2;
            } else {
                barPos = (availableSize - barPos) / 2 + (barPos - paddingPos) / 2;
            }
        } else {
            availableSize = w - this.getPaddingLeft() - this.getPaddingRight();
            barPos = Math.min(this.seekBarHeight, availableSize);
            paddingPos = d == null?0:d.getIntrinsicWidth();
            if(paddingPos > barPos){
                barPos = (availableSize - paddingPos) / 2;
            } else {
                int offset = (availableSize - barPos) / 2;
                barPos = (barPos - paddingPos) / 2 + offset;
            }
        }
        if (d != null) {
            this.placeThumb(d, this.getScale(), barPos);
        }
    }

    /**
     * Returns the distance the thumb's leading edge can travel: the padded length along the axis
     * minus the thumb's full size. Width 300, padding 10 on each side and a thumb 40 wide give
     * 240; with no thumb it is 280.
     */
    private int getAvailableWidth() {
        int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        if (this.orientation == LinearLayout.VERTICAL) {
            width = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            if (this.thumb == null) {
                return width;
            }

            width -= this.thumb.getIntrinsicHeight();
        } else {
            if (this.thumb == null) {
                return width;
            }

            width -= this.thumb.getIntrinsicWidth();
        }

        return width;
    }

    /**
     * When max is already set, min is clamped down to it. A changed min pulls progress up without
     * snapping, requests a redraw with postInvalidate, and notifies the listener even if progress
     * did not move.
     */
    public synchronized void setMin(int min) {
        if(maxSet && min > this.max) {
            min = this.max;
        }

        minSet = true;
        if(minSet && min != this.min) {
            this.min = min;
            if(this.progress < min) {
                this.progress = min;
            }

            this.postInvalidate();
            this.notifyProgress(this.progress);
        } else {
            this.min = min;
        }

    }

    /**
     * Mirror of setMin: max is clamped up to min once min is set, and a changed max pulls progress
     * down and notifies the listener.
     */
    public synchronized void setMax(int max) {
        if(this.minSet && max < this.min) {
            max = this.min;
        }

        this.maxSet = true;
        if(this.maxSet && max != this.max) {
            this.max = max;
            if(this.progress > max) {
                this.progress = max;
            }

            this.postInvalidate();
            this.notifyProgress(this.progress);
        } else {
            this.max = max;
        }

    }

    /**
     * Sets the thumb bounds: along the axis at scale times the available length, rounded by adding
     * 0.5 before truncation, and across the axis at pos. A pos of Integer.MIN_VALUE keeps the
     * current cross-axis edges. Example: 240 available at scale 0.5 gives 120.
     */
    private void placeThumb(Drawable drawable, float scale, int pos) {
        int availableWidth = this.getAvailableWidth();
        int dWidth = drawable.getIntrinsicWidth();
        int dHeight = drawable.getIntrinsicHeight();
        int shouldTheumLeft = (int)((float)availableWidth * scale + 0.5F);
        if(this.orientation == LinearLayout.HORIZONTAL) {
            int bottom;
            if(pos == Integer.MIN_VALUE) {
                Rect top = drawable.getBounds();
                bottom = top.top;
                pos = top.bottom;
            } else {
                bottom = pos;
                pos = pos + dHeight;
            }

            drawable.setBounds(shouldTheumLeft, bottom, shouldTheumLeft + dWidth, pos);
        } else {
            int top;
            if(pos == Integer.MIN_VALUE) {
                Rect right = drawable.getBounds();
                top = right.left;
                pos = right.right;
            } else {
                top = pos;
                pos = pos + dWidth;
            }

            // Uses dWidth for the cross-axis extent and dHeight along the axis when vertical.
            drawable.setBounds(top, shouldTheumLeft, pos, shouldTheumLeft + dHeight);
        }

    }

    /**
     * Moves the thumb along the axis only and keeps its cross-axis edges. It runs on every draw,
     * so the thumb follows progress without a size change.
     */
    private void updateThumbBounds() {
        Drawable d = this.thumb;
        if (d == null) {
            return;
        }
        int shouldTheumLeft = getShouldThumbLeft();
        if (this.orientation == LinearLayout.HORIZONTAL) {
            d.setBounds(shouldTheumLeft, d.getBounds().top, shouldTheumLeft + d.getIntrinsicWidth(),
                    d.getBounds().bottom);
        } else {
            d.setBounds(d.getBounds().left, shouldTheumLeft, d.getBounds().right,
                    shouldTheumLeft + d.getIntrinsicHeight());
        }
    }

    /**
     * Fraction of the way from min to max. Min 0, max 100 and progress 25 give 0.25; an empty or
     * inverted range gives 0.
     */
    private float getScale() {
        int minValue = this.getMin();
        int max = this.getMax();
        int range = max - minValue;
        return range > 0?(float)(this.getProgress() - minValue) / (float)range:0.0F;
    }

    private int getShouldThumbLeft() {
        // With scale 0.25 and 240 available: 60 + 0.5 truncates to 60.
        return (int)(this.getScale() * (float)this.getAvailableWidth() + 0.5F);
    }

    public synchronized int getMin() {
        return this.min;
    }

    public synchronized int getMax() {
        return this.max;
    }

    public synchronized int getProgress() {
        return this.progress;
    }

    public Drawable getThumb() {
        return this.thumb;
    }

    /**
     * Detaches the old drawable's callback and, if the size differs, requests layout. The new
     * drawable is stored mutated so that selecting its state-list child does not alter other users
     * of the same resource. Bounds are re-placed here only when a thumb is replaced; a first thumb
     * is placed by onSizeChanged.
     */
    public void setThumb(Drawable thumb) {
        boolean needUpdate = false;
        if(this.thumb != null && thumb != this.thumb) {
            this.thumb.setCallback(null);
            needUpdate = true;
        }

        if(thumb != null) {
            if(this.orientation == LinearLayout.HORIZONTAL) {
                this.thumbHalfSize = thumb.getIntrinsicWidth() / 2;
            } else {
                this.thumbHalfSize = thumb.getIntrinsicHeight() / 2;
            }

            if(needUpdate && (thumb.getIntrinsicWidth() != this.thumb.getIntrinsicWidth() || thumb.getIntrinsicHeight() != this.thumb.getIntrinsicHeight())) {
                this.requestLayout();
            }
        }

        this.thumb = thumb;
        if(thumb != null) {
            this.thumb = thumb.mutate();
        }

        this.invalidate();
        if(needUpdate) {
            this.updateThumbPosition(this.getWidth(), this.getHeight());
            if(thumb != null && thumb.isStateful()) {
                thumb.setState(this.getDrawableState());
            }
        }

    }

    /**
     * Returns true for every handled event so the whole gesture is delivered here. A down on the
     * thumb waits for the slop, so a parent can still scroll. A down anywhere else jumps the
     * progress at once. An up without a drag reports start and stop to the listener and sets
     * progress from the lift point.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.touchEnabled || !this.isEnabled()) {
            return false;
        }

        // Every touch event restores effective snapping from the configured flag, undoing a
        // disable caused by hiding the view.
        this.setShowAdsorbEnable(this.adsorbEnable);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (this.isTouchOnThumb(event)) {
                    this.downX = event.getX();
                    this.downY = event.getY();
                } else {
                    this.beginDrag(event);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.tracking) {
                    this.updateProgressFromTouch(event);
                } else {
                    if (this.orientation == LinearLayout.HORIZONTAL) {
                        if (Math.abs(event.getX() - this.downX) > this.touchSlop) {
                            this.beginDrag(event);
                        }
                    } else if (Math.abs(event.getY() - this.downY) > this.touchSlop) {
                        this.beginDrag(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (this.tracking) {
                    this.updateProgressFromTouch(event);
                    this.stopTracking();
                    this.setPressed(false);
                } else {
                    this.startTracking();
                    this.updateProgressFromTouch(event);
                    this.stopTracking();
                }
                this.invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (this.tracking) {
                    this.stopTracking();
                    this.setPressed(false);
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Thumb bounds are relative to the padding, because drawThumb translates by it, so the touch
     * point is shifted by the padding before the hit test.
     */
    private boolean isTouchOnThumb(MotionEvent event) {
        boolean result = false;
        if (this.thumb != null) {
            if (this.thumb.getBounds().contains((int) event.getX() - this.getPaddingLeft(),
                    (int) event.getY() - this.getPaddingTop())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * After tracking starts and progress jumps to the touch, the parent is asked not to intercept,
     * so scrolling containers cannot take over the drag.
     */
    private void beginDrag(MotionEvent event) {
        this.setPressed(true);
        if (this.thumb != null) {
            this.invalidate(this.thumb.getBounds());
        }
        this.startTracking();
        this.updateProgressFromTouch(event);
        this.disallowParentIntercept();
    }

    private void disallowParentIntercept() {
        if (this.getParent() != null) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Horizontal example: width 300, padding 10, thumbHalfSize 20, 240 available and range 0..100.
     * A touch at x 150 gives (150-10-20)/240 = 0.5, so progress is 50. A touch at x 15 gives a
     * negative scale that rounds to -6, which setProgressInternal clamps to 0. Points outside the
     * padding map straight to min or max.
     */
    private void updateProgressFromTouch(MotionEvent event) {
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        int width = this.getWidth();
        int height = this.getHeight();
        int available = this.getAvailableWidth();
        float scale;
        float progress = 0.0F;
        if (this.orientation == LinearLayout.HORIZONTAL) {
            progress = this.min;
            if (x < this.getPaddingLeft()) {
                scale = 0.0F;
            } else if (x > width - this.getPaddingRight()) {
                scale = 1.0F;
            } else {
                scale = (float) (x - this.getPaddingLeft() - this.thumbHalfSize) / (float) available;
            }
        } else {
            progress = this.min;
            if (y < this.getPaddingTop()) {
                scale = 0.0F;
            } else if (y > height - this.getPaddingBottom()) {
                scale = 1.0F;
            } else {
                scale = (float) (y - this.getPaddingTop() - this.thumbHalfSize) / (float) available;
            }
        }

        progress = progress + scale * (float) (this.getMax() - this.getMin());
        this.setProgressInternal(Math.round(progress), x, y, true);
    }

    /**
     * Applied later on the UI thread through the view's message queue, so getProgress right after
     * this call still returns the old value. Clamping and snapping happen when the posted runnable
     * runs.
     */
    public synchronized void setProgress(final int progress) {
        this.pendingProgress = progress;
        this.post(new Runnable() {
            public void run() {
                SeekBarView.this.setProgressInternal(progress, 0, 0, false);
            }
        });
    }

    /**
     * Returns false, without notifying, when the clamped value equals the current progress.
     * Otherwise it stores the value, snaps it, and notifies the listener.
     */
    synchronized boolean setProgressInternal(int progress, int x, int y, boolean fromUser) {
        this.fromUser = fromUser;
        if(progress < this.min) {
            progress = this.min;
        } else if(progress > this.max) {
            progress = this.max;
        }

        if(progress == this.progress) {
            return false;
        } else {
            this.progress = progress;
            // Snapping can change progress again. In that case listeners hear the snapped value
            // twice.
            this.applyRangeAdsorb();
            this.notifyProgressListener(this.progress, this.progressToPosition(this.progress));
            return true;
        }
    }

    private void notifyProgress(int progress) {
        this.notifyProgressListener(progress, this.progressToPosition(progress));
    }

    /**
     * Every notification also invalidates the view, so the track and thumb redraw with the new
     * progress.
     */
    private void notifyProgressListener(int progress, int position) {
        if(this.changeListener != null) {
            this.changeListener.onProgressChanged(this, progress, position);
        }

        this.invalidate();
    }

    /**
     * Gives the thumb centre's pixel coordinate along the axis, padding included; min and max map
     * directly to the track ends. Example: width 300, padding 10, thumbHalfSize 20, 240 available
     * and progress 50 of 0..100 give 0.5*240 + 20 + 10 = 150, and max gives 300 - 10 - 20 = 270.
     */
    private int progressToPosition(int progress) {
        if (this.orientation == LinearLayout.HORIZONTAL) {
            if (progress == getMin()) {
                return this.getPaddingLeft() + this.thumbHalfSize;
            } else if (progress == getMax()) {
                return this.getWidth() - this.getPaddingRight() - this.thumbHalfSize;
            }

            return (int) (1.0F * (progress - this.getMin()) / (this.getMax() - this.getMin())
                    * this.getAvailableWidth() + this.thumbHalfSize + this.getPaddingLeft());

        } else {
            if (progress == this.getMin()) {
                return this.getPaddingTop() + this.thumbHalfSize;
            } else if (progress == getMax()) {
                return getHeight() - this.getPaddingBottom() - this.thumbHalfSize;
            }
            return (int) (1.0F * (progress - this.getMin()) / (getMax() - this.getMin())
                    * this.getAvailableWidth() + this.thumbHalfSize + this.getPaddingTop());
        }

    }

    // Snaps the progress to a range's value when it falls inside that adsorb range.
    private void applyRangeAdsorb() {
        // Snapping is skipped whenever the effective flag is off.
        if (!this.isShowAdsorbEnable()) {
            return;
        }
        Range range = getRange();
        if (range != null) {
            this.progress = range.value;
            this.notifyProgress(this.progress);
        }
    }

    /**
     * Returns the first range, in insertion order, whose open interval holds the progress. For
     * Range(50, 45, 55), progress 46 to 54 snaps to 50, but 45 and 55 do not. Where ranges
     * overlap, the earlier one wins.
     */
    private Range getRange() {
        if (!this.isShowAdsorbEnable())
            return null;
        synchronized (this.ranges) {
            if (this.ranges == null || this.ranges.isEmpty()) {
                return null;
            }
            for (Range range : ranges) {
                if (this.progress > range.start && this.progress < range.end) {
                    return range;
                }
            }
            return null;
        }

    }

    private void setShowAdsorbEnable(boolean showAdsorbEnable) {
        this.showAdsorbEnable = showAdsorbEnable;
        // postInvalidate lets this be called off the UI thread and refreshes the colour and thumb
        // state.
        this.postInvalidate();
    }

    public boolean isShowAdsorbEnable() {
        return this.showAdsorbEnable;
    }

    /**
     * False whenever effective snapping is off, even if progress lies inside a range.
     */
    public boolean isInAdsorbRange() {
        return getRange() != null;
    }

    /**
     * The listener hears onStartTracking on every call, including taps that never drag.
     */
    void startTracking() {
        this.tracking = true;
        if(this.changeListener != null) {
            this.changeListener.onStartTracking(this);
        }
    }

    void stopTracking() {
        this.tracking = false;
        if(this.changeListener != null) {
            this.changeListener.onStopTracking(this);
        }
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Along the axis, the spec size is used but never less than the thumb. Across it, AT_MOST
        // shrinks to the larger of the thumb and the bar height, plus padding.
        int heightFromDrawable = this.thumb == null?0:this.thumb.getIntrinsicHeight();
        int widthFromDrawable = this.thumb == null?0:this.thumb.getIntrinsicWidth();
        int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
        int verticalPadding = this.getPaddingTop() + this.getPaddingBottom();
        int widthSize;
        int heightSize;
        int heightMode;
        if (this.orientation == LinearLayout.HORIZONTAL) {
            // Horizontal example: width spec 300, padding 20 in total and a thumb 40 wide give
            // max(40, 280) + 20 = 300. An AT_MOST height with a thumb 40 high and bar 12 gives 40
            // plus padding.
            widthSize = Math.max(widthFromDrawable, MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding);
            widthSize += (getPaddingLeft() + getPaddingRight());

            heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.max(heightFromDrawable, seekBarHeight) + verticalPadding;
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightSize = Math.max(Math.max(heightFromDrawable, MeasureSpec.getSize(heightMeasureSpec) - verticalPadding), seekBarHeight);
                heightSize += (getPaddingTop() + getPaddingBottom());
            } else if (heightMode == MeasureSpec.EXACTLY) {
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                heightSize = 0;
            }
        } else {
            heightSize = Math.max(heightFromDrawable, MeasureSpec.getSize(heightMeasureSpec) - verticalPadding);
            heightSize += verticalPadding;

            heightMode = MeasureSpec.getMode(widthMeasureSpec);
            if (heightMode == MeasureSpec.AT_MOST) {
                widthSize = Math.max(widthFromDrawable, seekBarHeight) + horizontalPadding;
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                widthSize = Math.max(Math.max(widthFromDrawable, MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding), seekBarHeight);
                widthSize += horizontalPadding;
            } else if (heightMode == MeasureSpec.EXACTLY) {
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
            } else {
                widthSize = 0;
            }
        }
        // resolveSizeAndState keeps the computed size within the spec's limit under AT_MOST and
        // uses the spec size under EXACTLY.
        this.setMeasuredDimension(resolveSizeAndState(widthSize, widthMeasureSpec, 0),
                resolveSizeAndState(heightSize, heightMeasureSpec, 0));
    }

    /**
     * The colour is chosen first because the progress track uses the paint as left by
     * updateProgressColor unless progress colouring is on. The progress track ends at the thumb's
     * leading edge, and the remaining track starts at its far edge.
     */
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.updateProgressColor();
        this.drawProgressTrack(canvas);
        this.drawThumb(canvas);
        this.drawUnprogressTrack(canvas);
    }

    /**
     * Inside an adsorb range, the view uses adsorbColor and thumb child 1; otherwise it uses
     * normalColor and child 0.
     */
    private void updateProgressColor() {
        if (this.getRange() != null) {
            this.setThumbState(true);
            this.paint.setColor(this.adsorbColor);
        } else {
            this.setThumbState(false);
            this.paint.setColor(this.normalColor);
        }

    }

    /**
     * Runs from the thumb's far edge to the end minus thumbHalfSize, centred across the axis, and
     * is drawn only while that segment has positive length.
     */
    private void drawUnprogressTrack(Canvas canvas) {
        if (this.hasProgressColor()) {
            this.paint.setColor(normalColor);
        }

        int sc1 = canvas.save();
        if (this.orientation == LinearLayout.HORIZONTAL) {
            if (this.getWidth() - this.getPaddingRight() - this.thumbHalfSize > this.getPaddingLeft()
                    + this.getShouldThumbLeft() + 2 * this.thumbHalfSize) {
                canvas.drawLine(this.getPaddingLeft() + this.getShouldThumbLeft() + 2 * this.thumbHalfSize, getHeight() / 2, this.getWidth()
                        - this.getPaddingRight() - this.thumbHalfSize, this.getHeight() / 2, this.paint);
            }
        } else {
            if (this.getHeight() - this.getPaddingBottom() - this.thumbHalfSize > this.getPaddingTop()
                    + this.getShouldThumbLeft() + 2 * this.thumbHalfSize) {
                canvas.drawLine(this.getWidth() / 2,
                        this.getPaddingTop() + this.getShouldThumbLeft() + 2 * this.thumbHalfSize,
                        this.getWidth() / 2, this.getHeight() - this.getPaddingBottom()
                                - this.thumbHalfSize, this.paint);
            }

        }
        canvas.restoreToCount(sc1);
    }

    /**
     * Runs from the start plus thumbHalfSize to the thumb's leading edge and is skipped until the
     * offset exceeds thumbHalfSize. Example: offset 60, padding 10 and half size 20 draw from 30
     * to 70.
     */
    private void drawProgressTrack(Canvas canvas) {
        if (this.hasProgressColor()) {
            this.paint.setColor(adsorbColor);
        }

        int sc1 = canvas.save();
        if (this.getShouldThumbLeft() > this.thumbHalfSize) {
            if (this.orientation == LinearLayout.HORIZONTAL) {
                canvas.drawLine(this.getPaddingLeft() + this.thumbHalfSize, this.getHeight() / 2,
                        this.getPaddingLeft() + this.getShouldThumbLeft(), this.getHeight() / 2, this.paint);
            } else {
                canvas.drawLine(this.getWidth() / 2, this.getPaddingTop() + this.thumbHalfSize,
                        this.getWidth() / 2, this.getPaddingTop() + this.getShouldThumbLeft(), this.paint);
            }
        }

        canvas.restoreToCount(sc1);
    }

    /**
     * For a StateListDrawable this returns the currently selected child; otherwise it returns the
     * thumb itself.
     */
    public Drawable getStateThumb() {
        return this.thumb != null && this.thumb instanceof StateListDrawable?((StateListDrawable)this.thumb).getCurrent():this.thumb;
    }

    /**
     * Picks the child by index, 1 when adsorbed and 0 otherwise, regardless of the drawable's
     * state specs.
     */
    public void setThumbState(boolean adsorb) {
        if(this.thumb != null && this.thumb instanceof StateListDrawable) {
            ((StateListDrawable)this.thumb).selectDrawable(adsorb?1:0);
        }

    }

    void drawThumb(Canvas canvas) {
        // Bounds are refreshed on every frame; the canvas is then translated by the padding,
        // because the bounds are relative to the padding.
        this.updateThumbBounds();
        if(this.getStateThumb() != null) {
            int saveCount = canvas.save();
            if(this.orientation == LinearLayout.HORIZONTAL) {
                canvas.translate((float)this.getPaddingLeft(), (float)this.getPaddingTop());
            } else {
                canvas.translate((float)this.getPaddingLeft(), (float)this.getPaddingTop());
            }

            this.getStateThumb().draw(canvas);
            canvas.restoreToCount(saveCount);
        }

    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.changeListener = onSeekBarChangeListener;
    }

    /**
     * Thumb centre in view pixels, measured from the top when the bar is vertical.
     */
    public int getCurrentLeftDistance() {
        return this.progressToPosition(this.progress);
    }

    public void setSaveAdsorbState(boolean saveAdsorbState) {
        this.saveAdsorbState = saveAdsorbState;
        // Passing false turns off effective snapping at once, until the next touch event restores
        // it.
        this.setShowAdsorbEnable(saveAdsorbState?this.adsorbEnable:false);
    }

    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When hidden with GONE, snapping is turned off unless saveAdsorbState is set; the next
        // touch restores it.
        if(visibility == View.GONE) {
            this.setShowAdsorbEnable(this.saveAdsorbState?this.adsorbEnable:false);
        }

    }

    /**
     * Progress strictly between start and end snaps to value. Note that the constructor takes
     * value first.
     */
    public static class Range {
        int start;
        int end;
        int value;

        public Range(int value, int start, int end) {
            this.value = value;
            this.start = start;
            this.end = end;
        }
    }

    public interface OnSeekBarChangeListener {
        /**
         * position is the thumb centre in pixels, as returned by progressToPosition.
         */
        void onProgressChanged(SeekBarView seekBarView, int progress, int position);

        void onStartTracking(SeekBarView seekBarView);

        void onStopTracking(SeekBarView seekBarView);
    }
}
