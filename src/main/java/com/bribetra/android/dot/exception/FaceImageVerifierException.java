/*
 * Checked exception for a face-image verification failure. It holds an Error kind, an optional
 * position and, for the TEMPLATE kind, the underlying TemplateVerifierException. No message or
 * cause is passed to Exception, so the details are read only through the getters.
 */
package com.bribetra.android.dot.exception;

public class FaceImageVerifierException extends Exception{

    private final Error  error;
    private final Integer position;
    private final TemplateVerifierException templateVerifierException;

    public enum Error {
        REFERENCE_FACE_NOT_DETECTED, PROBE_FACE_NOT_DETECTED, TEMPLATE
    }

    public FaceImageVerifierException(Error error) {
        this.error = error;
        this.templateVerifierException = null;
        this.position = null;
    }

    /**
     * Sets the kind to TEMPLATE, so callers look to getTemplateVerifierException for the reason.
     */
    public FaceImageVerifierException(TemplateVerifierException templateVerifierException) {
        this.error = Error.TEMPLATE;
        this.templateVerifierException = templateVerifierException;
        this.position = null;
    }

    /**
     * Copies the kind and template exception from an existing exception and adds a position.
     * exception must not be null, and any position it already carried is replaced.
     */
    public FaceImageVerifierException(FaceImageVerifierException exception, Integer position) {
        this.error = exception.getError();
        this.templateVerifierException = exception.getTemplateVerifierException();
        this.position = position;
    }

    public Error getError() {
        return error;
    }

    public Integer getPosition() {
        return position;
    }

    public TemplateVerifierException getTemplateVerifierException() {
        return templateVerifierException;
    }
}
