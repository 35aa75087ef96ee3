/*
 * The microphone pick-up patterns, plus UNDEFINED.
 */
package com.brameren.pcast;

/**
 * Pick-up pattern of a microphone.
 */
public enum PolarPattern {
    UNDEFINED,
    OMNIDIRECTIONAL,
    CARDIOID
}
