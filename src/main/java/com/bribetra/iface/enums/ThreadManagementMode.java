package com.bribetra.iface.enums;

/**
 * toString gives strings such as "max_parallel", while valueOf needs the constant name
 * "MAX_PARALLEL". SINGLE is the only mode that forces one thread.
 */
public enum ThreadManagementMode {
    /**
     * Force single thread for all operation, minimal memory requirements.
     */
    SINGLE("single"),
    /**
     * Use maximal available threads.
     */
    MAX_PARALLEL("max_parallel"),
    /**
     * Use minimal memory, but don't force single thread.
     */
    MIN_MEMORY("min_memory");

    private final String str;

    ThreadManagementMode(String str) {
        this.str = str;
    }

    @Override
    public String toString() {
        return this.str;
    }

    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.str);
    }
}
