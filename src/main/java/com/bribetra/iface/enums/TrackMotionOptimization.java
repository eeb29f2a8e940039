package com.bribetra.iface.enums;

/**
 * Each value string starts with "track.motion_optimization", the key of
 * Parameter.TRACK_MOTION_OPTIMIZATION. equalsStr needs the full dotted text, so "disabled" alone
 * matches nothing.
 */
public enum TrackMotionOptimization {
    /**
     * Just use last detection.
     */
    DISABLED("track.motion_optimization.disabled"),
    /**
     * Quickly adjust to moving objects.
     */
    HISTORY_SHORT("track.motion_optimization.history_short"),
    /**
     * Catch even large moves. Slower but more accurate.
     */
    HISTORY_LONG_ACCURATE("track.motion_optimization.history_long.accurate"),
    /**
     * Catch even large moves. Faster but less secure.
     */
    HISTORY_LONG_FAST("track.motion_optimization.history_long.fast");

    private final String cval;

    TrackMotionOptimization(String cval) {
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
