package com.brameren.pcast;

/**
 * PCastInitializeOptions are an optional set of parameters applied when a PCast is initialized;
 * a new instance holds the defaults.
 */
public final class PCastInitializeOptions {
}
