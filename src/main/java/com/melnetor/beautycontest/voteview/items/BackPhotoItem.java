/*
 * Draws one card stacked behind the front photo. It holds a source and a display bitmap and, in
 * layout, computes a destination rect plus a crop of the display bitmap with the same aspect
 * ratio. draw paints a translucent shadow strip just above that rect, then the cropped bitmap.
 * loadBitmapsAsync replaces the bitmaps on VoteView.executor and sends message 100 to the handler
 * when done. Until then draw paints nothing. layout reads the display bitmap's size, so a bitmap
 * must be set before it runs.
 */
package com.melnetor.beautycontest.voteview.items;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.melnetor.beautycontest.voteview.VoteBitmaps;
import com.melnetor.beautycontest.voteview.VoteView;
import com.melnetor.util.DensityUtil;

public class BackPhotoItem{
    private final String logTag = "BackPhotoItem";

    private Context context;
    private Handler handler;
    
    private Bitmap sourceBitmap;
    private Bitmap displayBitmap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int margin;
    private int photoWidth;
    private int photoHeight;
	private Point topLeft = new Point();
	private Point drawOrigin = new Point();
	
    /**
     * Starts at stateReady, so an item built by either constructor draws at once. loadBitmapsAsync
     * drops it to stateLoaded until the background load finishes.
     */
    private int loadState = 2;
    private final int stateLoaded = 1;
    private final int stateReady = 2;
    
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    public BackPhotoItem(Context context, Handler handler, Uri uri){
        this.context = context;
        this.handler = handler;
        paint.setAntiAlias(true);
        margin = DensityUtil.dip2px(this.context, 10);
        sourceBitmap = VoteBitmaps.loadSourceBitmap(uri);
        displayBitmap = VoteBitmaps.loadDisplayBitmap(context, uri);
    }
    public BackPhotoItem(Context context, Handler handler, Bitmap bitmap){
        this.context = context;
        this.handler = handler;
        paint.setAntiAlias(true);
        margin = DensityUtil.dip2px(this.context, 10);
        displayBitmap = bitmap;
    }
    
    public void draw(Canvas canvas){
        Log.d(logTag, "onDraw");
        
        if(loadState==stateReady){
            Rect itemRect;
	        if(orientation==Configuration.ORIENTATION_PORTRAIT){
	            // The shadow is a strip 1.5dp tall just above drawOrigin and as wide as the photo.
	            // Portrait uses alpha 127 and landscape alpha 76. Any other orientation value gets
	            // no shadow.
	            paint.setAlpha(127);
	            itemRect = new Rect(drawOrigin.x, drawOrigin.y-DensityUtil.dip2px(context, 1.5f), drawOrigin.x + photoWidth, drawOrigin.y);
	            canvas.drawBitmap(VoteView.shadowBitmap, null, itemRect, paint);
	            paint.setAlpha(255);
	        }
	        else if(orientation==Configuration.ORIENTATION_LANDSCAPE){
	            paint.setAlpha(76);
	            itemRect = new Rect(drawOrigin.x, drawOrigin.y-DensityUtil.dip2px(context, 1.5f), drawOrigin.x + photoWidth, drawOrigin.y);
	            canvas.drawBitmap(VoteView.shadowBitmap, null, itemRect, paint);
	            paint.setAlpha(255);
	        }

            if(null!=displayBitmap && !displayBitmap.isRecycled()){
            	canvas.drawBitmap(displayBitmap, srcRect, dstRect, paint);
            }
        }
    }
    
    public void layout(int measuredWidth, int measuredHeight, Point offset, int orientationBase){
        this.orientation = orientationBase;
        // Worked example: measuredWidth 1080, offset.x 100, margin 30 (10dp at density 3) gives
        // photoWidth 1080 - 200 - 60 = 820. Height is scaled by photoWidth over the width between
        // the offsets. The term orientationBase * 2 * offset.y removes 2 * offset.y for PORTRAIT
        // (1) and 4 * offset.y for LANDSCAPE (2).
        photoWidth = measuredWidth - offset.x * 2 - margin * 2;
        photoHeight = (measuredHeight - orientationBase * 2 * offset.y) * photoWidth / (measuredWidth - offset.x * 2);

        topLeft.x = offset.x;
        topLeft.y = offset.y;
        // The photo is inset by margin on the left and raised by margin above the given offset, so
        // it peeks out above whatever is drawn at offset.
        drawOrigin.x = topLeft.x + margin;
        drawOrigin.y = topLeft.y - margin;
        
        if(orientationBase == Configuration.ORIENTATION_LANDSCAPE){
            // In landscape the height is replaced by the gap left above topLeft. With margin 30
            // this is 30 - 30/3 = 20 px, a thin strip peeking above the card in front.
            drawOrigin.y += margin/3;
            photoHeight = topLeft.y - drawOrigin.y;
        }

        dstRect.left = drawOrigin.x;
        dstRect.top = drawOrigin.y;
        dstRect.right = drawOrigin.x + photoWidth;
        dstRect.bottom = drawOrigin.y + photoHeight;

        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = displayBitmap.getWidth();
        // Keeps the full bitmap width and takes a height with the same aspect as dstRect,
        // multiplying before dividing to keep integer precision. For example, width 600,
        // photoHeight 20 and photoWidth 820 give bottom = 600 * 20 / 820 = 14.
        srcRect.bottom = displayBitmap.getWidth() * photoHeight / photoWidth;

        // When the bitmap is too short for that crop, the whole height is used. dstRect is then
        // shortened so the image keeps its own aspect instead of stretching.
        if(srcRect.bottom > displayBitmap.getHeight()){
            srcRect.bottom = displayBitmap.getHeight();
            dstRect.bottom = drawOrigin.y + photoWidth * displayBitmap.getHeight() / displayBitmap.getWidth();
        }
    }
    
	public void setBitmaps(Bitmap source, Bitmap display){
        sourceBitmap = source;
        displayBitmap = display;
	}
	
	public void recycle(){
		// Recycles whenever the reference is non-null, without the isRecycled check that
		// releaseBitmap does.
		if(null!=displayBitmap)
            displayBitmap.recycle();
	}
    
	public void loadBitmapsAsync(final Uri uri){
		// Set on the caller's thread before the job is queued, so draw and isLoaded treat the item
		// as not ready until both bitmaps have been replaced.
		loadState = stateLoaded;
		VoteView.executor.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    sourceBitmap = VoteBitmaps.loadSourceBitmap(uri);
                    displayBitmap = VoteBitmaps.loadDisplayBitmap(context, uri);

                    loadState = stateReady;
                    // Message 100 is sent only after both loads succeed. If a load throws,
                    // loadState stays stateLoaded and no message is sent.
                    handler.sendEmptyMessage(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}
	
    public Bitmap getSourceBitmap(){
		return sourceBitmap;
	}

	public Bitmap getDisplayBitmap() {
        return displayBitmap; 
	}
	
    public Point getDrawOrigin(){
		return drawOrigin;
	}

    public void releaseBitmap(){
        if(null!=displayBitmap && !displayBitmap.isRecycled()){
            displayBitmap.recycle();
        }
    }

    public boolean isLoaded(){
		return loadState == stateReady;
	}
	
}
