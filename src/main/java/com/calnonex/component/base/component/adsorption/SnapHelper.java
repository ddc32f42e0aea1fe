/*
 * Adjusts each drag step so a moving point lands exactly on the parent's center when it comes
 * within 20 pixels, and toggles the matching guide line in a CenterLineView it adds to the parent.
 * attach must run first, because it sets the size used for the center and creates the line view.
 * After that, snapX and snapY take the current position and the proposed delta on each move, and
 * reset hides both lines. Each axis keeps its own snapped flag and accumulator, so after a snap,
 * further moves are swallowed for a while.
 */
package com.calnonex.component.base.component.adsorption;

import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Snaps movement to the center lines of a parent view and shows the
 * matching guide line while the position is near the center.
 */
public class SnapHelper {

    private ViewGroup parent;
    private CenterLineView lineView;

    public SnapHelper() {}

    private boolean snappedX;  // Flag to prevent jitter due to collision
    private float accumX;
    private boolean snappedY;  // Flag to prevent jitter due to collision
    private float accumY;
    private int viewWidth ;
    private int viewHeight ;
    private int mode = 0 ;

    /**
     * Puts the line view back into the parent if it has been detached since attach.
     */
    private void ensureAttached(){
        if(lineView != null && lineView.getParent() == null){
            parent.addView(lineView);
        }
    }

    // Returns the adjusted horizontal offset, snapping to the vertical center line
    public float snapX(float x, float cacheX){

        // While snapped, each delta is added to accumX and 0 is returned, so the point holds on
        // the line. For example, deltas of 8, 8 and 8 all return 0, and the fourth call falls
        // through because accumX has reached 24.
        if(snappedX && accumX > -20 && accumX < 20){
            accumX += cacheX;
            return 0 ;
        }else if(cacheX > 0 && cacheX < 0.5 ||
                cacheX > -0.5 && cacheX < 0 ){
            return 0 ;
        }
        float tempSumX = x + cacheX ;
        // Snaps only when moving toward the center from inside the 20-pixel band. With width 400
        // (center 200), x 175 and delta 10, the target is 185, so the delta becomes 10 + 15 = 25
        // and the point lands on 200.
        if(cacheX > 0 && tempSumX < viewWidth/2 && tempSumX > viewWidth/2 - 20){
            cacheX += viewWidth/2 - tempSumX ;
            snappedX = true ;
        }else if(cacheX < 0 && tempSumX > viewWidth/2 && tempSumX < viewWidth/2 + 20){
            cacheX += viewWidth/2 - tempSumX ;
            snappedX = true ;
        }else{
            snappedX = false ;
        }
        accumX = 0 ;

        ensureAttached();
        // The guide shows whenever the unadjusted target is within 20 of the center, including
        // while the point moves away without snapping.
        if(tempSumX > viewWidth/2 - 20 && tempSumX < viewWidth/2 + 20){
            lineView.bringToFront();
            lineView.setVerticalLineEnable(true);
            lineView.invalidate();
        }else{
            lineView.setVerticalLineEnable(false);
            lineView.invalidate();
        }
        return cacheX ;
    }

    // Returns the adjusted vertical offset, snapping to the horizontal center line
    public float snapY(float y, float cacheY) {
        if(snappedY && accumY > -20 && accumY < 20){
            accumY += cacheY;
            return 0 ;
        }else if(cacheY > 0 && cacheY < 0.5 ||
                cacheY > -0.5 && cacheY < 0 ){
            return 0 ;
        }
        float tempSumY = y + cacheY ;
        if(cacheY > 0 && tempSumY < viewHeight/2 && tempSumY > viewHeight/2 - 20){
            cacheY += viewHeight/2 - tempSumY ;
            snappedY = true ;
        }else if(cacheY < 0 && tempSumY > viewHeight/2 && tempSumY < viewHeight/2 + 20){
            cacheY += viewHeight/2 - tempSumY ;
            snappedY = true ;
        }else{
            snappedY = false ;
        }
        accumY = 0 ;
        ensureAttached();
        if(tempSumY > viewHeight/2 - 20 && tempSumY < viewHeight/2 + 20){
            lineView.bringToFront();
            lineView.setHorizontalLineEnable(true);
            lineView.invalidate();
        }else{
            lineView.setHorizontalLineEnable(false);
            lineView.invalidate();
        }
        return cacheY ;
    }

    public void reset(MotionEvent e) {
        lineView.setHorizontalLineEnable(false);
        lineView.setVerticalLineEnable(false);
        lineView.invalidate();
    }

    public void attach(ViewGroup parent) {
        // This form reads the parent's current size, which is 0 before layout and would put the
        // center at 0.
        attach(parent,   new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT),
                parent.getWidth(),
                parent.getHeight()
        );
    }

    public void attach(ViewGroup parent,
                       ViewGroup.LayoutParams vg,
                       int width, int height){
        viewWidth = width;
        viewHeight = height;
        this.parent = parent;
        // A new line view is created only when none exists or it belongs to another parent, so
        // calling attach again on the same parent just updates the size.
        if(lineView == null || lineView.getParent() != this.parent) {
            lineView = new CenterLineView(this.parent.getContext());
            this.parent.addView(lineView, vg);
        }
    }
}
