package com.bribetra.android.dot.exception;

/**
 * Wraps another runtime exception as its cause.
 */
public class WrappedRuntimeException extends RuntimeException {

    /**
     * Throwable(cause) sets the message to cause.toString().
     */
    public WrappedRuntimeException(RuntimeException cause) {
        super(cause);
    }
}
