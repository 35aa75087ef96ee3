/*
 * Null-check helper that returns its argument unchanged, so it can wrap an expression inline, and
 * throws PhenixRuntimeException instead of passing a null on.
 */
package com.brameren.system;

/**
 * Small helpers for the SDK's Java code.
 */
public final class Utilities {
    /**
     * Returns the given object, or throws when it is null.
     *
     * @param object the object to check
     * @param <T>    its type
     * @return the object
     */
    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new PhenixRuntimeException("Required object is null");
        }
        return object;
    }

    private Utilities() {
    }
}
