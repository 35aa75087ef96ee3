/*
 * Java handle to a native per-room chat service. Callers read chat state through two Observables
 * and issue asynchronous requests whose outcome arrives later, with a RequestStatus, through the
 * nested callback interfaces. Every entry point checks throwIfClosed before delegating to a
 * private native method.
 */
package com.brameren.chat;

import com.brameren.common.Observable;
import com.brameren.common.RequestStatus;
import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;

public final class RoomChatService extends JavaObject {
	private static final String TAG = RoomChatService.class.getSimpleName();

	private RoomChatService(long javaPointer) {
		super(javaPointer);
	}


	public interface GetMessagesCallback {


		void onEvent(RoomChatService roomChatService, ChatMessage[] messages, RequestStatus status);

	}

	public interface SendMessageCallback {


		void onEvent(RequestStatus status, String messageId);

	}


	public final Observable<Boolean> getObservableChatEnabled() {
		throwIfClosed();
		return getObservableChatEnabledNative();
	}

	public final Observable<ChatMessage[]> getObservableChatMessages() {
		throwIfClosed();
		return getObservableChatMessagesNative();
	}

	public final void sendMessageToRoom(String message, SendMessageCallback callback) {
		throwIfClosed();
		sendMessageToRoomNative(message, callback);
	}

	/**
	 * Passes a null callback, so the send result is not reported back; the closed check happens in
	 * the overload it calls.
	 */
	public final void sendMessageToRoom(String message) {
		sendMessageToRoom(message, null);
	}

	public final void getMessages(int count, String from, String beforeMessageId, GetMessagesCallback callback) {
		throwIfClosed();
		// Unlike sending, fetching history requires a callback, because that is the only way the
		// messages are returned; null is logged and rejected with IllegalArgumentException before
		// any native call.
		if (callback == null) {
			Logger.error(TAG, "RoomChatService.getMessages() called with null callback");
			throw new IllegalArgumentException("RoomChatService.getMessages() called with null callback");
		}
		getMessagesNative(count, from, beforeMessageId, callback);
	}



	private native Observable<Boolean> getObservableChatEnabledNative();

	private native Observable<ChatMessage[]> getObservableChatMessagesNative();

	private native void sendMessageToRoomNative(String message, SendMessageCallback callback);

	private native void getMessagesNative(int count, String from, String beforeMessageId, GetMessagesCallback callback);
}
