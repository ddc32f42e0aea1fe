package com.minovik.sdk.server;

/**
 * Where an eCPM entry sits: channel index, entry index within that channel.
 */
public class EcpmValue {
    private final int channelIndex;
    private final int entryIndex;
    private final double ecpm;

    public EcpmValue(int channelIndex, int entryIndex, double ecpm) {
        this.channelIndex = channelIndex;
        this.entryIndex = entryIndex;
        this.ecpm = ecpm;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public double getEcpm() {
        return ecpm;
    }
}
