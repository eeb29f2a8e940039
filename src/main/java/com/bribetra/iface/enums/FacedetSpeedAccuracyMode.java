package com.bribetra.iface.enums;

/**
 * toString yields strings such as "fast_e1", the values listed for
 * Parameter.FACEDET_SPEED_ACCURACY_MODE; valueOf needs the constant name instead.
 */
public enum FacedetSpeedAccuracyMode {
    /**
     * Slow, accurate.
     */
    ACCURATE("accurate"),
    /**
     * Fastest, medium accurate.
     */
    BALANCED("balanced"),
    /**
     * Faster, less accurate.
     */
    FAST("fast"),
    /**
     * Fastest and less acurate.
     */
    FAST_E1("fast_e1"),
    /**
     * Slow accurate with explicitly included server.
     */
    ACCURATE_SERVER("accurate_server");

    private final String cval;

    FacedetSpeedAccuracyMode(String cval) {
        this.cval = cval;
    }

    @Override
    public String toString() {
        return this.cval;
    }

    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.cval);
    }
}
