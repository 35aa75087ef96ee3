/*
 * Minimal control surface for a playback device: start playback, stop it and free its resources.
 */
package com.brameren.media.android;

public interface IPlayerRenderDevice {
    void play();

    void stop();

    void release();
}
