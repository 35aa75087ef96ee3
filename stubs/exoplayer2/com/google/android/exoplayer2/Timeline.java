/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): the periods of what a player plays, placed in its window.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getPeriodCount() {
            return 0;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period) {
            throw new IndexOutOfBoundsException("Empty timeline");
        }
    };

    public final boolean isEmpty() {
        return getPeriodCount() == 0;
    }

    public abstract int getPeriodCount();

    public abstract Period getPeriod(int periodIndex, Period period);

    public static final class Period {
        private long positionInWindowUs;

        public Period set(long positionInWindowUs) {
            this.positionInWindowUs = positionInWindowUs;
            return this;
        }

        public long getPositionInWindowMs() {
            return C.usToMs(positionInWindowUs);
        }
    }
}
