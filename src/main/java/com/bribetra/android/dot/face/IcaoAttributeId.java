/*
 * ICAO image-quality attributes a caller can request, each mapped from one library attribute id.
 */
package com.bribetra.android.dot.face;

public enum IcaoAttributeId {
    SHARPNESS,
    BRIGHTNESS,
    CONTRAST,
    UNIQUE_INTENSITY_LEVELS,
    SHADOW,
    SPECULARITY,
    EYE_STATUS_RIGHT,
    EYE_STATUS_LEFT,
    MOUTH_STATUS,
    ROLL,
    YAW,
    PITCH
}
