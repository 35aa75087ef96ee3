/*
 * Read-only Java handle to a native chat message. Each getter calls throwIfClosed first, so use
 * after close throws IllegalStateException, and then delegates to its private native twin. Apart
 * from the plain id string, values come back as Observable wrappers that callers can read or
 * subscribe to.
 */
package com.brameren.chat;

import com.brameren.common.Observable;
import com.brameren.environment.JavaObject;

import java.util.Date;

public final class ChatMessage extends JavaObject {
	private ChatMessage(long javaPointer) {
		super(javaPointer);
	}





	public final String getMessageId() {
		throwIfClosed();
		return getMessageIdNative();
	}

	public final Observable<Date> getObservableTimeStamp() {
		throwIfClosed();
		return getObservableTimeStampNative();
	}

	public final Observable<ChatUser> getObservableFrom() {
		throwIfClosed();
		return getObservableFromNative();
	}

	public final Observable<String> getObservableMessage() {
		throwIfClosed();
		return getObservableMessageNative();
	}



	private native String getMessageIdNative();

	private native Observable<Date> getObservableTimeStampNative();

	private native Observable<ChatUser> getObservableFromNative();

	private native Observable<String> getObservableMessageNative();
}
