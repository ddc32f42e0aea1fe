/*
 * Animates one half-size sprite that drifts down the canvas while spinning. create picks a random
 * start point, a heading near straight down and a fixed speed, and init then picks the frame,
 * sideways wobble and spin direction. Each draw moves the sprite one step through update, which
 * respawns it at the top once it leaves the canvas. draw then turns it one more degree and places
 * it with the reused matrix.
 */
package com.melnetor.selfie.giftbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.melnetor.util.DensityUtil;

import sweet.selfie.lite.R;

class FloatingBitmap {
    private static final int[] frameResIds = {R.drawable.load_01, R.drawable.load_02, R.drawable.load_03, R.drawable.load_04,
            R.drawable.load_05, R.drawable.load_06, R.drawable.load_07, R.drawable.load_08, R.drawable.load_09,
            R.drawable.load_10, R.drawable.load_11, R.drawable.load_12, R.drawable.load_13, R.drawable.load_14,
            R.drawable.load_15, R.drawable.load_16, R.drawable.load_17, R.drawable.load_18, R.drawable.load_19,
            R.drawable.load_20, R.drawable.load_21, R.drawable.load_22, R.drawable.load_23};
    private final RandomHelper random;
    private final Point position;
    private float angle;
    private final float speed;
    private float wobble;
    private final Paint paint;
    private Bitmap bitmap;
    private Context context;
    private Matrix matrix;
    private int rotation = 0;
    private boolean clockwise;

    FloatingBitmap(RandomHelper random, Point position, float angle, float speed, Paint paint, Context context) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.paint = paint;
        this.context = context;

        init();
    }

    public static FloatingBitmap create(int width, int height, Paint paint, Context context) {
        RandomHelper random = new RandomHelper();

        int positionX = random.randomInt(width);
        int positionY = random.randomInt(height);
        Point position = new Point(positionX, positionY);

        // about pi/2 with a small random tilt
        float angle = random.randomFloat(25.0f) / 25.0f * 0.1f + 1.5707964f - 0.05f;

        float speed = DensityUtil.dp2px(context, random.randomFloatBetween(2.0f, 4.0f)) / 2;

        return new FloatingBitmap(random, position, angle, speed, paint, context);
    }

    private void init() {
        // nextFloat stays below 1, so the cast yields 0 to 22 and always indexes the 23-entry
        // table.
        int index = (int) random.randomFloatBetween(0, frameResIds.length);

        Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), frameResIds[index]);
        matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        bitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);

        // wobble lies in [0, 1) and is added to x on every step, a steady sideways push on top of
        // the heading.
        wobble = random.randomFloatBetween(0.0f, 10.0f) / 10.0f;
        clockwise = random.randomFloatBetween(0f, 1f) > 0.5;
    }

    private void update(int screenWidth, int screenHeight) {
        double currentX = position.x + (speed * Math.cos(angle)) + wobble;
        // With the heading near pi/2, sin is about 1, so y grows by roughly twice the speed each
        // frame; a speed of 3 moves the sprite about 6 px down per draw.
        double currentY = position.y + (speed * Math.sin(angle)) * 2;

        // Each frame nudges the heading by at most 0.0025 rad, and the drift builds up until
        // respawn resets it.
        angle += random.randomFloatBetween(-25.0f, 25.0f) / 10000.0f;

        position.set((int) currentX, (int) currentY);

        if (!isOnScreen(screenWidth, screenHeight)) {
            respawn(screenWidth);
        }
    }

    private boolean isOnScreen(int screenWidth, int screenHeight) {
        int x = position.x;
        int y = position.y;

        // x may equal screenWidth but y must stay below screenHeight; -1 counts as on screen, so a
        // sprite respawned at y = -1 is not respawned again at once.
        return x >= -1 && x <= screenWidth && y >= -1 && y < screenHeight;
    }

    private void respawn(int screenWidth) {
        position.x = random.randomInt(screenWidth);
        position.y = -1;

        angle = random.randomFloat(25.0f) / 25.0f * 0.1f + 1.5707964f - 0.05f;
    }

    public void draw(Canvas canvas) {
        update(canvas.getWidth(), canvas.getHeight());
        if (clockwise) {
            rotation++;
        } else {
            rotation--;
        }
        matrix.reset();
        matrix.postRotate(rotation);
        matrix.postTranslate(position.x, position.y);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
