/*
 * The causes that can be reported alongside a data quality status.
 */
package com.brameren.pcast;

/**
 * Why the data quality is what it is.
 */
public enum DataQualityReason {
    NONE,
    UPLOAD_LIMITED,
    DOWNLOAD_LIMITED,
    PUBLISHER_LIMITED,
    NETWORK_LIMITED
}
