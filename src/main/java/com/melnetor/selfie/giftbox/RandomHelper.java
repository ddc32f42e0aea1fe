/*
 * Wraps one static Random shared by every instance; nextFloatInRange orders its bounds first, so
 * (4, 2) and (2, 4) both return a float in [2, 4).
 */
package com.melnetor.selfie.giftbox;

import java.util.Random;

class RandomHelper {
    private static final Random random = new Random();

    public float nextFloatUpTo(float limit) {
        return random.nextFloat() * limit;
    }

    public float nextFloatInRange(float min, float max) {
        float lower = Math.min(min, max);
        float upper = Math.max(min, max);
        float range = upper - lower;
        return nextFloatUpTo(range) + lower;
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
