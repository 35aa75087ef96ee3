package com.brameren.pcast;

import com.brameren.common.Disposable;
import com.brameren.environment.JavaObject;

/**
 * The Publisher class exposes methods useful in publishing from a capture stream.
 */
public final class Publisher extends JavaObject {

    /**
     * PublisherEndedCallback is a type definition for a user-defined callback
     * that will be called when the publisher has ended.
     */
    public interface PublisherEndedCallback {
        /**
         * onEvent is called when the publisher has ended.
         *
         * @param publisher     The publisher that has ended.
         * @param reason        The reason the stream has ended.
         * @param message       An additional detailed message about why the stream ended.
         */
        void onEvent(Publisher publisher, StreamEndedReason reason, String message);
    }

    /**
     * Registers a callback to receive stream-ended notification.
     *
     * @param callback      The callback to register.
     */
    public final void setPublisherEndedCallback(PublisherEndedCallback callback) {
        // Every public method checks closed state before touching the native object. A closed
        // Publisher therefore fails in Java rather than reaching its native handle.
        throwIfClosed();
        // The callback is forwarded without a null check.
        setPublisherEndedCallbackNative(callback);
    }

    /**
     * DataQualityChangedCallback is a type definition for a user-defined callback
     * that will be called when data quality has changed for a publisher.
     */
    public interface DataQualityChangedCallback {
        /**
         * onEvent is called when the data quality has changed on the publisher.
         *
         * @param publisher         The publisher whose data quality has changed.
         * @param dataQuality       Indication of the new data quality.
         * @param dataQualityReason Indication of the reason for the data quality change.
         */
        void onEvent(Publisher publisher, DataQualityStatus dataQuality, DataQualityReason dataQualityReason);
    }

    /**
     * Registers a callback to receive data quality updates as network conditions changes.
     *
     * @param callback      The callback to register.
     */
    public final void setDataQualityChangedCallback(DataQualityChangedCallback callback) {
        throwIfClosed();
        setDataQualityChangedCallbackNative(callback);
    }

    /**
     * Gets the ID of the stream that is being published.
     *
     * @return streamID     The string that uniquely identifies the stream being published.
     */
    public final String getStreamId() {
        throwIfClosed();
        return getStreamIdNative();
    }

    /**
     * Checks whether the stream has ended.
     *
     * @return bool         If the stream has ended, return true. Otherwise return false.
     */
    public final boolean hasEnded(){
        throwIfClosed();
        // The value comes from the native side on each call and is not cached here.
        return hasEndedNative();
    }

    /**
     * Stops the publisher and ends the stream.
     *
     * @param detail        Detailed message to be passed to the backend.
     */
    public final void stop(String detail) {
        throwIfClosed();
        // detail is forwarded without a null check.
        stopNative(detail);
    }

    /**
     * Stops the publisher and ends the stream.
     */
    public final void stop() {
        throwIfClosed();
        // The no-argument form sends an empty detail string, never null.
        stop("");
    }

    /**
     * Sets a maximum bandwidth to be consumed by a given publisher.
     *
     * @param bandwidth Bandwidth (in bits per second)
     * @return cancelator Keep reference and call dispose() as soon as this restriction need to be lifted
     */
    public final Disposable limitBandwidth(long bandwidth) {
        // bandwidth is not validated in Java. The returned Disposable must be kept, and disposing
        // it lifts the limit.
        throwIfClosed();
        return limitBandwidthNative(bandwidth);
    }

    // Private native methods
    private final native String getStreamIdNative();
    private final native boolean hasEndedNative();
    private final native void stopNative(String detail);
    private final native Disposable limitBandwidthNative(long bandwidth);
    private final native void setPublisherEndedCallbackNative(PublisherEndedCallback callback);
    private final native void setDataQualityChangedCallbackNative(DataQualityChangedCallback callback);
    /**
     * Private; instances are produced outside Java code in this class.
     */
    private Publisher(long nativePointer) {
        super(nativePointer);
    }
}
