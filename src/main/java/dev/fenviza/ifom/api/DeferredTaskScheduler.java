package dev.fenviza.ifom.api;

import java.time.Duration;
import java.util.concurrent.ScheduledFuture;

/**
 * DeferredTaskScheduler: schedules tasks with coalescing keys.
 */
public interface DeferredTaskScheduler {
    /**
     * Returns the future so callers can cancel; the key groups tasks for coalescing.
     */
    ScheduledFuture<?> schedule(Runnable task, Duration delay, CoalesceKey key);

    /** Submit task for coalescing: if existing task with same key pending, replace payload. */
    void submitCoalesced(Runnable task, CoalesceKey key);
}
