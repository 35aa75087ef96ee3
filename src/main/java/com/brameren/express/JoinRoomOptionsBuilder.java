package com.brameren.express;

import com.brameren.environment.JavaObject;
import com.brameren.room.MemberRole;
import com.brameren.room.Stream;

/**
 * Builder for {@link JoinRoomOptions} instances
 */
public final class JoinRoomOptionsBuilder extends JavaObject {
	/**
	 * Constructed only from native code. The private constructor blocks Java construction.
	 */
	private JoinRoomOptionsBuilder(long javaPointer) {
		super(javaPointer);
	}





	/**
	 * Optional, Capabilities to request for this join.
	 */
	public final JoinRoomOptionsBuilder withCapabilities(String[] capabilities) {
		throwIfClosed();
		// Arrays and strings go to native code as given. Null or empty values are not checked in
		// Java.
		return withCapabilitiesNative(capabilities);
	}

	/**
	 * Optional, Member role to request for this join.
	 */
	public final JoinRoomOptionsBuilder withRole(MemberRole role) {
		throwIfClosed();
		return withRoleNative(role);
	}

	/**
	 * Optional, Screen name to request for this join.
	 */
	public final JoinRoomOptionsBuilder withScreenName(String screenName) {
		throwIfClosed();
		return withScreenNameNative(screenName);
	}

	/**
	 * Optional, room's id to join.
	 */
	public final JoinRoomOptionsBuilder withRoomId(String roomId) {
		throwIfClosed();
		// Room id and alias are set independently. Nothing in Java requires choosing only one.
		return withRoomIdNative(roomId);
	}

	/**
	 * Optional, room's alias to join.
	 */
	public final JoinRoomOptionsBuilder withRoomAlias(String roomAlias) {
		throwIfClosed();
		return withRoomAliasNative(roomAlias);
	}

	/**
	 * Optional, Collection of streams for this join.
	 */
	public final JoinRoomOptionsBuilder withStreams(Stream[] streams) {
		throwIfClosed();
		return withStreamsNative(streams);
	}

	/**
	 * Builds resulting {@link JoinRoomOptions} instance
	 */
	public final JoinRoomOptions buildJoinRoomOptions() {
		throwIfClosed();
		// Throws IllegalStateException if the builder is closed, like every method here.
		return buildJoinRoomOptionsNative();
	}



	private native JoinRoomOptionsBuilder withCapabilitiesNative(String[] capabilities);

	private native JoinRoomOptionsBuilder withRoleNative(MemberRole role);

	private native JoinRoomOptionsBuilder withScreenNameNative(String screenName);

	private native JoinRoomOptionsBuilder withRoomIdNative(String roomId);

	private native JoinRoomOptionsBuilder withRoomAliasNative(String roomAlias);

	private native JoinRoomOptionsBuilder withStreamsNative(Stream[] streams);

	private native JoinRoomOptions buildJoinRoomOptionsNative();
}
