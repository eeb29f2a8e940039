package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

/**
 * Values equal the ordinals 0 to 2. equalsStr takes the constant name, such as "best_discovery",
 * and throws NullPointerException on null.
 */
public enum TrackedObjectFaceType implements EnumLookup.IntIdentifiable {
    /**
     * Last face to be assigned.
     */
    LAST(0),
    /**
     * Last face to be assigned during Discover phase (in addition, plus-minus few frames).
     */
    LAST_DISCOVERY(1),
    /**
     * Best face from Discover phase (can be different from last one as the confidence may vary).
     */
    BEST_DISCOVERY(2);

    private final int cval;

    TrackedObjectFaceType(int cval) {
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
