/*
 * Engine stand-in for RoomExpressOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RoomExpressOptionsBuilder.class)
public class ShadowRoomExpressOptionsBuilder extends ExpressBuilder<RoomExpressOptionsBuilder> {
    @Implementation
    protected RoomExpressOptionsBuilder withPCastExpressOptionsNative(PCastExpressOptions pCastExpressOptions) {
        return with("pCastExpressOptions", pCastExpressOptions);
    }

    @Implementation
    protected RoomExpressOptions buildRoomExpressOptionsNative() {
        return build(RoomExpressOptions.class);
    }
}
