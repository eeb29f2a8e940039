/*
 * Numbers the image save formats 0 to 3 in declaration order; getNativeValue and equalsInt use
 * that integer, and equalsStr uses the constant name ignoring case.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

public enum ImageSaveType implements EnumLookup.IntIdentifiable {
    /**
     * No compression.
     */
    BMP(0),
    /**
     * Enhanced compression.
     */
    JPG(1),
    PNG(2),
    /**
     * Default compression.
     */
    TIFF(3);

    private final int cval;

    ImageSaveType(int cval) {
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
     * Matches the name only, so "jpg" matches JPG but "jpeg" does not.
     */
    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.name());
    }
}
