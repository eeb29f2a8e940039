package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

/**
 * Values equal the ordinals 0 to 2. Of the two masked types, only MASKED_ALPHA keeps an alpha
 * channel.
 */
public enum SegmentationImageType implements EnumLookup.IntIdentifiable {
    /**
     * grayscale mask.
     */
    MASK(0),
    /**
     * masked (matted) image. (without alpha channel).
     */
    MASKED(1),
    /**
     * masked (matted) image with alpha channel.
     */
    MASKED_ALPHA(2);

    private final int cval;

    SegmentationImageType(int cval) {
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
