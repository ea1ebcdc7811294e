package dev.fenviza.ifom;

import dev.fenviza.ifom.config.ModConfig;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * OptimizationController provides server-side hooks for optimisations
 * controlled by ModConfig.
 */
public final class OptimizationController {

    /**
     * Zero means no tick has been seen yet; the first tick only records its time.
     */
    private long lastTickNanos = 0L;
    private int tickCounter = 0;

    public void register() {
        // Register to server tick end to gather tick timing metrics
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    public void onServerTick(MinecraftServer server) {
        // elapsed spans from the end of one tick to the end of the next, so it includes idle time
        // as well as tick work. Example: with a budget of 50000000 and a 60000000ns gap, the
        // excess logged is 10000000ns.
        long now = System.nanoTime();
        if (lastTickNanos > 0) {
            long elapsed = now - lastTickNanos;
            if (elapsed > ModConfig.tickBudgetNanos) {
                // Log lightly when tick time exceeds budget
                ImprovedFabricOptimiserMod.LOGGER.debug("Server tick budget exceeded by {}ns", elapsed - ModConfig.tickBudgetNanos);
            }
        }
        lastTickNanos = now;
        tickCounter++;
    }

    /**
     * Simple entity tick culling predicate.
     * Returns true when an entity should be skipped for normal ticking cycles.
     */
    public boolean shouldCullEntityTick(Entity entity) {
        // The cheap exemptions return false before the nearest-player lookup is made.
        if (!ModConfig.enableEntityTickCulling) return false;

        // Don't cull players, riders, vehicles or removed entities
        if (entity instanceof Player) return false;
        if (entity.isPassenger() || entity.isVehicle()) return false;
        if (entity.isRemoved()) return false;

        // Only consider server level and distance to nearest player
        if (entity.level() instanceof ServerLevel) {
            ServerLevel sl = (ServerLevel) entity.level();
            // If an entity is within a close-range of any player, never cull it.
            if (sl.getNearestPlayer(entity, ModConfig.entityCullRangeBlocks) != null) return false;

            // For far-away entities, allow a configurable throttled tick schedule.
            int interval = Math.max(1, ModConfig.entityTickCullInterval);
            // Cull unless this entity's tick count aligns with the interval window.
            return (entity.tickCount % interval) != 0;
        }
        return false;
    }

    public boolean shouldBatchAutosave() {
        // tickCounter counts completed server ticks. With an interval of 100, this is true after
        // 100, 200 and so on ticks have ended.
        return ModConfig.enableAsyncSaveBatching && (tickCounter % ModConfig.autosaveBatchIntervalTicks == 0);
    }

    public boolean shouldPrioritizeChunkUnload() {
        return ModConfig.enableChunkUnloadPriority;
    }

    /**
     * Check if rate limiting is enabled for network protection.
     */
    public boolean shouldApplyRateLimiting() {
        return ModConfig.enableRateLimiting;
    }

    /**
     * Get the configured rate limit threshold for general packets.
     */
    public int getRateLimitPacketsPerSecond() {
        return ModConfig.rateLimitPacketsPerSecond;
    }

    /**
     * Get the configured cooldown threshold for command execution.
     */
    public int getRateLimitCommandThresholdSeconds() {
        return ModConfig.rateLimitCommandThresholdSeconds;
    }

    /**
     * Get the configured cooldown threshold for chat messages.
     */
    public int getRateLimitChatThresholdSeconds() {
        return ModConfig.rateLimitChatThresholdSeconds;
    }
}
