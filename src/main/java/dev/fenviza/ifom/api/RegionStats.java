/*
 * Holds per-region usage, backlog and per-priority counts, all set once in the constructor and
 * read through getters.
 */
package dev.fenviza.ifom.api;

import java.util.Map;

/**
 * RegionStats: useful metrics for decision-making (usage, backlog, priorities).
 */
public class RegionStats {
    private final long recentUsageMillis;
    private final int backlog;
    private final Map<PriorityLevel, Integer> priorityDistribution;

    public RegionStats(long recentUsageMillis, int backlog, Map<PriorityLevel, Integer> priorityDistribution) {
        this.recentUsageMillis = recentUsageMillis;
        this.backlog = backlog;
        // The map is kept exactly as passed in, so later changes the caller makes to it show
        // through getPriorityDistribution.
        this.priorityDistribution = priorityDistribution;
    }

    public long getRecentUsageMillis() { return recentUsageMillis; }
    public int getBacklog() { return backlog; }
    public Map<PriorityLevel, Integer> getPriorityDistribution() { return priorityDistribution; }
}
