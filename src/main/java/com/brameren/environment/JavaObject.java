package com.brameren.environment;

import java.io.Closeable;
import java.io.IOException;

/**
 * Base java class for all unmanaged classes
 */
public class JavaObject implements Closeable {

	/**
	 * Sets the pointer to -1. This constructor is private, so subclasses always go through the
	 * pointer constructor.
	 */
	private JavaObject() {
		javaPointer_ = -1;
	}




	/**
	 * Manually disposes current SDK instance
	 *
	 * @throws IOException I/O Exception
	 */
	@Override
	public final void close() throws IOException {
		// Both close and finalize go through doDispose, so the native object is released at most
		// once, whichever runs first.
		doDispose();
	}

	/**
	 * Dispose status of current SDK instance
	 */
	public final synchronized boolean isClosed() {
		return isDisposed_;
	}

	/**
	 * Method which checks if current SDK instance is already disposed. In case of disposed, throws IllegalStateException
	 */
	public final void throwIfClosed() {
		if (isClosed()) {
			throw new IllegalStateException("Object [" + this + "] has been closed already");
		}
	}

	/**
	 * Releases the native object behind the given pointer
	 *
	 * @param javaPointer NativeObject javaPointer
	 */
	private static native void dispose(long javaPointer);

	/**
	 * Disposes native resources on garbage collection
	 */
	@Override
	protected final void finalize() throws Throwable {
		doDispose();
	}

	/**
	 * Constructor for JavaObject class, provides JavaObject with its native pointer
	 */
	protected JavaObject(long javaPointer) {
		this.javaPointer_ = javaPointer;
	}

	/**
	 * Returns the native part pointer
	 */
	protected final long getJavaPointer() {
		return javaPointer_;
	}

	/**
	 * Disposes the native object once
	 */
	private void doDispose() {
		// The flag is set under the lock, but dispose runs outside it. Any later caller returns
		// early, so dispose runs at most once per instance.
		synchronized (this) {
			if (isDisposed_) {
				return;
			}
			isDisposed_ = true;
		}
		dispose(javaPointer_);
	}

	private final long javaPointer_;
	private boolean isDisposed_ = false;
}
