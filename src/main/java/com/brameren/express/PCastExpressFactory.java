package com.brameren.express;

import com.brameren.pcast.PCast;

/**
 * Main fabric interface used to create new instances of {@link PCastExpressOptions},
 * {@link PublishOptions}, {@link PublishRemoteOptions}, {@link SubscribeOptions},
 * and {@link PCastExpress} helper instance
 */
public final class PCastExpressFactory {

    static {
        // Runs once, during class initialization, which always happens before any static native
        // method here can run. If the library cannot be loaded, the UnsatisfiedLinkError aborts
        // initialization and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("PhenixSdk");
    }

    /**
     * Create a new PCastExpress instance with PCastExpressOptions built via PCastExpressOptionsBuilder.
     *
     * @param options options used to create PCast and PCastExpress instances.
     * @return A new PCastExpress instance
     */
    public static native PCastExpress createPCastExpress(PCastExpressOptions options);

    /**
     * Create a new PCastExpress instance with PCastExpressOptions built via PCastExpressOptionsBuilder.
     *
     * @param options options used to create PCast and PCastExpress instances.
     * @param pCast   an instance of PCast to be used in PCastExpress.
     * @return A new PCastExpress instance
     */
    public static native PCastExpress createPCastExpress(PCastExpressOptions options, PCast pCast);

    /**
     * Create a new PCastExpressOptionsBuilder instance
     *
     * @return A new PCastExpressOptionsBuilder instance
     */
    public static native PCastExpressOptionsBuilder createPCastExpressOptionsBuilder();

    /**
     * Create a new PublishOptionsBuilder instance.
     *
     * @return A new PublishOptionsBuilder instance
     */
    public static native PublishOptionsBuilder createPublishOptionsBuilder();

    /**
     * Create a new PublishRemoteOptionsBuilder instance.
     *
     * @return A new PublishRemoteOptionsBuilder instance
     */
    public static native PublishRemoteOptionsBuilder createPublishRemoteOptionsBuilder();

    /**
     * Create a new SubscribeOptionsBuilder instance.
     *
     * @return A new SubscribeOptionsBuilder instance
     */
    public static native SubscribeOptionsBuilder createSubscribeOptionsBuilder();

    /**
     * Create a new MonitorOptionsBuilder instance.
     *
     * @return A new MonitorOptionsBuilder instance
     */
    public static native MonitorOptionsBuilder createMonitorOptionsBuilder();

    /**
     * The class has only static members; the private constructor keeps it from being instantiated.
     */
    private PCastExpressFactory() {
        // Instances not allowed for fabric
    }
}
