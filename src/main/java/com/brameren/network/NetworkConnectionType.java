/*
 * The connection types the SDK can report, from no connection through wired, Wi-Fi and cellular
 * generations.
 */
package com.brameren.network;

/**
 * Type of the device's current network connection.
 */
public enum NetworkConnectionType {
    UNKNOWN,
    NOT_CONNECTED,
    WIRED,
    WIFI,
    CELLULAR_2G,
    CELLULAR_3G,
    CELLULAR_4G,
    UNKNOWN_CELLULAR
}
