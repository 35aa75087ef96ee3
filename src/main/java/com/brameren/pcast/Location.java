/*
 * The position of a device on the phone, plus UNDEFINED.
 */
package com.brameren.pcast;

/**
 * Where a device sits on the phone.
 */
public enum Location {
    UNDEFINED,
    UPPER,
    LOWER
}
