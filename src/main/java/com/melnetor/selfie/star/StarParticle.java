/*
 * Holds one star's position, full size and pulse scale table.
 */
package com.melnetor.selfie.star;

public class StarParticle {
    Coordinate position;

    float scale;
    float[] stepScales = {0.0f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};

    int speed;

    public StarParticle(int x, int y, int speed) {
        position = new Coordinate(x, y);
        System.out.println("Speed:" + speed);

        this.speed = speed;
        // nextInt(20) can return 0, so speed ends up 1 to 19.
        if (this.speed == 0) {
            this.speed = 1;
        }
    }
}
