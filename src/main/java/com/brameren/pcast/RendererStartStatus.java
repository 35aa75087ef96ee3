/*
 * The four outcomes a renderer start can report.
 */
package com.brameren.pcast;

/**
 * Result of starting a renderer (see Renderer.start).
 */
public enum RendererStartStatus {
    BAD_REQUEST,
    INVALID_STATE,
    SUCCESS,
    FAILED
}
