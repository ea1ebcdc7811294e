package dev.fenviza.ifom.api;

/**
 * WorkUnit is the smallest schedulable unit for optimisation decisions.
 */
public interface WorkUnit {
    /** Stable identifier for coalescing and metrics */
    String id();

    /** Priority for scheduling decisions */
    PriorityLevel priority();

    /** Estimated CPU cost in milliseconds for scheduling decisions */
    long estimatedCostMillis();

    /** If true, this work must run when eligible */
    boolean mustRun();

    /** Maximum consecutive deferrals allowed before forced execution */
    int maxSkipCount();
}
