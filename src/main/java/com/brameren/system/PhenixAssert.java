/*
 * Release-build assertion helper: one static check that turns a false condition into a
 * PhenixRuntimeException carrying the caller's message.
 */
package com.brameren.system;

/**
 * Assertions that stay on in release builds.
 */
public final class PhenixAssert {
    /**
     * Throws a PhenixRuntimeException with the given message when the condition is false.
     *
     * @param condition what must hold
     * @param message   the error when it does not
     */
    public static void phenixAssert(boolean condition, String message) {
        if (!condition) {
            throw new PhenixRuntimeException(message);
        }
    }

    /**
     * Private constructor keeps the class static-only.
     */
    private PhenixAssert() {
    }
}
