/*
 * Engine stand-in: a Disposable ends what it stands for once.
 */
package com.brameren.common;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(Disposable.class)
public class ShadowDisposable {
    private Runnable onDispose;

    /** A Disposable whose dispose runs the given action once. */
    public static Disposable create(Runnable onDispose) {
        final Disposable disposable = EnginePlatform.create(Disposable.class);
        ((ShadowDisposable) Shadow.extract(disposable)).onDispose = onDispose;
        return disposable;
    }

    @Implementation
    protected void disposeNative() {
        final Runnable action;
        synchronized (this) {
            action = onDispose;
            onDispose = null;
        }
        if (action != null) {
            action.run();
        }
    }
}
