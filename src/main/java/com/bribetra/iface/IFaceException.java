package com.bribetra.iface;

import com.bribetra.commons.EnumLookup;
import com.bribetra.iface.enums.IFaceExceptionCode;

/**
 * An error code of the face engine, with the engine's message for it.
 */
public class IFaceException extends RuntimeException {

    private final IFaceExceptionCode code;

    public IFaceException(IFaceExceptionCode code) {
        super(IFace.errorMessage(code.getNativeValue()));
        this.code = code;
    }

    public IFaceExceptionCode getCode() {
        return code;
    }

    /** Throws for every code but OK; a code the enum lacks becomes UNKNOWN. */
    public static void check(int code) throws IFaceException {
        if (code != IFaceExceptionCode.OK.getNativeValue()) {
            IFaceExceptionCode known = EnumLookup.fromId(IFaceExceptionCode.class, code, true);
            throw new IFaceException(known == null ? IFaceExceptionCode.UNKNOWN : known);
        }
    }
}
