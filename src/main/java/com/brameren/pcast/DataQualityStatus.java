/*
 * The data quality levels, from no data through audio only to all media.
 */
package com.brameren.pcast;

/**
 * Quality of the data a publisher sends or a renderer receives.
 */
public enum DataQualityStatus {
    NO_DATA,
    AUDIO_ONLY,
    ALL
}
