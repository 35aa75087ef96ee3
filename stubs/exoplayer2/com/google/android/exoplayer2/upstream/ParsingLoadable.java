/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): holds the parser type that turns loaded bytes into an object.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class ParsingLoadable {
    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    /**
     * Unlike ExoPlayer's ParsingLoadable, this one can never be made or loaded.
     */
    private ParsingLoadable() {
    }
}
