/*
 * Pairs each matting mode with its string; toString returns that string and equalsStr matches it
 * ignoring case.
 */
package com.bribetra.iface.enums;

public enum SegmentationMatting {
    /**
     * OFF
     */
    OFF("matting_off"),
    /**
     * Global matting.
     */
    GLOBAL("matting_global");

    private final String str;

    SegmentationMatting(String str) {
        this.str = str;
    }

    @Override
    public String toString() {
        return this.str;
    }

    /**
     * Matches "matting_off", not "OFF".
     */
    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.str);
    }

}
