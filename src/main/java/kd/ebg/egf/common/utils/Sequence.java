/*
 * Generates numeric sequence numbers: the current time in milliseconds followed by a rolling
 * five-digit counter, 18 digits in all.
 */
package kd.ebg.egf.common.utils;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {

    private static final AtomicLong COUNTER = new AtomicLong();

    public static String genSequence() {
        return gen18Sequence();
    }

    public static String gen18Sequence() {
        return String.format("%013d%05d", System.currentTimeMillis(), COUNTER.incrementAndGet() % 100000);
    }
}
