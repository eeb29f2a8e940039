package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

/**
 * Values equal the ordinals 0 to 4. Only TRACKED means currently found. SUSPEND and COVERED are
 * both suspended states, so a suspended check has to accept both 2 and 3.
 */
public enum TrackedObjectState implements EnumLookup.IntIdentifiable {
    /**
     * Not initialized yet.
     */
    CLEAN(0),
    /**
     * Just tracked object, currently found.
     */
    TRACKED(1),
    /**
     * Just suspend object, not any similar object was found.
     */
    SUSPEND(2),
    /**
     * Suspend object, the same object was found at the same place.
     */
    COVERED(3),
    /**
     * Tracked object lost.
     */
    LOST(4);

    private final int cval;

    TrackedObjectState(int cval) {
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
