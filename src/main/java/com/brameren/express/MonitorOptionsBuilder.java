package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Builder for {@link MonitorOptions} instances
 */
public final class MonitorOptionsBuilder extends JavaObject {
	/**
	 * Constructed only from native code. The private constructor blocks Java construction.
	 */
	private MonitorOptionsBuilder(long javaPointer) {
		super(javaPointer);
	}





	/**
	 * Whether to monitor currently rendered stream for frameRate changes.
	 */
	public final MonitorOptionsBuilder withMonitorFrameRate(boolean monitorFrameRate) {
		throwIfClosed();
		return withMonitorFrameRateNative(monitorFrameRate);
	}

	/**
	 * Sets frame rate warning threshold.
	 */
	public final MonitorOptionsBuilder withFrameRateThreshold(double frameRateThreshold) {
		throwIfClosed();
		// Threshold, interval and count go to native code unvalidated. Zero or negative values are
		// not rejected in Java.
		return withFrameRateThresholdNative(frameRateThreshold);
	}

	/**
	 * Sets interval of monitoring, which is used when
	 * checking the currently playing stream for issues.
	 */
	public final MonitorOptionsBuilder withMonitoringInterval(long interval) {
		throwIfClosed();
		return withMonitoringIntervalNative(interval);
	}

	/**
	 * Sets notification threshold count, which is the number of detected conditions
	 * before a report is issued.
	 */
	public final MonitorOptionsBuilder withConditionCountForNotificationThreshold(int maxConditionCountThreshold) {
		throwIfClosed();
		// Each setter returns the builder for chaining and throws once closed.
		return withConditionCountForNotificationThresholdNative(maxConditionCountThreshold);
	}

	/**
	 * Builds resulting {@link MonitorOptions} instance
	 */
	public final MonitorOptions buildMonitorOptions() {
		throwIfClosed();
		return buildMonitorOptionsNative();
	}



	private native MonitorOptionsBuilder withMonitorFrameRateNative(boolean monitorFrameRate);

	private native MonitorOptionsBuilder withFrameRateThresholdNative(double frameRateThreshold);

	private native MonitorOptionsBuilder withMonitoringIntervalNative(long interval);

	private native MonitorOptionsBuilder withConditionCountForNotificationThresholdNative(int maxConditionCountThreshold);

	private native MonitorOptions buildMonitorOptionsNative();
}
