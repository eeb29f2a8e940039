package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

/**
 * Values interleave two flags. The FINISHED states are 1 and 2, the INPROGRESS states are 3 and 4,
 * and the even values are the ENOUGH ones. A check for "enough" has to accept both FINISHED_ENOUGH
 * and INPROGRESS_ENOUGH.
 */
public enum LivenessState implements EnumLookup.IntIdentifiable {
    /**
     * Counter is uninitialized.
     */
    NOT_STARTED(0),
    /**
     * Counter is finished, but is not enough to determinate tracked object as liveness.
     */
    FINISHED_NOT_ENOUGH(1),
    /**
     * Counter is finished, is enough to determinate tracked object as liveness.
     */
    FINISHED_ENOUGH(2),
    /**
     * Counter is running, is not enough to determinate tracked object as liveness.
     */
    INPROGRESS_NOT_ENOUGH(3),
    /**
     * Counter is running, is enough to determinate tracked object as liveness.
     */
    INPROGRESS_ENOUGH(4);

    private final int cval;

    LivenessState(int cval) {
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
