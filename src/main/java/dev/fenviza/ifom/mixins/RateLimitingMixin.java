package dev.fenviza.ifom.mixins;

import dev.fenviza.ifom.ImprovedFabricOptimiserMod;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rate limits chat, command and command suggestion processing per player
 * whenever the optimization controller asks for rate limiting.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class RateLimitingMixin {

    /**
     * May be null. The handlers then fall back to the shared id unknown.
     */
    @Shadow public ServerPlayer player;

    // Records last time a player sent a chat message (ms since epoch)
    @Unique
    private static final ConcurrentMap<String, Long> LAST_CHAT_TIMESTAMPS = new ConcurrentHashMap<>();

    // Records last time a player executed a command (ms since epoch)
    @Unique
    private static final ConcurrentMap<String, Long> LAST_COMMAND_TIMESTAMPS = new ConcurrentHashMap<>();

    // Records last time a player's command suggestions were answered (ms since epoch)
    @Unique
    private static final ConcurrentMap<String, Long> LAST_SUGGESTION_TIMESTAMPS = new ConcurrentHashMap<>();

    // Intercept chat processing
    @Inject(method = "handleChat", at = @At("HEAD"), cancellable = true)
    private void ifom$maybeRateLimitChat(CallbackInfo ci) {
        if (!ImprovedFabricOptimiserMod.OPTIMIZATION_CONTROLLER.shouldApplyRateLimiting()) {
            return;
        }

        // Keyed by lowercased profile name, so names differing only in case share one slot. All
        // null-player packets share unknown. The static maps outlive reconnects.
        final String id = player != null ? player.getGameProfile().name().toLowerCase() : "unknown";
        final long now = System.currentTimeMillis();
        // The default of 0 lets a player's first message through.
        final long last = LAST_CHAT_TIMESTAMPS.getOrDefault(id, 0L);

        // The threshold is in seconds. For example, 2 gives 2000 ms, so a message 1500 ms after
        // the last accepted one is dropped. A threshold of 0 never drops.
        if (now - last < ImprovedFabricOptimiserMod.OPTIMIZATION_CONTROLLER.getRateLimitChatThresholdSeconds() * 1000L) {
            ci.cancel();
            return;
        }

        // Only accepted messages update the time, so dropped ones do not extend the wait.
        LAST_CHAT_TIMESTAMPS.put(id, now);
    }

    // Intercept command handling
    @Inject(method = "handleChatCommand", at = @At("HEAD"), cancellable = true)
    private void ifom$maybeRateLimitCommand(CallbackInfo ci) {
        if (!ImprovedFabricOptimiserMod.OPTIMIZATION_CONTROLLER.shouldApplyRateLimiting()) {
            return;
        }

        final String id = player != null ? player.getGameProfile().name().toLowerCase() : "unknown";
        final long now = System.currentTimeMillis();
        final long last = LAST_COMMAND_TIMESTAMPS.getOrDefault(id, 0L);

        // Uses the same window arithmetic as chat, with the command threshold.
        if (now - last < ImprovedFabricOptimiserMod.OPTIMIZATION_CONTROLLER.getRateLimitCommandThresholdSeconds() * 1000L) {
            ci.cancel();
            return;
        }

        // Recording here also gates suggestions, which read this map.
        LAST_COMMAND_TIMESTAMPS.put(id, now);
    }

    // Rate limit command suggestions (tab completion)
    @Inject(method = "handleCustomCommandSuggestions", at = @At("HEAD"), cancellable = true)
    private void ifom$maybeRateLimitSuggestions(CallbackInfo ci) {
        if (!ImprovedFabricOptimiserMod.OPTIMIZATION_CONTROLLER.shouldApplyRateLimiting()) {
            return;
        }

        // Apply same rate limiting to suggestions as commands
        final String id = player != null ? player.getGameProfile().name().toLowerCase() : "unknown";
        final long now = System.currentTimeMillis();
        // Limited by the later of the last accepted command and the last answered suggestion. Only
        // the suggestion map is written, so asking for suggestions never delays a command.
        final long last = Math.max(LAST_COMMAND_TIMESTAMPS.getOrDefault(id, 0L), LAST_SUGGESTION_TIMESTAMPS.getOrDefault(id, 0L));

        if (now - last < ImprovedFabricOptimiserMod.OPTIMIZATION_CONTROLLER.getRateLimitCommandThresholdSeconds() * 1000L) {
            ci.cancel();
            return;
        }

        LAST_SUGGESTION_TIMESTAMPS.put(id, now);
    }
}
