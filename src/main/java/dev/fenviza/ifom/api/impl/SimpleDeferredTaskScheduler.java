package dev.fenviza.ifom.api.impl;

import dev.fenviza.ifom.api.CoalesceKey;
import dev.fenviza.ifom.api.DeferredTaskScheduler;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SimpleDeferredTaskScheduler implements DeferredTaskScheduler {
    /**
     * Two shared worker threads run every scheduled and submitted task.
     */
    private final ScheduledExecutorService svc = Executors.newScheduledThreadPool(2);

    @Override
    public ScheduledFuture<?> schedule(Runnable task, Duration delay, CoalesceKey key) {
        // The delay is truncated to whole milliseconds, and the key plays no part in scheduling.
        return svc.schedule(task, delay.toMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void submitCoalesced(Runnable task, CoalesceKey key) {
        // Simple passthrough; the coalesce key is ignored.
        svc.submit(task);
    }
}
