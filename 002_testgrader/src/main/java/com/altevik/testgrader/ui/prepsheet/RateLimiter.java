/*
 * Reports whether 12 seconds have passed since the last call that returned true, and restarts the
 * window on each such call.
 */
package com.altevik.testgrader.ui.prepsheet;

public final class RateLimiter {

    private final long intervalMillis;
    private long lastCheckMillis;

    public RateLimiter() {
        this(12000L);
    }

    // The interval argument is ignored; the interval is always 12 seconds.
    private RateLimiter(long intervalMillis) {
        this.intervalMillis = 12000L;
    }

    public final boolean isIntervalElapsed() {
        final long now = System.currentTimeMillis();
        // lastCheckMillis starts at 0, so the first call always returns true.
        final boolean intervalElapsed = now - lastCheckMillis > intervalMillis;
        if (intervalElapsed) {
            lastCheckMillis = now;
        }
        return intervalElapsed;
    }
}
