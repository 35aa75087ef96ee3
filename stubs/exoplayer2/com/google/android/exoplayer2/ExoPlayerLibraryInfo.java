/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): the library version, which the project reads by reflection.
 */
package com.google.android.exoplayer2;

public final class ExoPlayerLibraryInfo {
    /** Version 2.6.1 as an integer. */
    public static final int VERSION_INT = 2006001;

    private ExoPlayerLibraryInfo() {
    }
}
