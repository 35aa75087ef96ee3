/*
 * Java handle to a native channel facade that joins, creates and publishes to channels, and
 * exposes the PCastExpress and RoomExpress instances returned by native code. Each request method
 * checks throwIfClosed, validates its arguments in Java, then hands options and callbacks to a
 * private native method. Results arrive asynchronously through callbacks carrying a RequestStatus.
 * A missing callback is treated as a programming error and throws, while missing options are
 * reported through the callback itself as BAD_REQUEST.
 */
package com.brameren.express;

import com.brameren.common.RequestStatus;
import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;
import com.brameren.room.ChannelOptions;
import com.brameren.room.ImmutableRoom;
import com.brameren.room.RoomService;

public final class ChannelExpress extends JavaObject {
	private static final String TAG = ChannelExpress.class.getSimpleName();

	private ChannelExpress(long javaPointer) {
		super(javaPointer);
	}


	public interface JoinChannelCallback {



		void onEvent(RequestStatus status, RoomService roomService);

	}

	public interface CreateChannelCallback {
		void onEvent(RequestStatus status, ImmutableRoom room);
	}


	public final void joinChannel(
			JoinChannelOptions joinChannelOptions,
			JoinChannelCallback joinChannelCallback,
			PCastExpress.SubscribeCallback subscribeCallback) {
		throwIfClosed();
		// Both callbacks are mandatory, and each null is logged and rejected with
		// IllegalArgumentException. The options object is not checked here and goes to native code
		// as given.
		if (joinChannelCallback == null) {
			Logger.error(TAG, "ChannelExpress.joinChannel() called with null callback");
			throw new IllegalArgumentException("ChannelExpress.joinChannel() called with null callback");
		}
		if (subscribeCallback == null) {
			Logger.error(TAG, "ChannelExpress.joinChannel() called with null subscriberCallback");
			throw new IllegalArgumentException("ChannelExpress.joinChannel() called with null subscriberCallback");
		}
		joinChannelNative(joinChannelOptions, joinChannelCallback, subscribeCallback);
	}

	public final void createChannel(ChannelOptions channelOptions, CreateChannelCallback callback) {
		throwIfClosed();
		if (callback == null) {
			Logger.error(TAG, "ChannelExpress.createChannel() called with null callback");
			throw new IllegalArgumentException("ChannelExpress.createChannel() called with null callback");
		}

		// The callback is checked first because this case needs it. Null options call it
		// synchronously with BAD_REQUEST and a null room, then return without any native call.
		if (channelOptions == null) {
			Logger.error(TAG, "ChannelExpress.createChannel() called with null options");
			callback.onEvent(RequestStatus.BAD_REQUEST, null);
			return;
		}

		createChannelNative(channelOptions, callback);
	}

	public final void publishToChannel(
			PublishToChannelOptions publishToChannelOptions,
			PCastExpress.PublishCallback callback) {
		throwIfClosed();
		if (callback == null) {
			Logger.error(TAG, "ChannelExpress.publishToChannel() called with null callback");
			throw new IllegalArgumentException("ChannelExpress.publishToChannel() called with null callback");
		}

		// Same reporting path as createChannel: a null options object yields onEvent(BAD_REQUEST,
		// null) on the caller's thread, and no publish is attempted.
		if (publishToChannelOptions == null) {
			Logger.error(TAG, "ChannelExpress.publishToChannel() called with null options");
			callback.onEvent(RequestStatus.BAD_REQUEST, null);
			return;
		}

		publishToChannelNative(publishToChannelOptions, callback);
	}

	/**
	 * Overload chosen by callback type for PublishWithPreviewCallback users. It mirrors the other
	 * validation, except that the failure event carries two null arguments.
	 */
	public final void publishToChannel(
			PublishToChannelOptions publishToChannelOptions,
			PCastExpress.PublishWithPreviewCallback callback) {
		throwIfClosed();
		if (callback == null) {
			Logger.error(TAG, "ChannelExpress.publishToChannel() called with null callback");
			throw new IllegalArgumentException("ChannelExpress.publishToChannel() called with null callback");
		}

		if (publishToChannelOptions == null) {
			Logger.error(TAG, "ChannelExpress.publishToChannel() called with null options");
			callback.onEvent(RequestStatus.BAD_REQUEST, null, null);
			return;
		}

		publishToChannelNative(publishToChannelOptions, callback);
	}

	public final PCastExpress getPCastExpress() {
		throwIfClosed();
		return getPCastExpressNative();
	}

	public final RoomExpress getRoomExpress() {
		throwIfClosed();
		return getRoomExpressNative();
	}



	private native void joinChannelNative(JoinChannelOptions joinChannelOptions, JoinChannelCallback joinChannelCallback, PCastExpress.SubscribeCallback subscribeCallback);

	private native void createChannelNative(ChannelOptions channelOptions, CreateChannelCallback callback);

	private native void publishToChannelNative(PublishToChannelOptions publishToChannelOptions, PCastExpress.PublishCallback callback);

	private native void publishToChannelNative(PublishToChannelOptions publishToChannelOptions, PCastExpress.PublishWithPreviewCallback callback);

	private native PCastExpress getPCastExpressNative();

	private native RoomExpress getRoomExpressNative();
}
