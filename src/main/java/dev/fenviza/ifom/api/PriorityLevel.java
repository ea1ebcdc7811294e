package dev.fenviza.ifom.api;

/**
 * PriorityLevel enumerates work urgency.
 */
public enum PriorityLevel {
    /**
     * Constants are declared from most to least urgent, so ordinal order follows urgency.
     */
    CRITICAL, // must always execute promptly
    HIGH,     // important
    NORMAL,
    LOW,
    BEST_EFFORT // may be skipped or coalesced under load
}
