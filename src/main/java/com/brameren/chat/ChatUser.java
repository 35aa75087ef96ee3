/*
 * Read-only Java handle to a native chat participant, in the same shape as ChatMessage. Every
 * getter rejects a closed handle through throwIfClosed with IllegalStateException, then calls its
 * private native counterpart. The session id is returned as a plain string; screen name, member
 * role and last update time come back as Observables.
 */
package com.brameren.chat;

import com.brameren.common.Observable;
import com.brameren.environment.JavaObject;
import com.brameren.room.MemberRole;

import java.util.Date;

public final class ChatUser extends JavaObject {
	private ChatUser(long javaPointer) {
		super(javaPointer);
	}





	public final String getSessionId() {
		throwIfClosed();
		return getSessionIdNative();
	}

	public final Observable<String> getObservableScreenName() {
		throwIfClosed();
		return getObservableScreenNameNative();
	}

	public final Observable<MemberRole> getObservableMemberRole() {
		throwIfClosed();
		return getObservableMemberRoleNative();
	}

	public final Observable<Date> getObservableLastUpdate() {
		throwIfClosed();
		return getObservableLastUpdateNative();
	}



	private native String getSessionIdNative();

	private native Observable<String> getObservableScreenNameNative();

	private native Observable<MemberRole> getObservableMemberRoleNative();

	private native Observable<Date> getObservableLastUpdateNative();
}
