/*
 * A falling sprite for a canvas particle effect: create places it at a random point with a
 * near-downward angle and a density-scaled speed. Each draw call moves it one step using the
 * current canvas size, respawns it on the top row once it leaves the canvas, turns it one degree
 * and draws its half-size bitmap. Position, angle and rotation are mutated in place on every draw,
 * so the sprite's state is the animation.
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
import com.melnetor.util.DensityUtil;

/**
 * Falling sprite.
 */
class FloatingSprite {

    private final RandomHelper rand;   // helper for generating random numbers
    private final Point position;      // sprite's position
    private float angle;               // sprite's movement angle (radians)
    private final float speed;         // how fast sprite is moving
    private final Paint paint;         // paint used in canvas.drawBitmap()
    private Bitmap bitmap;             // bitmap used for sprite
    private int rotation = 0;          // current rotation angle (degrees)
    private Matrix matrix;             // matrix used for bitmap transformations
    private float xJitter;             // extra horizontal drift per move
    private boolean spinClockwise;     // whether to rotate cw/ccw
    private Context context;

    // drawables the sprite's bitmap is picked from
    private static final int[] frameIds = new int[]{R.drawable.load_01, R.drawable.load_02, R.drawable.load_03,
                                             R.drawable.load_04, R.drawable.load_05, R.drawable.load_06,
                                             R.drawable.load_07, R.drawable.load_08, R.drawable.load_09,
                                             R.drawable.load_10, R.drawable.load_11, R.drawable.load_12,
                                             R.drawable.load_13, R.drawable.load_14, R.drawable.load_15,
                                             R.drawable.load_16, R.drawable.load_17, R.drawable.load_18,
                                             R.drawable.load_19, R.drawable.load_20, R.drawable.load_21,
                                             R.drawable.load_22, R.drawable.load_23};

    /**
     * Create a new falling sprite.
     *
     * @param rand     random number helper
     * @param position location
     * @param angle    movement angle for sprite
     * @param speed    movement speed for sprite
     * @param paint    paint for bitmap
     */
    FloatingSprite(RandomHelper rand, Point position, float angle, float speed, Paint paint, Context context) {
        this.rand = rand;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.paint = paint;
        this.context = context;
        loadBitmap();
    }

    /**
     * Create a new falling sprite at a random position.
     *
     * @param bounds_width  logical width to place the sprite in
     * @param bounds_height logical height to place the sprite in
     * @param paint         paint for bitmap
     * @return new sprite
     */
    public static FloatingSprite create(int bounds_width, int bounds_height, Paint paint, Context context) {
        RandomHelper rand = new RandomHelper();
        int xPosition = rand.randomInt(bounds_width);
        int yPosition = rand.randomInt(bounds_height);
        Point position = new Point(xPosition, yPosition);
        // The angle is π/2, straight down since screen y grows downward, plus up to 0.1 rad minus
        // 0.05, so it lies in [π/2 − 0.05, π/2 + 0.05).
        float angle = ((((float) Math.PI / 2) + (rand.randomFloat(25) / 25f) * 0.1f) - 0.05f);
        // Speed is half the pixel size of a random 2 to 4 dp, and stays fixed for the sprite's
        // life.
        float speed = DensityUtil.dpToPx(context, rand.randomFloatInRange(2, 4))/2;
        return new FloatingSprite(rand, position, angle, speed, paint, context);
    }

    /**
     * Load a random bitmap for the sprite, scaled to half size.
     */
    private void loadBitmap() {
        // Truncates a float in [0, 23) to an index from 0 to 22 into frameIds.
        int i = (int) this.rand.randomFloatInRange(0, frameIds.length);
        Bitmap original = BitmapFactory.decodeResource(context.getResources(), frameIds[i]);

        matrix = new Matrix();
        float scale = 0.5f ;
        matrix.postScale(scale, scale);
        // The half-size copy replaces the decoded original, which is recycled right after to free
        // its memory.
        this.bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

        // xJitter, in [0, 1), is added to x on every move as a slight rightward drift.
        this.xJitter = rand.randomFloatInRange(0, 10) / 10f;
        // Roughly half of all sprites spin clockwise.
        this.spinClockwise = rand.randomFloatInRange(0, 1) > 0.5;

        original.recycle();
    }

    /**
     * Respawn the sprite at the top of the drawing area.
     *
     * @param bounds_width logical width to place the sprite in
     */
    private void respawn(int bounds_width) {
        position.x = rand.randomInt(bounds_width);
        // Row -1 still counts as in bounds, so the sprite re-enters at the top straight away.
        position.y = -1;
        angle = ((((float) Math.PI / 2) + (rand.randomFloat(25) / 25f) * 0.1f) - 0.05f);
    }

    /**
     * Move the sprite.  Respawn as needed.
     *
     * @param bounds_width  logical bounds
     * @param bounds_height logical bounds
     */
    private void move(int bounds_width, int bounds_height) {
        double x = (position.x) + (speed * Math.cos(angle)) + xJitter;
        // Vertical travel per step is doubled relative to horizontal.
        double y = position.y + ((speed * Math.sin(angle))*2);
        // The angle wanders by up to ±0.0025 rad each step, adding up as a random walk.
        angle += (rand.randomFloatInRange(-25, 25) / 10000f);

        // Coordinates are truncated to ints: with x 100, speed 4, angle π/2 and jitter 0.6, x
        // becomes 100 + 0 + 0.6 = 100.6 and is stored as 100.
        position.set((int) x, (int) y);
        if (!isInBounds(bounds_width, bounds_height)) {
            respawn(bounds_width);
        }
    }

    /**
     * Whether or not the sprite is currently inside a given area.
     *
     * @param bounds_width  logical bounds
     * @param bounds_height logical bounds
     * @return true if the sprite is inside area, false otherwise
     */
    private boolean isInBounds(int bounds_width, int bounds_height) {
        // Both -1 edges count as inside, matching the respawn row; x may equal the width, but y
        // must stay below the height.
        return position.x >= -1 && position.x <= bounds_width && position.y >= -1 && position.y < bounds_height;
    }

    /**
     * Draw a sprite.
     *
     * @param canvas canvas to draw onto
     */
    public void draw(Canvas canvas) {

        // Load the bitmap if it is missing
        if (this.bitmap == null) {
            // The constructor already calls loadBitmap, so this is only a fallback.
            this.loadBitmap();
        }

        // Moving before drawing means the first frame already shows the sprite one step from its
        // start.
        this.move(canvas.getWidth(), canvas.getHeight());

        // Spin the sprite
        if (spinClockwise) {
            rotation++;
        }else{
            rotation--;
        }

        // Position and draw the sprite
        this.matrix.reset();
        // The rotation is about the bitmap's top-left corner and is applied before the
        // translation, so the sprite turns around that corner at its position.
        this.matrix.postRotate(rotation);
        this.matrix.postTranslate(position.x, position.y);
        canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
    }
}
