/*
 * Engine stand-in: an action that the app may perform once or dismiss.
 */
package com.brameren.common;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(OptionalAction.class)
public class ShadowOptionalAction {
    private Runnable action;

    /** An OptionalAction whose perform runs the given action. */
    public static OptionalAction create(Runnable action) {
        final OptionalAction optionalAction = EnginePlatform.create(OptionalAction.class);
        ((ShadowOptionalAction) Shadow.extract(optionalAction)).action = action;
        return optionalAction;
    }

    @Implementation
    protected void performNative() {
        final Runnable toRun;
        synchronized (this) {
            toRun = action;
            action = null;
        }
        if (toRun != null) {
            toRun.run();
        }
    }

    @Implementation
    protected synchronized boolean isPresentNative() {
        return action != null;
    }

    @Implementation
    protected synchronized void dismissNative() {
        action = null;
    }
}
