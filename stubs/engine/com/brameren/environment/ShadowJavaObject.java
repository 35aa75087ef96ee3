/*
 * Engine stand-in (see stubs/README in the project README): releases the native object behind a JavaObject.
 */
package com.brameren.environment;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JavaObject.class)
public class ShadowJavaObject {
    @Implementation
    protected static void dispose(long javaPointer) {
        EnginePlatform.release(javaPointer);
    }
}
