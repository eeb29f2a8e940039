/*
 * Gives the three range outcomes the native integers -1, 0 and 1, which equalsInt matches;
 * equalsStr matches the constant name ignoring case.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

public enum FaceAttributeRangeStatus implements EnumLookup.IntIdentifiable {
    /**
     * The negative value keeps the integers ordered TOO_LOW < IN_RANGE < TOO_HIGH.
     */
    TOO_LOW(-1),
    IN_RANGE(0),
    TOO_HIGH(1);

    private final int cval;

    FaceAttributeRangeStatus(int cval) {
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
