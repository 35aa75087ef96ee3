/*
 * The three flash settings a camera constraint can request.
 */
package com.brameren.pcast;

/**
 * Camera flash setting.
 */
public enum FlashMode {
    AUTOMATIC,
    ALWAYS_ON,
    ALWAYS_OFF
}
