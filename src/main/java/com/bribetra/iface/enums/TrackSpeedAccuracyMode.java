/*
 * Pairs each tracking speed and accuracy mode with its lowercase string, which toString returns
 * and equalsStr compares ignoring case.
 */
package com.bribetra.iface.enums;

public enum TrackSpeedAccuracyMode {
    /**
     * Slower, more accurate.
     */
    ACCURATE("accurate"),
    /**
     * Balanced speed and accuracy.
     */
    BALANCED("balanced"),
    /**
     * Faster, less accurate.
     */
    FAST("fast");

    private final String cval;

    TrackSpeedAccuracyMode(String cval) {
        this.cval = cval;
    }

    @Override
    public String toString() {
        return this.cval;
    }

    /**
     * A null argument throws NullPointerException because it is the receiver.
     */
    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.cval);
    }
}
