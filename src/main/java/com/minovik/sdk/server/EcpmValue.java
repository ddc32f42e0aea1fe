package com.minovik.sdk.server;

/**
 * Where an eCPM entry sits: channel index x, entry index y within that channel.
 */
public class EcpmValue {
    private final int x;
    private final int y;
    private final double ecpm;

    public EcpmValue(int x, int y, double ecpm) {
        this.x = x;
        this.y = y;
        this.ecpm = ecpm;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public double getEcpm() {
        return ecpm;
    }
}
