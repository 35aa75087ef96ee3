package com.brameren.pcast;

/**
 * PCastFactory creates instances of PCast and PCastAdmin objects.
 */
public final class PCastFactory {

    /**
     * <p>createPCast() constructs a new instance of PCast.
     *
     * <p>A typical example of usage:
     *
     * <pre>
     * PCast pcast = PCastFactory.createPCast();
     * </pre>
     *
     * @return PCast a new PCast object. Returns null if the factory can't or fails to create the PCast object.
     */
    public native static PCast createPCast();

    /**
     * createPCast() constructs a new instance of PCast with service endpoint overrides.
     *
     * @param serviceEndpoints A string containing JSON encoded array of service endpoint overrides.
     * @return PCast a new PCast object. Returns null if the factory can't or fails to create the PCast object.
     */
    public native static PCast createPCast(String serviceEndpoints);

    /**
     * <p>createPCastAdmin() constructs a new instance of PCastAdmin.
     *
     * <p>A typical example of usage:
     *
     * <pre>
     * PCastAdmin pcast = PCastFactory.createPCastAdmin();
     * </pre>
     *
     * @return PCastAdmin a new PCastAdmin object. Returns null if the factory can't or fails to create the PCastAdmin object.
     */
    public native static PCastAdmin createPCastAdmin();

    /**
     * Create PCastAdmin with service endpoint overrides.
     *
     * @param serviceEndpoints A string containing JSON encoded array of service endpoint overrides.
     * @return PCastAdmin a new PCastAdmin object. Returns null if the factory can't or fails to create the PCastAdmin object.
     */
    public native static PCastAdmin createPCastAdmin(String serviceEndpoints);

    /**
     * Private and empty: every member is static, so instances serve no purpose.
     */
    private PCastFactory() {
    }

    static {
        // Runs once, when the class is first initialized, so the native library is loaded before
        // any factory method can run. If loading fails, System.loadLibrary throws
        // UnsatisfiedLinkError from class initialization.
        System.loadLibrary("PhenixSdk");
    }
}
