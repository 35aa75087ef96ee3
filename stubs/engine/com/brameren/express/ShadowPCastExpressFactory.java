/*
 * Engine stand-in for PCastExpressFactory: creates the express and its option builders.
 */
package com.brameren.express;

import com.brameren.pcast.PCast;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PCastExpressFactory.class)
public class ShadowPCastExpressFactory {
    @Implementation
    protected static PCastExpress createPCastExpress(PCastExpressOptions options) {
        return ShadowPCastExpress.create(options, null);
    }

    @Implementation
    protected static PCastExpress createPCastExpress(PCastExpressOptions options, PCast pCast) {
        return ShadowPCastExpress.create(options, pCast);
    }

    @Implementation
    protected static PCastExpressOptionsBuilder createPCastExpressOptionsBuilder() {
        return EnginePlatform.create(PCastExpressOptionsBuilder.class);
    }

    @Implementation
    protected static PublishOptionsBuilder createPublishOptionsBuilder() {
        return EnginePlatform.create(PublishOptionsBuilder.class);
    }

    @Implementation
    protected static PublishRemoteOptionsBuilder createPublishRemoteOptionsBuilder() {
        return EnginePlatform.create(PublishRemoteOptionsBuilder.class);
    }

    @Implementation
    protected static SubscribeOptionsBuilder createSubscribeOptionsBuilder() {
        return EnginePlatform.create(SubscribeOptionsBuilder.class);
    }

    @Implementation
    protected static MonitorOptionsBuilder createMonitorOptionsBuilder() {
        return EnginePlatform.create(MonitorOptionsBuilder.class);
    }
}
