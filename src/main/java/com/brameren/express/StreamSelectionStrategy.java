package com.brameren.express;

/**
 * Strategy for selecting the stream a viewer subscribes to
 */
public enum StreamSelectionStrategy {
    /** Subscribe to the most recently published stream. */
    MOST_RECENT,

    /** Subscribe to any of the available streams, switching to another one when a stream fails. */
    HIGH_AVAILABILITY
}
