package dev.fenviza.ifom.api.impl;

import dev.fenviza.ifom.api.CoalesceKey;
import dev.fenviza.ifom.api.DeferredTaskScheduler;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleDeferredTaskScheduler implements DeferredTaskScheduler {
    private static final Logger LOGGER = LoggerFactory.getLogger("ifom-scheduler");

    /**
     * Two shared worker threads run every scheduled and submitted task. They are daemons, so they
     * never keep the server's process alive once it stops.
     */
    private final ScheduledExecutorService svc = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "ifom-deferred");
        t.setDaemon(true);
        return t;
    });

    @Override
    public ScheduledFuture<?> schedule(Runnable task, Duration delay, CoalesceKey key) {
        // The delay is truncated to whole milliseconds, and the key plays no part in scheduling.
        return svc.schedule(task, delay.toMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void submitCoalesced(Runnable task, CoalesceKey key) {
        // Simple passthrough; the coalesce key is ignored. No one holds the future, so a failure is
        // logged here.
        svc.submit(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                LOGGER.error("Deferred task failed", t);
            }
        });
    }
}
