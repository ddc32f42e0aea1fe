/*
 * A rising counterpart to the falling sprite: it starts on the bottom edge between 20% and 80% of
 * the width, climbs each frame while drifting left or right, and is pulled back down by a sway
 * term that grows every step. Once it leaves the canvas, it respawns at its starting height with a
 * fresh bitmap, angle and direction. Each draw moves it, turns it one degree in its drift
 * direction and draws its half-size bitmap.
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
 * Swaying sprite.
 */
class SwayingSprite {

    private final RandomHelper rand;
    private final Point position;
    private float speed;
    private float angle;
    private final Paint paint;
    private Context context;
    private Bitmap bitmap;
    private Matrix matrix;
    private int rotation = 0;
    private int originX;
    private int originY;
    private float swayPhase = 0;
    private boolean movingLeft;
    private float xJitter;

    // drawables the sprite's bitmap is picked from
    private static final int[] frameIds = new int[]{R.drawable.load_01, R.drawable.load_02, R.drawable.load_03,
            R.drawable.load_04, R.drawable.load_05, R.drawable.load_06,
            R.drawable.load_07, R.drawable.load_08, R.drawable.load_09,
            R.drawable.load_10, R.drawable.load_11, R.drawable.load_12,
            R.drawable.load_13, R.drawable.load_14, R.drawable.load_15,
            R.drawable.load_16, R.drawable.load_17, R.drawable.load_18,
            R.drawable.load_19, R.drawable.load_20, R.drawable.load_21,
            R.drawable.load_22, R.drawable.load_23};

    SwayingSprite(RandomHelper rand, Point position, float angle, float speed, Paint paint, Context context) {
        this.rand = rand;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.context = context;
        this.paint = paint;

        this.originX = position.x;
        // originY is the height respawn returns the sprite to.
        this.originY = position.y;

        loadBitmap();
    }

    /**
     * Create a new swaying sprite at a random x on the bottom edge.
     */
    public static SwayingSprite create(int boundsWidth, int boundsHeight, Paint paint, Context context) {
        RandomHelper rand = new RandomHelper();

        // startX = 0.2·w + 0.6·r with r in [0, w), so x lies in [0.2w, 0.8w); for w = 1000 and r =
        // 500 that is 200 + 300 = 500.
        int startX = (int) (0.2 * boundsWidth + (0.6 * rand.randomInt(boundsWidth)));
        // Starts on the bottom edge, one row past the last in-bounds row, so when the canvas
        // height matches, the first move lifts it inside.
        Point position = new Point(startX, boundsHeight);
        float angle = ((((float) Math.PI / 2) + (rand.randomFloat(25) / 25f) * 0.1f) - 0.05f);
        float speed = DensityUtil.dpToPx(context, rand.randomFloatInRange(2, 4))/2;
        return new SwayingSprite(rand, position, angle, speed, paint, context);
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
        this.bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

        this.xJitter = rand.randomFloatInRange(0, 10) / 10f;
        // movingLeft sets both the horizontal drift and the spin direction.
        this.movingLeft = rand.randomFloatInRange(0, 1) > 0.5;

        original.recycle();
    }

    /**
     * Respawn the sprite at its starting height.
     *
     * @param boundsWidth logical width to place the sprite in
     */
    private void respawn(int boundsWidth) {
        position.x = (int) (0.2 * boundsWidth + (0.6 * rand.randomInt(boundsWidth)));
        position.y = this.originY;

        // Reset the sway and pick a new bitmap
        this.swayPhase = 0;
        // loadBitmap also picks movingLeft again, so a respawned sprite may change direction.
        this.loadBitmap();
        angle = ((((float) Math.PI / 2) + (rand.randomFloat(25) / 25f) * 0.1f) - 0.05f);
    }

    /**
     * Move the sprite.  Respawn as needed.
     *
     * @param boundsWidth  logical bounds
     * @param boundsHeight logical bounds
     */
    private void move(int boundsWidth, int boundsHeight) {
        double x;
        // Climbs by 1.5·speed·sin(angle) per step, upward since screen y grows downward.
        double y = position.y - ((speed * Math.sin(angle)) * 1.5);
        if (movingLeft) {
            x = position.x - speed * 0.6;
        }
        else {
            x = position.x + speed * 0.6;
        }

        // The sway term 1.5·swayPhase² grows as the phase gains 0.02 per step, so the climb slows
        // and then reverses. With speed 4 and sin near 1, the 6 px climb is cancelled when
        // 1.5·phase² = 6, at phase 2, after 100 steps.
        y += this.swayPhase * 1.5 * this.swayPhase;
        this.swayPhase += 0.02f;
        // The angle wanders by up to ±0.0025 rad each step, as in the falling sprite.
        angle += (rand.randomFloatInRange(-25, 25) / 10000f);

        position.set((int) x, (int) y);
        if (!this.isInBounds(boundsWidth, boundsHeight)) {
            this.respawn(boundsWidth);
        }
    }

    /**
     * Whether or not the sprite is currently inside a given area.
     *
     * @param boundsWidth  logical bounds
     * @param boundsHeight logical bounds
     * @return true if the sprite is inside area, false otherwise
     */
    private boolean isInBounds(int boundsWidth, int boundsHeight) {
        // Both -1 edges count as inside; x may equal the width, but y must stay below the height.
        return position.x >= -1 && position.x <= boundsWidth && position.y >= -1 && position.y < boundsHeight;
    }

    /**
     * Draw a sprite.
     */
    public void draw(Canvas canvas) {

        // Load the bitmap if it is missing
        if (this.bitmap == null) {
            this.loadBitmap();
        }

        this.move(canvas.getWidth(), canvas.getHeight());

        // Rotate and position the sprite
        this.matrix.reset();
        // Leftward sprites turn counter-clockwise and rightward ones clockwise, one degree per
        // frame.
        if (movingLeft) {
            rotation--;
        }
        else {
            rotation++;
        }
        // The rotation is about the bitmap's top-left corner and is applied before the translation
        // to the sprite's position.
        this.matrix.postRotate(rotation);
        this.matrix.postTranslate(position.x, position.y);
        canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
    }
}
