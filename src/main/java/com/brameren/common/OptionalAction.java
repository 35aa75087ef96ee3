/*
 * Java handle to a native one-shot action that callers either perform or dismiss; each method
 * checks throwIfClosed before calling native code.
 */
package com.brameren.common;

import com.brameren.environment.JavaObject;

public final class OptionalAction extends JavaObject {
	private OptionalAction(long javaPointer) {
		super(javaPointer);
	}





	public final void perform() {
		throwIfClosed();
		// Performing while isPresent reports false throws IllegalStateException instead of
		// reaching native code.
		if (!isPresent()) {
			throw new IllegalStateException("No action is present or action was already performed");
		}
		performNative();
	}

	public final boolean isPresent() {
		throwIfClosed();
		return isPresentNative();
	}

	public final void dismiss() {
		throwIfClosed();
		dismissNative();
	}



	private native void performNative();

	private native boolean isPresentNative();

	private native void dismissNative();
}
