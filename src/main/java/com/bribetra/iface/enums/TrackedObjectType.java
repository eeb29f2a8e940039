/*
 * Gives the two tracked object kinds native integers 0 and 1; getNativeValue and equalsInt use the
 * integer, and equalsStr uses the constant name ignoring case.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

public enum TrackedObjectType implements EnumLookup.IntIdentifiable {
    FACE(0),
    GENERAL_RECT(1);

    private final int cval;

    TrackedObjectType(int cval) {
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
