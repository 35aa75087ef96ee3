/*
 * Engine stand-in: what the express option builders' shadows share. A setter keeps its value on the builder
 * (EnginePlatform.values(builder)); build hands out an options object that carries the values set
 * (EnginePlatform.values(options)), keyed by the setter's name without "with" (e.g. "streamToken").
 */
package com.brameren.express;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.RealObject;

import java.util.HashMap;
import java.util.Map;

abstract class ExpressBuilder<B> {
    @RealObject
    protected B realBuilder;

    protected B with(String key, Object value) {
        EnginePlatform.values(realBuilder).put(key, value instanceof Object[] ? ((Object[]) value).clone() : value);
        return realBuilder;
    }

    protected <O> O build(Class<O> type) {
        return options(type, EnginePlatform.values(realBuilder));
    }

    /** Options of the type carrying the values, as a builder would hand them out. */
    static <O> O options(Class<O> type, Map<String, Object> values) {
        final O options = EnginePlatform.create(type);
        EnginePlatform.values(options).putAll(values);
        return options;
    }

    /** A copy of the values that options carry (none for null options). */
    static Map<String, Object> values(Object options) {
        return options == null ? new HashMap<String, Object>() : new HashMap<>(EnginePlatform.values(options));
    }
}
