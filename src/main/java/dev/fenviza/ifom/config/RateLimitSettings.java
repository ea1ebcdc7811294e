/*
 * Clamps rate-limit settings to their minimums and converts seconds to ticks.
 */
package dev.fenviza.ifom.config;

public final class RateLimitSettings {
    private RateLimitSettings() {
        // utility
    }

    public static int sanitizeThresholdSeconds(int seconds) {
        return Math.max(1, seconds);
    }

    public static int toTickThreshold(int thresholdSeconds) {
        // Uses 20 ticks per second, so 6 seconds gives 120 ticks. A value of 0 is first raised to
        // 1, giving 20.
        return sanitizeThresholdSeconds(thresholdSeconds) * 20;
    }

    public static int sanitizePacketThreshold(int threshold) {
        return Math.max(1, threshold);
    }

    public static int sanitizePacketsPerSecond(int packetsPerSecond) {
        return Math.max(0, packetsPerSecond);
    }
}
