package com.brameren.chat;

import com.brameren.room.RoomService;

/**
 * Factory for creating {@link RoomChatService} instances for a given {@link RoomService}.
 */
public final class RoomChatServiceFactory {
	/// <summary>
	/// Creates a room chat service with the given backlog count
	/// </summary>

	public static native RoomChatService createRoomChatService(RoomService roomService, int backlogCount);

	/// <summary>
	/// Creates a room chat service
	/// </summary>

	public static native RoomChatService createRoomChatService(RoomService roomService);





	static {
		// Loads the native SDK when the class initializes, so the native factory methods are bound
		// before their first call.
		System.loadLibrary("PhenixSdk");
	}

	/**
	 * Holds only static factory methods and cannot be instantiated.
	 */
	private RoomChatServiceFactory() {
	}
}
