/*
 * Engine stand-in for MonitorOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MonitorOptionsBuilder.class)
public class ShadowMonitorOptionsBuilder extends ExpressBuilder<MonitorOptionsBuilder> {
    @Implementation
    protected MonitorOptionsBuilder withMonitorFrameRateNative(boolean monitorFrameRate) {
        return with("monitorFrameRate", monitorFrameRate);
    }

    @Implementation
    protected MonitorOptionsBuilder withFrameRateThresholdNative(double frameRateThreshold) {
        return with("frameRateThreshold", frameRateThreshold);
    }

    @Implementation
    protected MonitorOptionsBuilder withMonitoringIntervalNative(long interval) {
        return with("monitoringInterval", interval);
    }

    @Implementation
    protected MonitorOptionsBuilder withConditionCountForNotificationThresholdNative(int maxConditionCountThreshold) {
        return with("conditionCountForNotificationThreshold", maxConditionCountThreshold);
    }

    @Implementation
    protected MonitorOptions buildMonitorOptionsNative() {
        return build(MonitorOptions.class);
    }
}
