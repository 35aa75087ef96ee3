/*
 * Engine stand-in: an observable value held on the engine's side.
 */
package com.brameren.common;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Implements(Observable.class)
public class ShadowObservable {
    private Object value;
    private final List<Observable.OnChangedHandler> handlers = new ArrayList<>();

    /** A new observable holding the value. */
    @SuppressWarnings("unchecked")
    public static <T> Observable<T> create(T value) {
        final Observable<T> observable = EnginePlatform.create(Observable.class);
        ((ShadowObservable) Shadow.extract(observable)).value = value;
        return observable;
    }

    /** Sets the value of an observable from the engine's side, as setValue does. */
    public static <T> void set(Observable<T> observable, T value) {
        ((ShadowObservable) Shadow.extract(observable)).setValueNative(value);
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected Disposable subscribeNative(final Observable.OnChangedHandler onChangedHandler) {
        final Object current;
        synchronized (this) {
            handlers.add(onChangedHandler);
            current = value;
        }
        onChangedHandler.onEvent(current);
        return ShadowDisposable.create(new Runnable() {
            @Override
            public void run() {
                synchronized (ShadowObservable.this) {
                    handlers.remove(onChangedHandler);
                }
            }
        });
    }

    @Implementation
    protected synchronized Object getValueNative() {
        return value;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected void setValueNative(Object newValue) {
        final List<Observable.OnChangedHandler> toCall;
        synchronized (this) {
            if (Objects.equals(value, newValue)) {
                return;
            }
            value = newValue;
            toCall = new ArrayList<>(handlers);
        }
        for (Observable.OnChangedHandler handler : toCall) {
            handler.onEvent(newValue);
        }
    }
}
