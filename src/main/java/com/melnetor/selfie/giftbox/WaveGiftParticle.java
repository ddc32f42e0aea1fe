/*
 * A sprite that rises from the bottom edge. create starts it at y = maxY within the middle 60
 * percent of the width. Each draw moves it sideways and up, turns it one degree toward its side
 * and paints its half-size bitmap. A phase term grows by 0.02 per step and pulls the sprite back
 * down, so it arcs. Once it leaves the area, resetPosition returns it to its start height with a
 * new x, heading and bitmap.
 */
package com.melnetor.selfie.giftbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.melnetor.common.R;
import com.melnetor.helper.DensityUtils;

class WaveGiftParticle {
    private static final int[] loadFrames = new int[]{
            R.drawable.load_01, R.drawable.load_02, R.drawable.load_03, R.drawable.load_04,
            R.drawable.load_05, R.drawable.load_06, R.drawable.load_07, R.drawable.load_08,
            R.drawable.load_09, R.drawable.load_10, R.drawable.load_11, R.drawable.load_12,
            R.drawable.load_13, R.drawable.load_14, R.drawable.load_15, R.drawable.load_16,
            R.drawable.load_17, R.drawable.load_18, R.drawable.load_19, R.drawable.load_20,
            R.drawable.load_21, R.drawable.load_22, R.drawable.load_23};
    private final RandomHelper random;
    private final Point position;
    private float angle;
    private float speed;
    private final Paint paint;
    private int startX;
    private int startY;
    private float phase = 0f;
    private Bitmap bitmap;
    private Matrix matrix;
    private float drift;
    private int rotation = 0;
    private boolean movesLeft;
    private Context context;

    WaveGiftParticle(RandomHelper random, Point position, float angle, float speed, Paint paint, Context context) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.context = context;
        this.paint = paint;
        this.startX = position.x;
        this.startY = position.y;
        loadBitmap();
    }

    public static WaveGiftParticle create(int maxX, int maxY, Paint paint, Context context) {
        RandomHelper random = new RandomHelper();
        // For maxX = 1000, x falls in [200, 800).
        int x = (int) (random.nextInt(maxX) * 0.6 + maxX * 0.2);
        int y = maxY;
        Point position = new Point(x, y);

        // roughly straight (pi / 2), varied by up to 0.1 rad
        float angle = random.nextFloatUpTo(25.0f) / 25.0f * 0.1f + 1.5707964f - 0.05f;

        float speedA = 2f;
        float speedB = 4f;
        float speed = DensityUtils.dipToPx(context, random.nextFloatInRange(speedA, speedB)) / 2;

        return new WaveGiftParticle(random, position, angle, speed, paint, context);
    }

    /**
     * Also chooses the side: movesLeft sets both the horizontal direction in move and the spin
     * direction in draw.
     */
    private void loadBitmap() {
        int resId = loadFrames[(int) random.nextFloatInRange(0f, loadFrames.length)];
        Bitmap pic = BitmapFactory.decodeResource(context.getResources(), resId);
        matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        bitmap = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), matrix, true);
        drift = random.nextFloatInRange(0, 10) / 10f;
        movesLeft =
                random.nextFloatInRange(0, 1) > 0.5;
        pic.recycle();
    }

    /**
     * Unlike GiftParticle, a reset reloads the bitmap, giving a fresh frame and a fresh side
     * choice.
     */
    private void resetPosition(int maxX) {
        position.x = (int) (random.nextInt(maxX) * 0.6 + maxX * 0.2);
        // startY is the creation height, so resets return to the bottom edge as measured when the
        // particle was made, not the current canvas height.
        position.y = startY;
        phase = 0f;
        loadBitmap();
        angle = random.nextFloatUpTo(25.0f) / 25.0f * 0.1f + 1.5707964f - 0.05f;
    }

    private void move(int maxX, int maxY) {
        double x = movesLeft ? position.x - (speed * 0.6d) : position.x + (speed * 0.6d);
        // sin(angle) stays near 1, so each step climbs about 1.5 times speed, for example 6.75 px
        // for speed 4.5.
        double y = position.y - speed * Math.sin(angle) * 1.5d;

        // the fall uses the phase from before this step
        float previousPhase = phase;
        phase = previousPhase + 0.02f;
        float angleVariation = 25.0f;
        angle += random.nextFloatInRange(-angleVariation, angleVariation) / 10000;
        // The fall term is added to the stored position on every step, so it accumulates. At phase
        // 1.0 it adds 1.5 px per step, and against a 6.75 px climb the sprite stops rising near
        // phase 2.1, about 106 steps in, and then sinks.
        position.set((int) x, (int) (y + previousPhase * 1.5 * previousPhase));

        if (!isInside(maxX, maxY)) {
            resetPosition(maxX);
        }
    }

    private boolean isInside(int maxX, int maxY) {
        int x = position.x;
        int y = position.y;
        int pictureRadius = 1;
        return (x >= -pictureRadius) && (x <= maxX)
                && (y >= -pictureRadius) && (y < maxY);
    }

    public void draw(Canvas canvas) {
        if (bitmap == null) {
            loadBitmap();
        }
        move(canvas.getWidth(), canvas.getHeight());

        matrix.reset();
        if (movesLeft)
            rotation -= 1;
        else
            rotation += 1;
        matrix.postRotate(rotation);
        matrix.postTranslate(position.x, position.y);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
