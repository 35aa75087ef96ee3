/*
 * The directions a camera can face, plus UNDEFINED.
 */
package com.brameren.pcast;

/**
 * Which way a camera faces.
 */
public enum FacingMode {
    UNDEFINED,
    USER,
    ENVIRONMENT
}
