/*
 * Top card of a swipe-to-vote stack. It draws a base bitmap with scale, rotation and translation
 * over two BackPhotoItems: photoA sits directly behind it and photoB shows as a thin strip. A
 * MsgItem overlay follows the card's motion. measure must run after loadPhotos or setPhotos. It
 * fits the base bitmap into the padded view, lays photoA out at the card position and photoB
 * relative to photoA's origin, and sizes msgItem. onScroll, settle and nudge move position.x, and
 * each time updateRotation recomputes the tilt and passes it to msgItem. settle fires onLike or
 * onUnlike once when the card leaves the view. swapPhotos re-arms that, moves the photos down the
 * stack and starts loading the next one.
 */
package com.melnetor.beautycontest.voteview.items;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.melnetor.beautycontest.voteview.VoteView;
import com.melnetor.util.DensityUtil;

public class FrontPhotoItem{
    private final String logTag = "FrontPhotoItem";

    private Context context;
    private Handler handler;

    private BackPhotoItem photoA;
    private BackPhotoItem photoB;
	private Bitmap baseBitmap;
    private Matrix bitmapMatrix = new Matrix();
    private Matrix heartMatrix = new Matrix();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point position = new Point();
    private float rotation = 0;
    private int drawWidth;
    private int drawHeight;
    private int viewWidth;
    private int viewHeight;
    private int step = 0;
    private float scale = 1;
	private MsgItem msgItem;
	/**
	 * Gates the like/unlike callback so settle fires it at most once per card. Only swapPhotos
	 * sets it back to true.
	 */
	private boolean edgeNotified = true;

    private int state = 2;
    private final int stateOne = 1;
    private final int stateTwo = 2;
	
	private final int horizontalPadding;
	private final int verticalPadding;
	private final int swipeStep;
	
    private VoteView.VoteListener listener;
	
	public FrontPhotoItem(Context context, Handler handler){
        this.context = context;
        this.handler = handler;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        horizontalPadding = DensityUtil.dip2px(this.context, 16);
        verticalPadding = DensityUtil.dip2px(this.context, 29);
        swipeStep = DensityUtil.dip2px(this.context, 15);
        // Shares this item's handler, so the overlay can post to the same owner.
        msgItem = new MsgItem(this.context, this.handler);
    }
	
    public void loadPhotos(Uri uriBase, Uri uriA, Uri uriB){
        baseBitmap = BitmapFactory.decodeFile(uriBase.getPath());
        photoA = new BackPhotoItem(context, handler, uriA);
        photoB = new BackPhotoItem(context, handler, uriB);
    }

    /**
     * Uses the bitmap constructor of BackPhotoItem, which sets only the display bitmap and leaves
     * getSourceBitmap null.
     */
    public void setPhotos(Bitmap bitmapBase, Bitmap bitmapA){
        this.baseBitmap = bitmapBase;
        photoA = new BackPhotoItem(context, handler, bitmapA);
        photoB = new BackPhotoItem(context, handler, bitmapA);
    }

	public void measure(int measuredWidth, int measuredHeight) {
        Log.d(logTag, "onMeasure:" + measuredWidth + " " + measuredHeight);

        viewWidth = measuredWidth;
        viewHeight = measuredHeight;

        // Aspect fit. With a 1080x1920 view at density 3 the padded box is 984x1746, and a 600x800
        // base gives 984*800 = 787200, not more than 1746*600 = 1047600. The width stays 984 and
        // drawHeight becomes 984*800/600 = 1312.
        drawWidth = measuredWidth - 2 * horizontalPadding;
        drawHeight = measuredHeight - 2 * verticalPadding;
        if(drawWidth * baseBitmap.getHeight() > drawHeight * baseBitmap.getWidth()){
            drawWidth = drawHeight * baseBitmap.getWidth() / baseBitmap.getHeight();
        }
        else{
            drawHeight = drawWidth * baseBitmap.getHeight() / baseBitmap.getWidth();
        }
        // Continuing that example, position is x = (1080-984)/2 = 48 and y = (1920-1312)/2 + 87/2
        // = 347. This is centered, then pushed down by half the vertical padding.
        position.x = (measuredWidth - drawWidth)/2;
        position.y = (measuredHeight - drawHeight)/2 + verticalPadding / 2;
        rotation = 0;
        // step is one percent of the view width (10 px at 1080), the unit for the rotation bands
        // in updateRotation.
        step = viewWidth / 100;
        scale = (float)drawWidth / baseBitmap.getWidth(); 

        photoA.layout(measuredWidth, measuredHeight, position, Configuration.ORIENTATION_PORTRAIT);
        // photoB is placed from photoA's already computed draw origin, so photoA must be laid out
        // first.
        photoB.layout(measuredWidth, measuredHeight, photoA.getDrawOrigin(), Configuration.ORIENTATION_LANDSCAPE);

        msgItem.setSize(viewWidth, viewHeight, drawWidth, drawHeight);
    }

    public void draw(Canvas canvas){
        Log.d(logTag, "onDraw");
		
		if(null!=baseBitmap && !baseBitmap.isRecycled()){
		    // Paint order sets the stacking: photoB, then photoA, then the card shadow, the base
		    // bitmap and the overlay on top.
		    photoB.draw(canvas);
		    photoA.draw(canvas);
	
	        paint.setAlpha(178);
	        heartMatrix.reset();
	        // Stretches the shared shadow bitmap to the card width and 4dp tall. It is rotated
	        // with the card and placed 2dp above it at alpha 178.
	        heartMatrix.postScale( (float)drawWidth / VoteView.shadowBitmap.getWidth(), 
                    (float)DensityUtil.dip2px(this.context, 4) / VoteView.shadowBitmap.getHeight());
	        heartMatrix.postRotate(rotation, viewWidth/2, viewHeight/2);
	        heartMatrix.postTranslate(position.x, position.y - DensityUtil.dip2px(this.context, 2));
	        canvas.drawBitmap(VoteView.shadowBitmap, heartMatrix, paint);
	        paint.setAlpha(255);	
	
	        bitmapMatrix.reset();
	        // The order matters: scale to the fit size, rotate about the view center, then move to
	        // position. This matches how MsgItem builds its overlay matrix, so the two line up.
	        bitmapMatrix.postScale(scale, scale);
	        bitmapMatrix.postRotate(rotation, viewWidth / 2, viewHeight / 2);
	        bitmapMatrix.postTranslate(position.x, position.y);
            canvas.drawBitmap(baseBitmap, bitmapMatrix, paint);
            
            msgItem.draw(canvas);
		}
    }
    
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    }

    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector's distanceX is the previous minus the current x, so a finger moving
        // right gives a negative value and the card moves right.
        position.x = position.x - (int) distanceX;
        updateRotation();
    }

    public boolean isCentered(){
        // The expression equals twice the card's distance from center, so this accepts an offset
        // of under one pixel. With centered x 48: 96 + 984 - 1080 = 0.
        return Math.abs(position.x * 2 + drawWidth - viewWidth) < 2;
    }
    
    public boolean isOffScreen(){
        return position.x < -viewWidth || position.x > viewWidth;
    }
    
    public void settle(){
        // Worked example with viewWidth 1080 and centered x 48: any x from -168 to 264 snaps back
        // to center. Beyond that, each call moves the card another swipeStep outward, so repeated
        // calls carry it off screen.
        int positionCentered = (viewWidth - drawWidth) / 2;
    	
    	// swipe space
        if(position.x <= viewWidth/5 + positionCentered && position.x >= -viewWidth/5 + positionCentered){
            position.x = (viewWidth - drawWidth) / 2;
        }
        else if(position.x < -viewWidth/5 + positionCentered){
            position.x -= swipeStep;
        }
        else if(position.x > viewWidth/5 + positionCentered){
            position.x += swipeStep;
        }
        
    	// Past the left edge counts as unlike and past the right edge as like. edgeNotified then
    	// blocks repeats until swapPhotos.
    	if(position.x < -viewWidth && edgeNotified){
    		if(null!=listener) listener.onUnlike();
    		edgeNotified = false;
    	}
    	if(position.x > viewWidth && edgeNotified){
    		if(null!=listener) listener.onLike();
    		edgeNotified = false;
    	}
        updateRotation();
    }
    
    public void nudge(boolean isRight){
        if(isRight)
            position.x += swipeStep;
        else
            position.x -= swipeStep;
        updateRotation();
    }
    
    private void updateRotation(){
        // r is the offset from the centered x, and the bands are in multiples of step. The first
        // 20 steps give no tilt. From 20 to 40 steps the tilt ramps 0 to 10 degrees, from 40 to 60
        // it holds the last value, from 60 to 80 it ramps back down to 0, and beyond that it is 0.
        // With step 10, r = 300 gives (300-200)/20 = 5 degrees. Negative r mirrors this with
        // negative angles.
        int r = position.x - (viewWidth - drawWidth)/2;
        if(r > 0 ){
            if( r-20*step > 0 && r-20*step<=20*step){
                rotation = (float)(r-20*step) / (2*step);
            }
            else if( (r-20*step > 20*step) && r-20*step <= 40 * step){
                // keep the current rotation
            }
            else if( (r-20*step > 40*step) && r-20*step <= 60 * step){
                rotation = 10 - (float)(r-20*step - 40*step) / (2*step);
            }
            else{
                rotation = 0;
            }
        }
        else{
            if(r+20*step < 0 && r + 20*step >= -20*step){
                rotation = (float)(r+20*step) / (2*step);
            }
            else if( (r+20*step < -20*step) && r+20*step >= -40 * step){
                // keep the current rotation
            }
            else if( (r+20*step < -40*step) && r+20*step >= -60 * step){
                rotation = -10 - (float)(r+20*step + 40*step) / (2*step);
            }
            else{
                rotation = 0;
            }
        }
        Log.v(logTag, "Rotate" + rotation);
        // Passes the centered x as the edge that MsgItem uses to choose the like or unlike side.
        msgItem.update(position, rotation, (viewWidth-drawWidth)/2);
    }
    
	public void swapPhotos(Uri uriB, boolean isLike){
		    baseBitmap.recycle();
		    // Re-arms the edge callback for the next card.
		    edgeNotified = true;
        if(isLike){
            baseBitmap = photoA.getDisplayBitmap();
            if(null!=listener) listener.onLikeCommitted();
        }
        else{
            // Unlike path: photoA's display bitmap is recycled and its source bitmap becomes the
            // base.
            if(null != photoA.getSourceBitmap()){
                photoA.recycle();
                baseBitmap = photoA.getSourceBitmap();
            }
            else{
                baseBitmap = photoA.getDisplayBitmap();
            }
        }
        
        photoA.setBitmaps(photoB.getSourceBitmap(), photoB.getDisplayBitmap());
        // photoB keeps photoA's old pair of bitmaps until its background load replaces them and
        // message 100 is sent.
        photoB.loadBitmapsAsync(uriB);

		    // Re-measuring recenters the card, resets rotation to 0 and lays the back items out
		    // again for the new bitmap sizes.
		    measure(viewWidth, viewHeight);
	}
	
    public void setListener(VoteView.VoteListener l){
    	this.listener = l;
    }

    public void recyclePhotos(){
        photoA.releaseBitmap();
        photoB.releaseBitmap();
        if(null!= baseBitmap && !baseBitmap.isRecycled()){
        	baseBitmap.recycle();
        }
    }

    public boolean isReady(){
        // True only when photoB's async load is complete and state equals stateTwo.
        return photoB.isLoaded() && state == stateTwo;
    }

}
