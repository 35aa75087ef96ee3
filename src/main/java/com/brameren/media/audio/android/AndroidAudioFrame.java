/*
 * Holds one block of 16-bit PCM audio together with its sample rate and channel count.
 */
package com.brameren.media.audio.android;

/**
 * An audio frame handed to the app: 16 bit PCM samples, interleaved by channel.
 */
public final class AndroidAudioFrame {
    /**
     * The samples.
     */
    public final short[] samples;

    /**
     * Samples per second of each channel.
     */
    public final int sampleRateInHz;

    /**
     * Number of interleaved channels.
     */
    public final int channelCount;

    /**
     * The array is stored as given, so anyone holding it sees the same samples. For example, 10 ms
     * of stereo at 48000 Hz is 960 shorts, 480 per channel, laid out as L, R, L, R.
     */
    public AndroidAudioFrame(short[] samples, int sampleRateInHz, int channelCount) {
        this.samples = samples;
        this.sampleRateInHz = sampleRateInHz;
        this.channelCount = channelCount;
    }
}
