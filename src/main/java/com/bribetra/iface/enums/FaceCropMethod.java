package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

/**
 * Values 0 to 3 follow the order of the crop codes listed for Parameter.FACE_ATTRIBUTE_COND_CROP:
 * 0 token frontal, 1 full frontal, 2 full frontal extended, 3 raw not frontal.
 */
public enum FaceCropMethod implements EnumLookup.IntIdentifiable {
    /**
     * Tries to extend the eye line the same way the detection algorithm does it during the detection process. Not frontal face has simpler expanding.
     */
    TOKEN_FRONTAL(0),
    /**
     * Expand the rotated face rectangle equally. Not rotating.
     */
    FULL_FRONTAL(1),
    /**
     * Maximally rotated crop.
     */
    FULL_FRONTAL_EXTENDED(2),
    /**
     * Use the "raw" face rectangle as found by the detection algorithm.
     */
    TOKEN_NOT_FRONTAL(3);

    private final int cval;

    FaceCropMethod(int cval) {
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
