/*
 * Numbers four logger severity levels from 0 to 3, rising from INFO to FATAL; getNativeValue and
 * equalsInt use that integer, and equalsStr uses the name ignoring case.
 */
package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

public enum LoggerSeverityLevel implements EnumLookup.IntIdentifiable {
    INFO(0),
    WARNING(1),
    ERROR(2),
    FATAL(3);

    private final int cval;

    LoggerSeverityLevel(int cval) {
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
