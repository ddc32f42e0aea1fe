/*
 * Pulses a group of star sprites one at a time, each growing through seven scale steps and
 * shrinking back, then scatters them to new spots and repeats. A Handler on the creating thread's
 * looper drives the cycle: message 1 grows, message 2 shrinks and moves to the next star, and
 * message 3 re-places the particles and restarts. The grow and shrink steps post an invalidate so
 * the host view calls draw. stop clears pending messages, and the running flag turns stray ones
 * into no-ops.
 */
package com.melnetor.selfie.star;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melnetor.selfie.SelfieSettings;

import java.util.Random;

import sweet.selfie.lite.R;

public class StarAnimation {
    int maxY = 0;
    int areaWidth = 0;
    int maxSpeed = 20;
    private StarParticle[] particles;
    public int count;    // 总的粒子数
    private Random random = new Random();
    int eggWidth = 0;
    int eggHeight = 0;
    Bitmap eggBitmap = null;

    private int frameIndex;
    private int cycleIndex;
    private boolean started = false;

    private boolean running = true;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!running)
                return;
            if (msg.what == 1) {
                // Each grow or shrink step waits 130 ms, so a full pass for one star takes 14
                // steps, about 1.8 s.
                if (frameIndex < particles[0].stepScales.length - 1) {
                    frameIndex++;
                    view.postInvalidate();
                    handler.sendEmptyMessageDelayed(1, 130);
                } else {
                    frameIndex = particles[0].stepScales.length - 1;
                    handler.sendEmptyMessageDelayed(2, 130);
                }
            } else if (msg.what == 2) {
                if (frameIndex > 0) {
                    view.postInvalidate();
                    frameIndex--;
                    handler.sendEmptyMessageDelayed(2, 130);
                } else {
                    frameIndex = 0;
                    // cycleIndex runs up to count, one past the last particle, so each round ends
                    // with a pass in which no star matches and all stay hidden.
                    if (cycleIndex == count) {
                        cycleIndex = 0;
                        handler.sendEmptyMessage(3);
                    } else {
                        cycleIndex++;
                        handler.sendEmptyMessageDelayed(1, 130);
                    }
                }
            } else if (msg.what == 3) {
                initParticles();
                start();
            }
        };
    };
    private View view;
    private boolean white = false;

    public StarAnimation(View view, int count, int maxY, int areaWidth, boolean white) {
        this.view = view;
        this.count = count;
        this.maxY = maxY;
        this.areaWidth = areaWidth;
        this.white = white;
        particles = new StarParticle[this.count];
        if (SelfieSettings.getInstance().context != null) {
            eggBitmap = BitmapFactory.decodeResource(SelfieSettings.getInstance().context.getResources(), white ? R.drawable.white_egg_star : R.drawable.yellow_egg_star);
            eggWidth = eggBitmap == null ? 0 : eggBitmap.getWidth();
            eggHeight = eggBitmap == null ? 0 : eggBitmap.getHeight();
        }
        initParticles();
    }

    public void start() {
        running = true;
        if (eggBitmap == null) {
            eggBitmap = BitmapFactory.decodeResource(SelfieSettings.getInstance().context.getResources(), white ? R.drawable.white_egg_star : R.drawable.yellow_egg_star);
            eggWidth = eggBitmap == null ? 0 : eggBitmap.getWidth();
            eggHeight = eggBitmap == null ? 0 : eggBitmap.getHeight();
            initParticles();
        }
        handler.sendEmptyMessage(1);

    }

    public void stop() {
        running = false;
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }

    public void recycle() {
        if (eggBitmap != null && !eggBitmap.isRecycled()) {
            eggBitmap.recycle();
            eggBitmap = null;
        }
    }

    public void initParticles() {
        // Stars are kept out of the horizontal band between minX and maxX, computed from
        // launchCount; a launchCount of 1080 gives minX 154 and maxX 674.
        int minX = (SelfieSettings.getInstance().launchCount - 386) / 2 - 193;
        int maxX = minX + 386 + 134;
        for (int i = 0; i < count; i++) {
            int x = (int) (areaWidth * random.nextFloat());
            int y = (int) (maxY * random.nextFloat());
            // Both coordinates are redrawn until x falls outside the band, so the band must leave
            // part of [0, areaWidth) free or this loop never ends.
            while (x > minX && x < maxX) {
                x = (int) (areaWidth * random.nextFloat());
                y = (int) (maxY * random.nextFloat());
            }
            particles[i] = new StarParticle(x, y, random.nextInt(maxSpeed));

            int w = 5 - i;
            if (i >= 3)
                w = 2;
            // The integer math runs first: the first three stars get 5/5, 4/5 and 3/5 of eggWidth
            // and later ones 2/5, so an eggWidth of 42 gives 42, 33, 25 and 16.
            particles[i].scale = w * eggWidth / 5 * 1.0f;
        }
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            if (particles[i].position.x >= areaWidth || particles[i].position.y >= maxY) {
                particles[i].position.y = 0;
                particles[i].position.x = random.nextInt(areaWidth);
            }
            int step = 0;
            // The flag flips inside the loop, so on the very first draw only particle 0 is shown
            // at full size and the rest get step 0.
            if (started) {
                if(cycleIndex == i){
                    step = frameIndex;
                }
            } else {
                // first start
                step = 6;
                started = true;
            }

            drawParticle(canvas, particles[i], step);
        }
    }

    private void drawParticle(Canvas canvas, StarParticle particle, int step) {

        if (eggBitmap != null) {
            Matrix m = new Matrix();
            // Dividing by eggWidth turns the stored size back into a ratio, so particle 0 at step
            // 6 is drawn at scale 1 and step 0 hides it.
            float s = particle.scale * particle.stepScales[step] * 1.0f / eggWidth * 1.0f;
            float x = particle.position.x;
            float y = particle.position.y;
            m.postTranslate(x, y);
            m.postScale(s, s, x + eggWidth / 2, y + eggHeight / 2);
            canvas.drawBitmap(eggBitmap, m, null);
        }
    }
}
