/*
 * Pairs each age and gender mode with its lowercase string, which toString returns and equalsStr
 * matches.
 */
package com.bribetra.iface.enums;

public enum AgeGenderSpeedAccuracyMode {
    /**
     * Slow, accurate.
     */
    ACCURATE("accurate"),
    /**
     * Fast, less accurate.
     */
    FAST("fast");

    private final String cval;

    AgeGenderSpeedAccuracyMode(String cval) {
        this.cval = cval;
    }

    @Override
    public String toString() {
        return this.cval;
    }

    /**
     * Ignores case, so "FAST" matches FAST; a null argument throws NullPointerException because it
     * is the receiver.
     */
    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.cval);
    }
}
