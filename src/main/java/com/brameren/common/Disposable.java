/*
 * Wraps a native handle whose only action, dispose, checks the handle with throwIfClosed and then
 * passes the call to native code.
 */
package com.brameren.common;

import com.brameren.environment.JavaObject;

/**
 * Handle to something that lasts until it is disposed, such as a subscription or a bandwidth
 * limit. Created only by native code.
 */
public final class Disposable extends JavaObject {

	/**
	 * Ends what this handle stands for, for example stops a subscription from receiving further
	 * events or lifts a bandwidth limit.
	 */
	public void dispose() {
		throwIfClosed();
		disposeNative();
	}

	private Disposable(long javaPointer) {
		super(javaPointer);
	}

	private native void disposeNative();
}
