package com.torneno.common.monitoring;

/**
 * Measures the time since it was made.
 */
public class Stopwatch {
    private final long startNanos = System.nanoTime();

    public long measureMillis() {
        // Integer division truncates: 1,999,999 ns elapsed gives 1 ms.
        return (System.nanoTime() - startNanos) / 1_000_000;
    }
}
