package dev.fenviza.ifom.api;

/**
 * RegionBudgetManager: governs per-region compute budgets used to decide admission and backoff.
 */
public interface RegionBudgetManager {
    /**
     * The returned token's budget is in milliseconds per tick.
     */
    BudgetToken acquireBudget(RegionId region, PriorityLevel priority);
    void reportUsage(RegionId region, long millis);
    RegionStats getStats(RegionId region);
}
