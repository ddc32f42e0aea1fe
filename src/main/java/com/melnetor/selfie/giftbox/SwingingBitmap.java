/*
 * Animates one half-size sprite that rises from the bottom edge along an arc and falls back,
 * spinning as it goes. create starts it at y = height within the middle 60% of the width, and init
 * picks the frame and direction. Each draw runs update, which shifts x sideways at a constant rate
 * and moves y by an upward push against a growing downward pull. Once the sprite leaves the
 * canvas, update respawns it at the bottom with a fresh frame.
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

class SwingingBitmap {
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
    private int startX, startY;
    private float swingTime = 0.0f;
    private int rotation = 0;
    private boolean swingRight;

    SwingingBitmap(RandomHelper random, Point position, float angle, float speed, Paint paint, Context context) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.context = context;
        this.paint = paint;
        startX = position.x;
        startY = position.y;

        init();
    }

    public static SwingingBitmap create(int width, int height, Paint paint, Context context) {
        RandomHelper random = new RandomHelper();

        // A width of 1000 gives a start x between 200 and 799.
        int positionX = (int) (0.6 * random.randomInt(width) + 0.2 * width);
        int positionY = height;
        Point position = new Point(positionX, positionY);

        // about pi/2 with a small random tilt
        float angle = random.randomFloat(25.0f) / 25.0f * 0.1f + 1.5707964f - 0.05f;

        float speed = DensityUtil.dp2px(context, random.randomFloatBetween(2.0f, 4.0f)) / 2;

        return new SwingingBitmap(random, position, angle, speed, paint, context);
    }

    private void init() {
        int index = (int) random.randomFloatBetween(0, frameResIds.length);

        Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), frameResIds[index]);
        matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        bitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
        if (tmp != bitmap) {
            tmp.recycle();
        }

        wobble = random.randomFloatBetween(0.0f, 10.0f) / 10.0f;
        swingRight = random.randomFloatBetween(0.0f, 1.0f) > 0.5;
    }

    private void update(int screenWidth, int screenHeight) {
        double currentX;
        if (swingRight) {
            // When swingRight is set, x decreases and draw decrements the rotation; otherwise both
            // go the other way.
            currentX = position.x - (speed * 0.6);
        } else {
            currentX = position.x + speed * 0.6;
        }
        // The upward term is about 1.5 * speed per frame and the downward term is 1.5 * swingTime
        // squared; with speed 3 they balance when swingTime is near 1.73, about 87 frames in,
        // after which the sprite sinks back.
        double currentY = position.y - (speed * Math.sin(angle)) * 1.5 + swingTime * 1.5 * swingTime;
        swingTime += 0.02f;
        angle += random.randomFloatBetween(-25.0f, 25.0f) / 10000.0f;
        position.set((int) currentX, (int) currentY);

        if (!isOnScreen(screenWidth, screenHeight)) {
            respawn(screenWidth);
        }
    }

    private boolean isOnScreen(int screenWidth, int screenHeight) {
        int x = position.x;
        int y = position.y;
        // The sprite starts at y = height, which fails y < height; it stays only because update
        // moves it up before this check runs.
        return x >= -1 && x <= screenWidth && y >= -1 && y < screenHeight;
    }

    private void respawn(int screenWidth) {
        position.x = (int) (0.6 * random.randomInt(screenWidth) + 0.2 * screenWidth);
        // Respawn returns to the creation height and restarts the arc by zeroing swingTime; init
        // also redraws the frame and direction, allocating a new bitmap and matrix each time.
        position.y = startY;
        swingTime = 0f;
        init();
        angle = random.randomFloat(25.0f) / 25.0f * 0.1f + 1.5707964f - 0.05f;
    }

    public void draw(Canvas canvas) {
        update(canvas.getWidth(), canvas.getHeight());
        matrix.reset();
        if (swingRight) {
            rotation--;
        } else {
            rotation++;
        }
        matrix.postRotate(rotation);
        matrix.postTranslate(position.x, position.y);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
