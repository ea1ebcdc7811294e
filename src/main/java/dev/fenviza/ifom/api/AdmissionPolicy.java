package dev.fenviza.ifom.api;

/**
 * AdmissionPolicy describes how priorities map to budgets and backoff strategies.
 */
public interface AdmissionPolicy {
    /** Maximum CPU budget (millis per tick) allowed for a given priority in a region. */
    long maxBudgetMillis(PriorityLevel priority);

    /** Backoff factor used when region is saturated (1.0 = no backoff). */
    double backoffFactor();

    /** If true, critical work should always be accepted. */
    boolean favorCritical();
}
