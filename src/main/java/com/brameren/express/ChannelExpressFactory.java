package com.brameren.express;

/**
 * Factory for creating {@link ChannelExpress} instances and related option builders.
 */
public final class ChannelExpressFactory {
	/// <summary>
	/// Creates an instance of channel express.
	/// </summary>

	public static native ChannelExpress createChannelExpress(ChannelExpressOptions options);

	/// <summary>
	/// Creates an instance of channel express expanded with room express instance.
	/// </summary>

	public static native ChannelExpress createChannelExpress(ChannelExpressOptions options, RoomExpress roomExpress);

	/// <summary>
	/// Creates empty instance of channel express options builder
	/// </summary>

	public static native ChannelExpressOptionsBuilder createChannelExpressOptionsBuilder();

	/// <summary>
	/// Creates an empty instance of join channel options builder
	/// </summary>

	public static native JoinChannelOptionsBuilder createJoinChannelOptionsBuilder();

	/// <summary>
	/// Creates an empty instance of publish to channel options builder
	/// </summary>

	public static native PublishToChannelOptionsBuilder createPublishToChannelOptionsBuilder();





	static {
		// Loads the native SDK at class initialization so the static native methods below can
		// bind.
		System.loadLibrary("PhenixSdk");
	}

	/**
	 * Holds only static factory methods and cannot be instantiated.
	 */
	private ChannelExpressFactory() {
	}
}
