/*
 * Reports whether more than a fixed number of milliseconds of wall-clock time has passed since the
 * last start. A stopped or never-started timer never times out, and start restarts the interval.
 */
package com.bribetra.android.dot.livenesscheck.controller;

public class TimeoutTimer {

    private final long timeoutMs;

    private boolean running;

    private long startTimeMs;

    public TimeoutTimer(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void start() {
        startTimeMs = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        startTimeMs = 0;
        running = false;
    }

    public boolean isTimedOut() {
        if (!running) {
            return false;
        }

        // The comparison is strict: with 350 ms, exactly 350 elapsed is not a timeout, but 351 is.
        return System.currentTimeMillis() - startTimeMs > timeoutMs;
    }
}
