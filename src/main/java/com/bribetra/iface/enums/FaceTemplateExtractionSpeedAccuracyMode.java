/*
 * Pairs each template extraction mode with its lowercase string; toString returns that string and
 * equalsStr compares against it ignoring case.
 */
package com.bribetra.iface.enums;

public enum FaceTemplateExtractionSpeedAccuracyMode {
    /**
     * Slow, accurate.
     */
    ACCURATE("accurate"),
    /**
     * Fast, less accurate.
     */
    FAST("fast"),
    /**
     * Slow, accurate with explicitly included server.
     */
    ACCURATE_SERVER("accurate_server");

    private final String str;

    FaceTemplateExtractionSpeedAccuracyMode(String str) {
        this.str = str;
    }

    @Override
    public String toString() {
        return this.str;
    }

    /**
     * Compares with the string, not the name; a null argument throws NullPointerException.
     */
    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.str);
    }
}
