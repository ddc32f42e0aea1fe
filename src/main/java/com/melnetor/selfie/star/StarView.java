/*
 * Hosts five StarAnimation groups and draws them all in onDraw. setOffset must come before
 * initStars, which builds the groups from the current offsets, and initStars must come before any
 * other call, since stars starts null. startAnimation starts group 0 at once and the rest 1 to 2.5
 * s later through delayed handler messages. stopAnimation cancels pending starts and stops every
 * group, and release also recycles their bitmaps.
 */
package com.melnetor.selfie.star;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class StarView extends View {
    int offsetX = 0;
    int offsetY = 0;
    int starCount = 20;
    private StarAnimation[] stars = null;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                stars[1].start();
            } else if (msg.what == 5) {
                stars[2].start();
            } else if (msg.what == 6) {
                stars[3].start();
            } else if (msg.what == 7) {
                stars[4].start();
            }
        }
    };

    public StarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public StarView(Context context) {
        super(context);
    }

    public void initStars() {
        stars = new StarAnimation[5];
        // Groups hold 2, 3, 2, 3 and 3 particles, and groups 1 and 4 use the white star.
        int[] starCounts = {2, 3, 2, 3, 3};
        for (int i = 0; i < stars.length; i++) {
            boolean white = (i == 1 || i == 4);
            // offsetX is passed as the group's maxY and offsetY as its areaWidth.
            stars[i] = new StarAnimation(this, starCounts[i], offsetX, offsetY, white);
        }
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void startAnimation() {
        stars[0].start();
        // Messages 4 to 7 map to stars[1] to stars[4] in handleMessage.
        handler.sendEmptyMessageDelayed(4, 1000);
        handler.sendEmptyMessageDelayed(5, 1500);
        handler.sendEmptyMessageDelayed(6, 2000);
        handler.sendEmptyMessageDelayed(7, 2500);
        invalidate();
    }

    public void stopAnimation() {
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
        for (int i = 0; i < stars.length; i++) {
            stars[i].stop();
        }
    }

    public void release() {
        stopAnimation();

        for (int i = 0; i < stars.length; i++) {
            stars[i].recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < stars.length; i++) {
            stars[i].draw(canvas);
        }
    }
}
