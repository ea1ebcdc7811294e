/*
 * Hands out budget tokens per region and priority, and keeps the last usage figure reported for
 * each region. Each acquire builds a fresh SimpleBudgetToken, so tokens never draw from a shared
 * pool.
 */
package dev.fenviza.ifom.api.impl;

import dev.fenviza.ifom.api.BudgetToken;
import dev.fenviza.ifom.api.PriorityLevel;
import dev.fenviza.ifom.api.RegionBudgetManager;
import dev.fenviza.ifom.api.RegionId;
import dev.fenviza.ifom.api.RegionStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleRegionBudgetManager implements RegionBudgetManager {
    private final Map<RegionId, Long> baseBudgets = new ConcurrentHashMap<>();
    private final Map<RegionId, RegionStats> stats = new ConcurrentHashMap<>();

    @Override
    public BudgetToken acquireBudget(RegionId region, PriorityLevel level) {
        // Uses the region's mapped base budget if one exists, and otherwise the priority default;
        // for example, NORMAL gives a 2 ms token.
        long base = baseBudgets.getOrDefault(region, defaultBudgetFor(level));
        return new SimpleBudgetToken(base);
    }

    @Override
    public void reportUsage(RegionId region, long millis) {
        RegionStats s = stats.get(region);
        if (s == null) {
            stats.put(region, new RegionStats(millis, 0, Map.of()));
        } else {
            // Replaces the usage with the newest value instead of adding to it, and carries the
            // backlog and priority distribution over unchanged.
            stats.put(region, new RegionStats(millis, s.getBacklog(), s.getPriorityDistribution()));
        }
    }

    @Override
    public RegionStats getStats(RegionId region) {
        // An unknown region gets a new all-zero stats object, and that object is not stored.
        return stats.getOrDefault(region, new RegionStats(0, 0, Map.of()));
    }

    private long defaultBudgetFor(PriorityLevel level) {
        return switch (level) {
            case CRITICAL -> 5L;
            case HIGH -> 3L;
            case NORMAL -> 2L;
            case LOW -> 1L;
            default -> 0L;
        };
    }
}
