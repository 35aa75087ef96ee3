/*
 * The two kinds of media that a device or track carries.
 */
package com.brameren.pcast;

/**
 * Kind of media a device or track carries.
 */
public enum MediaType {
    AUDIO,
    VIDEO
}
