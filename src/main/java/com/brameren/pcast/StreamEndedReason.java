package com.brameren.pcast;

/**
 * StreamEndedReason indicates the reason a stream has ended.
 */
public enum StreamEndedReason
{
    /** Indicates the stream ended in the normal way. */
    ENDED,

    /** Indicates the stream ended abnormally. */
    FAILED,

    /** Indicates the stream ended due to censoring. */
    CENSORED,

    /** Indicates the stream ended due to a system maintenance. */
    MAINTENANCE,

    /** Indicates the stream ended due to capacity exceeded. */
    CAPACITY,

    /** Indicates the stream ended because app was in the background. */
    APP_BACKGROUND,

    /** Indicates the stream ended for a custom reason. */
    CUSTOM

}
