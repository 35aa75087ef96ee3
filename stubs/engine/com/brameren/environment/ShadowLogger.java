/*
 * Engine stand-in: the engine's log, which PCast.collectLogMessages reads back.
 */
package com.brameren.environment;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Logger.class)
public class ShadowLogger {
    @Implementation
    protected static void trace(String message) {
        EnginePlatform.log("TRACE", message);
    }

    @Implementation
    protected static void debug(String message) {
        EnginePlatform.log("DEBUG", message);
    }

    @Implementation
    protected static void info(String message) {
        EnginePlatform.log("INFO", message);
    }

    @Implementation
    protected static void warn(String message) {
        EnginePlatform.log("WARN", message);
    }

    @Implementation
    protected static void error(String message) {
        EnginePlatform.log("ERROR", message);
    }

    @Implementation
    protected static void fatal(String message) {
        EnginePlatform.log("FATAL", message);
    }
}
