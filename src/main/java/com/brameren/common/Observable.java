package com.brameren.common;

import com.brameren.environment.JavaObject;

/**
 * Read / write property with additional event propagation functionality.
 *
 * @param <T> type of an object what this {@link Observable} holds
 */
public final class Observable<T> extends JavaObject {


	/// <summary>
	/// Subscribes a handler which is called back with the value held by this Observable
	/// </summary>
	/// <param name="onChangedHandler">Handler to be called on changes.</param>
	/// <returns>Returns a Disposable for the subscription</returns>


	public Disposable subscribe(OnChangedHandler onChangedHandler) {
		// Keep the returned Disposable, because it is the handle for this subscription.
		throwIfClosed();
		return subscribeNative(onChangedHandler);
	}

	/// <summary>
	/// Gets the current value of the Observable
	/// </summary>

	public T getValue() {
		throwIfClosed();
		return getValueNative();
	}

	/// <summary>
	/// Sets the value of the Observable
	/// </summary>
	/// <param name="value">Value to set</param>

	public void setValue(T value) {
		throwIfClosed();
		setValueNative(value);
	}

	/**
	 * Created only by native code for an existing native property. The private constructor blocks
	 * Java construction.
	 */
	private Observable(long javaPointer) {
		super(javaPointer);
	}


	/**
	 * Receives each value the Observable propagates.
	 */
	public interface OnChangedHandler<T> {


		void onEvent(T value);

	}


	private native Disposable subscribeNative(OnChangedHandler onChangedHandler);

	private native T getValueNative();

	private native void setValueNative(T value);
}
