/*
 * Numbers the face feature points with native integers, which getNativeValue returns and equalsInt
 * matches; equalsStr matches constant names ignoring case.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

/**
 * Predefined face feature points.
 */
public enum FaceFeatureId implements EnumLookup.IntIdentifiable {
    /**
     * Uses -1, below every other point's value.
     */
    UNKNOWN(-1),
    RIGHT_EYE_OUTER_CORNER(0),
    RIGHT_EYE_CENTRE(1),
    RIGHT_EYE_INNER_CORNER(2),
    LEFT_EYE_INNER_CORNER(3),
    LEFT_EYE_CENTRE(4),
    LEFT_EYE_OUTER_CORNER(5),
    /**
     * Values skip 6, 7, 9 and 10, so native value and ordinal differ: NOSE_TIP has ordinal 7 but
     * value 8.
     */
    NOSE_TIP(8),
    MOUTH_RIGHT_CORNER(11),
    MOUTH_CENTER(12),
    MOUTH_LEFT_CORNER(13),
    MOUTH_UPPER_EDGE(14),
    MOUTH_LOWER_EDGE(15),
    RIGHT_EYEBROW_OUTER_END(16),
    RIGHT_EYEBROW_INNER_END(17),
    LEFT_EYEBROW_INNER_END(18),
    LEFT_EYEBROW_OUTER_END(19),
    FACE_RIGHT_EDGE(20),
    FACE_CHIN_TIP(21),
    FACE_LEFT_EDGE(22);

    private final int cval;

    FaceFeatureId(int cval) {
        this.cval = cval;
    }

    public int getNativeValue() {
        return this.cval;
    }

    @Override
    public boolean equalsInt(int cval) {
        return cval == this.cval;
    }

    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.name());
    }
}
