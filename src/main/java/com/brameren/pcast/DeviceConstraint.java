/*
 * Holds one constraint value for device selection as a tagged union: kind records which of seven
 * value fields is meaningful, a double, a string or one of five enum types. Each value type has a
 * constructor that takes an explicit ConstraintType and one that defaults to IDEAL. The update
 * overloads replace the value and switch kind, while the constraint type set at construction stays
 * fixed. getValueAsString renders whichever field kind selects.
 */
package com.brameren.pcast;

/**
 * DeviceConstraint specifies a desired characteristic
 * of an UserMediaOptions::AudioOptions::deviceId or
 * DeviceConstraint specifies a desired characteristic of an
 * UserMediaOptions::VideoOptions::deviceId or
 * UserMediaOptions::VideoOptions::background.source.deviceId.
 *
 */
@SuppressWarnings("all")
public final class DeviceConstraint {
    /**
     * Discriminator for the value fields; only the field that matches the current kind is read,
     * and the other fields may still hold values from earlier updates.
     */
    private enum Kind {
        NONE,
        DOUBLE,
        STRING,
        FACING_MODE,
        FLASH_MODE,
        LOCATION,
        POLAR_PATTERN,
        AUDIO_ECHO_CANCELATION_MODE,
    }

    /**
     * Values of type double are accepted
     * @param doubleVal desired value 
     * @param constraintType IDEAL or ADVISORY
     */
    public DeviceConstraint(double doubleVal, ConstraintType constraintType) {
        this.type = constraintType;
        this.kind = Kind.DOUBLE;
        this.doubleValue = doubleVal;
    }

    /**
     * Values of type double are accepted
     * @param doubleVal desired value 
     */
    public DeviceConstraint(double doubleVal) {
        this(doubleVal, ConstraintType.IDEAL);
    }

    /**
     * Values of type string are accepted
     * @param stringVal desired value 
     * @param constraintType IDEAL or ADVISORY
     */
    public DeviceConstraint(String stringVal, ConstraintType constraintType) {
        this.type = constraintType;
        this.kind = Kind.STRING;
        this.stringValue = stringVal;
    }

    /**
     * Values of type string are accepted
     * @param stringVal desired value 
     */
    public DeviceConstraint(String stringVal) {
        this(stringVal, ConstraintType.IDEAL);
    }

    /**
     * Follows the same pattern as the double and string constructors: it stores the enum value and
     * sets kind to FACING_MODE, and the one-argument form defaults to IDEAL.
     */
    public DeviceConstraint(FacingMode facingModeVal, ConstraintType constraintType) {
        this.type = constraintType;
        this.kind = Kind.FACING_MODE;
        this.facingModeValue = facingModeVal;
    }
    public DeviceConstraint(FacingMode facingModeVal) {
        this(facingModeVal, ConstraintType.IDEAL);
    }

    public DeviceConstraint(FlashMode flashModeVal, ConstraintType constraintType) {
        this.type = constraintType;
        this.kind = Kind.FLASH_MODE;
        this.flashModeValue = flashModeVal;
    }
    public DeviceConstraint(FlashMode flashModeVal) {
        this(flashModeVal, ConstraintType.IDEAL);
    }

    public DeviceConstraint(Location locationVal, ConstraintType constraintType) {
        this.type = constraintType;
        this.kind = Kind.LOCATION;
        this.locationValue = locationVal;
    }
    public DeviceConstraint(Location locationVal) {
        this(locationVal, ConstraintType.IDEAL);
    }

    public DeviceConstraint(PolarPattern polarPatternVal, ConstraintType constraintType) {
        this.type = constraintType;
        this.kind = Kind.POLAR_PATTERN;
        this.polarPatternValue = polarPatternVal;
    }
    public DeviceConstraint(PolarPattern polarPatternVal) {
        this(polarPatternVal, ConstraintType.IDEAL);
    }

    public DeviceConstraint(AudioEchoCancelationMode aecModeVal, ConstraintType constraintType) {
        this.type = constraintType;
        this.kind = Kind.AUDIO_ECHO_CANCELATION_MODE;
        this.aecModeValue = aecModeVal;
    }
    public DeviceConstraint(AudioEchoCancelationMode aecModeVal) {
        this(aecModeVal, ConstraintType.IDEAL);
    }

    /**
     * Type of the constraint, IDEAL or ADVISORY
     */
    public final ConstraintType getType() {
        return this.type;
    }

    /**
     * Gets the value as string
     */
    public final String getValueAsString() {
        // Example: a constraint built from the string "front" and then updated with 2.5 returns
        // "2.5", because kind is now DOUBLE and the string field is ignored. Enum kinds need a
        // non-null value, since name() is called on it; STRING returns its field as it is.
        switch (this.kind) {
            case NONE:
                return "None";
            case DOUBLE:
                return String.valueOf(this.doubleValue);
            case STRING:
                return this.stringValue;
            case FACING_MODE:
                return this.facingModeValue.name();
            case FLASH_MODE:
                return this.flashModeValue.name();
            case LOCATION:
                return this.locationValue.name();
            case POLAR_PATTERN:
                return this.polarPatternValue.name();
            case AUDIO_ECHO_CANCELATION_MODE:
                return this.aecModeValue.name();
            default:
                return "N/A";
        }
    }

    /**
     * Overwrites the double and retags the constraint as DOUBLE; fields set for an earlier kind
     * are left in place but are no longer read.
     */
    public final void update(double doubleVal) {
        this.doubleValue = doubleVal;
        this.kind = Kind.DOUBLE;
    }

    public final void update(String stringVal) {
        this.stringValue = stringVal;
        this.kind = Kind.STRING;
    }

    public final void update(FacingMode facingModeVal) {
        this.facingModeValue = facingModeVal;
        this.kind = Kind.FACING_MODE;
    }

    public final void update(FlashMode flashModeVal) {
        this.flashModeValue = flashModeVal;
        this.kind = Kind.FLASH_MODE;
    }

    public final void update(Location locationVal) {
        this.locationValue = locationVal;
        this.kind = Kind.LOCATION;
    }

    public final void update(PolarPattern polarPatternVal) {
        this.polarPatternValue = polarPatternVal;
        this.kind = Kind.POLAR_PATTERN;
    }

    public final void update(AudioEchoCancelationMode aecModeVal) {
        this.aecModeValue = aecModeVal;
        this.kind = Kind.AUDIO_ECHO_CANCELATION_MODE;
    }

    /**
     * Final and set only by the constructors; the update methods change the value and the kind but
     * never the constraint type.
     */
    private final ConstraintType type;
    /**
     * Not final, because every update overload retags the constraint to the kind of its argument.
     */
    private Kind kind;
    private double doubleValue;
    private String stringValue;
    private FacingMode facingModeValue;
    private FlashMode flashModeValue;
    private Location locationValue;
    private PolarPattern polarPatternValue;
    private AudioEchoCancelationMode aecModeValue;
}
