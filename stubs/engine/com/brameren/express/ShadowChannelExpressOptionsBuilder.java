/*
 * Engine stand-in for ChannelExpressOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChannelExpressOptionsBuilder.class)
public class ShadowChannelExpressOptionsBuilder extends ExpressBuilder<ChannelExpressOptionsBuilder> {
    @Implementation
    protected ChannelExpressOptionsBuilder withRoomExpressOptionsNative(RoomExpressOptions roomExpressOptions) {
        return with("roomExpressOptions", roomExpressOptions);
    }

    @Implementation
    protected ChannelExpressOptions buildChannelExpressOptionsNative() {
        return build(ChannelExpressOptions.class);
    }
}
