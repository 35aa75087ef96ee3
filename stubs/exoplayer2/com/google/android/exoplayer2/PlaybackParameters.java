/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): playback speed and pitch.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PlaybackParameters)) {
            return false;
        }
        final PlaybackParameters parameters = (PlaybackParameters) other;
        return speed == parameters.speed && pitch == parameters.pitch;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToRawIntBits(speed) + Float.floatToRawIntBits(pitch);
    }

    @Override
    public String toString() {
        return "speed=" + speed + ", pitch=" + pitch;
    }
}
