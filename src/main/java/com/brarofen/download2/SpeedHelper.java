/*
 * Smooths a transfer rate by keeping the last five per-tick byte counts in a ring buffer,
 * averaging them and doubling the result to give bytes per second for half-second ticks; reset
 * clears everything.
 */
package com.brarofen.download2;

import java.util.Arrays;

class SpeedHelper {
    private static final int COUNT_PER_SECOND = 2;
    private static final int MAX_COUNT = 5;
    static final int TICK_INTERVAL = 500;
    private long speedBps;
    private int unitsCount;
    private long[] units = new long[5];

    SpeedHelper() {
    }

    long update(long value) {
        this.unitsCount++;
        this.units[this.unitsCount % 5] = value;
        long total = 0;
        for (long i : this.units) {
            total += i;
        }
        if (this.unitsCount < 5) {
            // Until five samples exist, divide by the real count: a first update of 100 gives
            // 100*2/1 = 200.
            this.speedBps = (total * 2) / this.unitsCount;
        } else {
            this.speedBps = (total * 2) / 5;
        }
        return this.speedBps;
    }

    void reset() {
        Arrays.fill(this.units, 0L);
        this.unitsCount = 0;
        this.speedBps = 0L;
    }
}
