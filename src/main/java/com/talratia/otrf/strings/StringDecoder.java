package com.talratia.otrf.strings;

/**
 * Decodes the component's hidden strings. Their decoding is not part of this build: every value
 * stays hidden, and callers fall back to the value as it is stored.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    /** Returns null: the value cannot be decoded here. */
    public static String decode(String encoded) {
        return null;
    }
}
