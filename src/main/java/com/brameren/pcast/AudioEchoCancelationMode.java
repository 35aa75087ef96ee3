/*
 * The three echo-cancellation settings for captured audio.
 */
package com.brameren.pcast;

/**
 * Echo cancelation of captured audio.
 */
public enum AudioEchoCancelationMode {
    AUTOMATIC,
    ON,
    OFF
}
