/*
 * A falling sprite. create places it at a random point in the canvas area with a heading near
 * straight down. Each draw call moves it one step, turns it one more degree and paints its
 * half-size bitmap. When a step leaves the area, the sprite re-enters at the top with a new x and
 * heading, keeping its bitmap, speed, drift and spin direction.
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

class GiftParticle {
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
    private final float speed;
    private final Paint paint;
    private Bitmap bitmap;
    private Matrix matrix;
    private float drift;
    private int rotation = 0;
    private boolean rotatesRight;
    private Context context;

    GiftParticle(RandomHelper random, Point position, float angle, float speed, Paint paint, Context context) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.paint = paint;
        this.context = context;
        loadBitmap();
    }

    public static GiftParticle create(int maxX, int maxY, Paint paint, Context context) {
        RandomHelper random = new RandomHelper();
        // maxX and maxY must be positive, since Random.nextInt rejects a zero or negative bound.
        int x = random.nextInt(maxX);
        int y = random.nextInt(maxY);
        Point position = new Point(x, y);

        // roughly straight down (pi / 2), varied by up to 0.1 rad
        float angle = random.nextFloatUpTo(25.0f) / 25.0f * 0.1f + 1.5707964f - 0.05f;

        // Speed is a random 2 to 4 dip value, converted by DensityUtils.dipToPx and then halved.
        float speedA = 2f;
        float speedB = 4f;
        float speed = DensityUtils.dipToPx(context, random.nextFloatInRange(speedA, speedB)) / 2;

        return new GiftParticle(random, position, angle, speed, paint, context);
    }

    private void loadBitmap() {
        // nextFloatInRange(0, 23) truncated to an int gives an index from 0 to 22.
        int resId = loadFrames[(int) random.nextFloatInRange(0f, loadFrames.length)];

        Bitmap pic = BitmapFactory.decodeResource(context.getResources(), resId);
        matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        bitmap = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), matrix, true);

        // drift lies in [0, 1) and is added to x on every move.
        drift = random.nextFloatInRange(0, 10) / 10f;

        rotatesRight =
                random.nextFloatInRange(0, 1) > 0.5;

        pic.recycle();
    }

    private void resetPosition(int maxX) {
        position.x = random.nextInt(maxX);
        position.y = -1;
        angle = random.nextFloatUpTo(25.0f) / 25.0f * 0.1f + 1.5707964f - 0.05f;
    }

    private void move(int maxX, int maxY) {
        // The int cast drops fractions on each step. With speed 4.5, angle 1.6 and drift 0.5, x
        // gains about 0.37 and stays put, while y gains 8.996, truncated to 8 px, because the
        // vertical step is doubled.
        double x = position.x + speed * Math.cos(angle) + drift;
        double y = position.y + speed * Math.sin(angle) * 2d;

        float angleVariation = 25.0f;
        // The heading wanders by up to 0.0025 rad per step.
        angle += random.nextFloatInRange(-angleVariation, angleVariation) / 10000;
        position.set((int) x, (int) y);

        if (!isInside(maxX, maxY)) {
            resetPosition(maxX);
        }
    }

    private boolean isInside(int maxX, int maxY) {
        int x = position.x;
        int y = position.y;
        // x may sit anywhere from -1 to maxX inclusive and y from -1 up to maxY exclusive, so the
        // reset point y = -1 still counts as inside.
        int pictureRadius = 1;
        return (x >= -pictureRadius) && (x <= maxX)
                && (y >= -pictureRadius) && (y < maxY);
    }

    public void draw(Canvas canvas) {
        if (bitmap == null) {
            loadBitmap();
        }
        move(canvas.getWidth(), canvas.getHeight());

        if (rotatesRight)
            rotation += 1;
        else
            rotation -= 1;
        // The rotation is applied about the bitmap's top-left corner before the bitmap is moved to
        // position.
        matrix.reset();
        matrix.postRotate(rotation);
        matrix.postTranslate(position.x, position.y);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
