/*
 * Pairs NOT_OK and OK with native integers 0 and 1; equalsInt matches the integer, equalsStr the
 * constant name.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

public enum FaceAttributeDependenciesStatus implements EnumLookup.IntIdentifiable {
    NOT_OK(0),
    OK(1);

    private final int cval;

    FaceAttributeDependenciesStatus(int cval) {
        this.cval = cval;
    }

    public int getNativeValue() {
        return this.cval;
    }

    @Override
    public boolean equalsInt(int cval) {
        return cval == this.cval;
    }

    /**
     * Matches the name, not the integer, so "ok" matches OK but "1" does not.
     */
    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.name());
    }
}
