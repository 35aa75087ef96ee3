/*
 * Collects the capture settings for audio and video, each in its own MediaOptions that holds an
 * on/off flag and lists of constraints keyed by DeviceCapability. The getters return the live
 * objects rather than copies, so callers change the options in place. Both media types start
 * enabled with no constraints, as in a plain new UserMediaOptions().
 */
package com.brameren.pcast;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Which media PCast.getUserMedia captures, and the constraints on each source device.
 */
public final class UserMediaOptions {
    /**
     * final and created once, so every call to getAudioOptions returns the same object.
     */
    private final MediaOptions audioOptions = new MediaOptions();
    private final MediaOptions videoOptions = new MediaOptions();

    /**
     * Options for the audio source; enabled by default.
     */
    public MediaOptions getAudioOptions() {
        return audioOptions;
    }

    /**
     * Options for the video source; enabled by default.
     */
    public MediaOptions getVideoOptions() {
        return videoOptions;
    }

    /**
     * Options for one media type: whether it is captured, and the constraints on its device.
     */
    public static final class MediaOptions {
        /**
         * Starts true, so a media type is captured unless it is turned off.
         */
        private boolean enabled = true;
        /**
         * An EnumMap iterates in DeviceCapability declaration order, whatever order the
         * constraints were added in.
         */
        private final Map<DeviceCapability, List<DeviceConstraint>> capabilityConstraints =
                new EnumMap<DeviceCapability, List<DeviceConstraint>>(DeviceCapability.class);

        /**
         * Whether this media type is captured.
         */
        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Adds a constraint on the given capability; earlier constraints on it come first.
         */
        public void addConstraint(DeviceCapability capability, DeviceConstraint constraint) {
            // The list for a capability is created on its first constraint, so a capability with
            // no constraints has no map entry. For example, adding two WIDTH constraints gives one
            // entry holding a list of two.
            List<DeviceConstraint> constraints = capabilityConstraints.get(capability);
            if (constraints == null) {
                constraints = new ArrayList<DeviceConstraint>();
                capabilityConstraints.put(capability, constraints);
            }
            constraints.add(constraint);
        }

        /**
         * The constraints on each capability.
         */
        public Map<DeviceCapability, List<DeviceConstraint>> getCapabilityConstraints() {
            // Returns the map itself, so any change the caller makes changes these options.
            return capabilityConstraints;
        }
    }
}
