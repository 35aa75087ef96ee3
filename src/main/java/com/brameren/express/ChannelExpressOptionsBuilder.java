package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Builder for {@link ChannelExpressOptions} instances
 */
public final class ChannelExpressOptionsBuilder extends JavaObject {
	/**
	 * Constructed only from native code. Obtain one from
	 * ChannelExpressFactory.createChannelExpressOptionsBuilder.
	 */
	private ChannelExpressOptionsBuilder(long javaPointer) {
		super(javaPointer);
	}





	/**
	 * Sets the room express options to be used
	 * @param roomExpressOptions room express options
	 */
	public final ChannelExpressOptionsBuilder withRoomExpressOptions(RoomExpressOptions roomExpressOptions) {
		throwIfClosed();
		// Returns the builder from native code so calls can chain. Like every method here, it
		// throws IllegalStateException once closed.
		return withRoomExpressOptionsNative(roomExpressOptions);
	}

	/**
	 * Builds resulting {@link ChannelExpressOptions} instance
	 */
	public final ChannelExpressOptions buildChannelExpressOptions() {
		throwIfClosed();
		return buildChannelExpressOptionsNative();
	}



	private native ChannelExpressOptionsBuilder withRoomExpressOptionsNative(RoomExpressOptions roomExpressOptions);

	private native ChannelExpressOptions buildChannelExpressOptionsNative();
}
