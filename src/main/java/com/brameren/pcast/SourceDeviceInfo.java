/*
 * An immutable record of one source device, as reported by device enumeration: its ID, name, media
 * type and facing mode.
 */
package com.brameren.pcast;

/**
 * What enumerateSourceDevices reports of one source device.
 */
public final class SourceDeviceInfo {
    /**
     * Device ID, to be used as the deviceId constraint of UserMediaOptions.
     */
    public final String id;

    /**
     * Human readable name of the device.
     */
    public final String name;

    /**
     * Media type the device captures.
     */
    public final MediaType mediaType;

    /**
     * Which way the device faces (cameras) or UNDEFINED.
     */
    public final FacingMode facingMode;

    /**
     * All four values are stored as given, with no null checks.
     */
    public SourceDeviceInfo(String id, String name, MediaType mediaType, FacingMode facingMode) {
        this.id = id;
        this.name = name;
        this.mediaType = mediaType;
        this.facingMode = facingMode;
    }
}
