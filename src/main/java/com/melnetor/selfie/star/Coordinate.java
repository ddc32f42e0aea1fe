/*
 * Mutable integer point; StarAnimation moves particles by writing x and y directly.
 */
package com.melnetor.selfie.star;

public class Coordinate {
    public int x;
    public int y;

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Coordinate: [" + x + "," + y + "]";
    }

}
