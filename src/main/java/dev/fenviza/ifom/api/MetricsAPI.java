package dev.fenviza.ifom.api;

import java.util.function.Supplier;

/**
 * MetricsAPI: counters, histograms and gauges for observability.
 */
public interface MetricsAPI {
    /**
     * Counter names are free strings; delta is added to the named counter.
     */
    void increment(String name, long delta);
    void recordHistogram(String name, long value);
    void gauge(String name, Supplier<Number> supplier);
}
