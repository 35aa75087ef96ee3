/*
 * The two levels of strictness a device constraint can carry.
 */
package com.brameren.pcast;

/**
 * How strictly a DeviceConstraint applies.
 */
public enum ConstraintType {
    IDEAL,
    ADVISORY
}
