/*
 * Holds a millisecond budget that callers draw down with consume until release empties it. The
 * count is atomic, so threads can share one token.
 */
package dev.fenviza.ifom.api.impl;

import dev.fenviza.ifom.api.BudgetToken;

import java.util.concurrent.atomic.AtomicLong;

public class SimpleBudgetToken implements BudgetToken {
    private final AtomicLong remaining;
    private volatile boolean released = false;

    public SimpleBudgetToken(long millis) {
        // A negative start is clamped to zero.
        this.remaining = new AtomicLong(Math.max(0, millis));
    }

    @Override
    public long getBudgetMillis() {
        return Math.max(0, remaining.get());
    }

    @Override
    public void consume(long millis) {
        if (released) throw new IllegalStateException("token released");
        long before;
        // Retries the compare-and-set if another thread consumed in between. A request larger than
        // what remains throws and takes nothing; for example, 5 left and 7 asked throws.
        do {
            before = remaining.get();
            if (millis > before) throw new IllegalStateException("insufficient budget");
        } while (!remaining.compareAndSet(before, before - millis));
    }

    @Override
    public void release() {
        released = true;
        remaining.set(0);
    }
}
