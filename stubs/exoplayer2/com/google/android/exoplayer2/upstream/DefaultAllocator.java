/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): an allocator that keeps the target size it is given.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator implements Allocator {
    private final boolean trimOnReset;
    private int targetBufferSize;

    /**
     * Ignores individualAllocationSize, which ExoPlayer uses as each allocation's size.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
    }

    public synchronized void reset() {
        if (trimOnReset) {
            setTargetBufferSize(0);
        }
    }

    public synchronized void setTargetBufferSize(int targetBufferSize) {
        this.targetBufferSize = targetBufferSize;
    }
}
