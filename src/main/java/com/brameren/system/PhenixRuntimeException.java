package com.brameren.system;

import com.brameren.environment.Logger;

/**
 * Exception class for unrecoverable errors detected by the Java runtime code.
 *
 */

public class PhenixRuntimeException extends RuntimeException {

    /**
     * TAG for logging
     */
    private static final String TAG = PhenixRuntimeException.class.getSimpleName();

    /**
     * Java serializable object
     * This exception can be serialized if necessary
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construct a new PhenixRuntimeException instance with the message given.
     * Log the error message before propagating the exception
     */
    public PhenixRuntimeException (final String message) {
        super(message);
        // Logged at construction, so an instance is logged even if it is never thrown.
        Logger.error(TAG, message);
    }

    /**
     * Keeps the cause for callers, but only the message reaches the log.
     */
    public PhenixRuntimeException (final String message, final Throwable cause) {
        super(message, cause);
        Logger.error(TAG, message);
    }
}
