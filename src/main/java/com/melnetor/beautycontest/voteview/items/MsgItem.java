/*
 * Draws the vote overlay on the front card. A 1x1 bitmap scaled to the card size gives a solid
 * colored rectangle, and a heart image is drawn over it. Both use textPaint, whose alpha grows as
 * the card moves away from center. setSize must run before draw because it creates scaledHeart.
 * update then rebuilds both matrices on each move so the overlay follows the card.
 */
package com.melnetor.beautycontest.voteview.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;

import com.melnetor.beautycontest.voteview.VoteBitmaps;
import com.melnetor.common.R;
import com.melnetor.util.DensityUtil;

public class MsgItem{
    private final String logTag = "MsgItem";

    private Context context;
    private Handler handler;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix blankMatrix = new Matrix();
    private Matrix heartMatrix = new Matrix();
    private Bitmap blankBitmap;
    private Bitmap likeHeart;
    private Bitmap scaledHeart;
    private int scaleX;
    private int scaleY;
    
    private boolean liked;
    
    private int viewWidth;
    private int viewHeight;

	public MsgItem(Context context, Handler handler){
        this.context = context;
        this.handler = handler;
        // A single pixel that update refills with the side's color and blankMatrix scales to the
        // card's width and height.
        blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        shadePaint.setAntiAlias(true);
        shadePaint.setAlpha(0);
        
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dip2px(this.context, 26));
        // Starts fully transparent, so nothing shows until update raises the alpha.
        textPaint.setAlpha(0);
        
        likeHeart = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.vote_heart_like);
    }
    
	public void setSize(int measuredWidth, int measuredHeight, int bitmapWidth, int bitmapHeight){
        viewWidth = measuredWidth;
        viewHeight = measuredHeight;
        scaleX = bitmapWidth;
        scaleY = bitmapHeight;
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        // The unlike heart is built for the current card size, so it is rebuilt whenever measure
        // changes the size.
        scaledHeart = VoteBitmaps.createOverlayBitmap(context, scaleX, scaleY);
	}
	
	public void draw(Canvas canvas){
    	    canvas.drawBitmap(blankBitmap, blankMatrix, textPaint);
    	    if(liked){
    	    	canvas.drawBitmap(likeHeart, heartMatrix, textPaint);
            }
    	    else{
    	    	canvas.drawBitmap(scaledHeart, heartMatrix, textPaint);
            }
    }
    
    public void update(Point position, float rotation, int edge){
        heartMatrix.reset();

        // Opacity factor: the distance from center times 3 over viewWidth, capped at 1. With
        // viewWidth 1080, a move of 180 px gives 0.5, so alpha is 89 on the left side and 76 on
        // the right. The cap is reached at a third of the view width.
        float s = (float) Math.abs(position.x - edge) *3/viewWidth;
        if(s>1) s=1;
        shadePaint.setAlpha((int)(s * 178.5));

        heartMatrix.postRotate(rotation, viewWidth/2, viewHeight/2);
        // Left of center is unlike: grey fill and the scaled heart at the card origin. Right of
        // center is like: red fill and the fixed heart offset by 19dp and 20dp.
        if(position.x < edge){
            liked = false;
            textPaint.setAlpha((int)(s * 178.5));
            blankBitmap.eraseColor(Color.parseColor("#9e9e9e"));
            heartMatrix.postTranslate(position.x, position.y);
        }
        else{
            liked = true;
            textPaint.setAlpha((int)(s * 153.0));
            blankBitmap.eraseColor(Color.parseColor("#ff3c5e"));
            heartMatrix.postTranslate(position.x + DensityUtil.dip2px(context, 19.0f), position.y + DensityUtil.dip2px(context, 20.0f));
        }
        blankMatrix.reset();
        // Scaling by the card size turns the single pixel into a card-sized rectangle. It is then
        // rotated about the view center and moved to position, the same steps FrontPhotoItem
        // applies to the base bitmap.
        blankMatrix.postScale(scaleX, scaleY);
        
        blankMatrix.postRotate(rotation, viewWidth/2, viewHeight/2);
        blankMatrix.postTranslate(position.x, position.y);
        
    }
    
}
