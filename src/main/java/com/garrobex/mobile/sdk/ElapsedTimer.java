/*
 * Accumulates elapsed time across start/stop pairs into totalMillis; a startMillis of zero means
 * the timer is not running.
 */
package com.garrobex.mobile.sdk;

public final class ElapsedTimer {

    public ElapsedTimer() {
        reset();
    }

    public long startMillis;
    public long totalMillis;

    public final void reset() {
        startMillis = 0;
        totalMillis = 0;
    }

    public final void start(long currentTime) {

        // A start while already running keeps the first start time.
        if (this.startMillis == 0) {
            this.startMillis = currentTime;
        }
    }

    public final void stop(long currentTime) {
        // A stop while stopped adds nothing; for example, start(1000) followed by stop(1600) adds
        // 600.
        if (startMillis != 0) {
            this.totalMillis += currentTime - startMillis;
            this.startMillis = 0;
        }
    }
}
