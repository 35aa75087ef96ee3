/*
 * The five states a player render device can report to its listener.
 */
package com.brameren.media;

/**
 * Playback states that a player render device reports to its listener.
 */
public enum RenderDevicePlaybackStatus {
    READY,

    PLAYING,

    PAUSED,

    ENDED,

    FAILED
}
