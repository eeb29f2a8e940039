package com.bribetra.iface.enums;

/**
 * Value strings begin with "track.tracking_mode.", the key of Parameter.TRACK_TRACKING_MODE, so
 * equalsStr needs the full text.
 */
public enum TrackTrackingMode {
    /**
     * Continuously tracking object.
     */
    OBJECT_TRACKING("track.tracking_mode.object_tracking"),
    /**
     * Tracking until the face reach all required dot positions.
     */
    LIVENESS_DOT("track.tracking_mode.liveness_dot");

    private final String cval;

    TrackTrackingMode(String cval) {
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
