/*
 * The device properties a DeviceConstraint can target; they are used as the keys in
 * UserMediaOptions.
 */
package com.brameren.pcast;

/**
 * What a DeviceConstraint constrains.
 */
public enum DeviceCapability {
    DEVICE_ID,
    FACING_MODE,
    FLASH_MODE,
    LOCATION,
    POLAR_PATTERN,
    AUDIO_ECHO_CANCELATION,
    WIDTH,
    HEIGHT,
    FRAME_RATE
}
