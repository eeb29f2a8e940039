/*
 * Checked exception that wraps an IFaceException from template verification. It keeps that
 * exception as its cause and reduces its code to one of four Error kinds.
 */
package com.bribetra.android.dot.exception;

import com.bribetra.iface.IFaceException;

public class TemplateVerifierException extends Exception {

    private final Error error;

    public TemplateVerifierException(IFaceException cause) {
        super("Template verification failed.", cause);
        Error error;
        // cause must not be null, since its code is read here. Any code other than the three
        // verification codes becomes OTHER.
        switch (cause.getCode()) {
            case VERIFICATION_VERSION:
                error = Error.VERSION;
                break;
            case VERIFICATION_INCOMPATIBLE:
                error = Error.INCOMPATIBLE;
                break;
            case VERIFICATION_CORRUPTED:
                error = Error.CORRUPTED;
                break;
            default:
                error = Error.OTHER;
                break;
        }
        this.error = error;
    }

    public enum Error{
        VERSION, INCOMPATIBLE, CORRUPTED, OTHER
    }

    public Error getError() {
        return error;
    }
}
