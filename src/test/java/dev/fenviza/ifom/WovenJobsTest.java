/*
 * Starts a server, places entities and players, runs ticks, then checks counters and replies:
 * far-entity tick culling, per-player rate limits on chat, commands and suggestions, and the tick
 * monitor's budget log and autosave batching. Tests change ModConfig's static fields directly, and
 * reset restores the defaults afterwards.
 */
package dev.fenviza.ifom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fenviza.ifom.config.ModConfig;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs that run through the mixins woven into the host's Entity and packet listener, and the tick event. */
class WovenJobsTest {
    @AfterEach
    void reset() throws Exception {
        TestHost.resetConfig();
    }

    private static Entity place(MinecraftServer server, double x) {
        Entity entity = new Entity();
        // Only x is set, so an entity's distance from a player at the origin is just its x.
        entity.setPos(x, 0, 0);
        server.overworld().addFreshEntity(entity);
        return entity;
    }

    private static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    @Test
    void farEntitiesTickOnlyOnTheIntervalWhileExemptOnesTickEveryTime() throws Exception {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer player = TestHost.join(server, "Watcher", 0, 0);
        // The player stands at x 0: far is 1000 blocks away and near is 10.
        Entity far = place(server, 1000);
        Entity near = place(server, 10);
        Entity rider = place(server, 1000);
        Entity vehicle = place(server, 1000);
        // rider and vehicle sit as far away as far does, but riding exempts both.
        rider.startRiding(vehicle);
        Entity removed = place(server, 1000);
        removed.discard();

        tick(server, 9);
        // 3 of 9 ticks shows that, under the default config, a far entity runs once every three
        // ticks.
        assertEquals(3, far.ticksRun);
        for (Entity entity : List.of(player, near, rider, vehicle, removed)) assertEquals(9, entity.ticksRun);
    }

    @Test
    void withCullingOffEveryEntityTicks() throws Exception {
        // Set before the server starts, so it applies from the first tick.
        ModConfig.enableEntityTickCulling = false;
        MinecraftServer server = TestHost.startServer();
        Entity far = place(server, 1000);
        tick(server, 9);
        assertEquals(9, far.ticksRun);
    }

    @Test
    void chatWithinTheThresholdIsDroppedPerPlayerWhateverTheCase() throws Exception {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer steve = TestHost.join(server, "Steve", 0, 0);
        ServerPlayer alex = TestHost.join(server, "Alex", 0, 0);
        // addPlayer is called directly so this name is exactly Steve's in upper case, with no
        // counter appended.
        ServerPlayer shouting = server.addPlayer(steve.getGameProfile().name().toUpperCase(), 0, 0, 0, 0);

        steve.connection.handleChat("one");
        steve.connection.handleChat("two");
        alex.connection.handleChat("three");
        shouting.connection.handleChat("four");
        String steveName = steve.getGameProfile().name(), alexName = alex.getGameProfile().name();
        // Steve's two is within the threshold and dropped; shouting's four is dropped too, so the
        // limit ignores case in names. Alex also receives his own three.
        assertEquals(List.of("<" + steveName + "> one", "<" + alexName + "> three"), alex.receivedMessages);

        // With rate limiting off, Steve's five goes through straight away, even though it comes
        // right after his earlier chat.
        ModConfig.enableRateLimiting = false;
        steve.connection.handleChat("five");
        assertEquals("<" + steveName + "> five", alex.receivedMessages.get(2));
    }

    @Test
    void commandsWithinTheThresholdAreDroppedAndSuggestionsGetNoAnswer() throws Exception {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer op = TestHost.join(server, "Op", 4, 0);
        op.connection.handleChatCommand("/ifom license status");
        op.connection.handleChatCommand("/ifom license status");
        op.connection.handleCustomCommandSuggestions("/if");
        // The repeated command and the suggestion request from the same player are both dropped,
        // leaving one reply.
        assertEquals(List.of("Free tier \u2014 all features enabled"), op.receivedMessages);

        ServerPlayer other = TestHost.join(server, "Other", 4, 0);
        other.connection.handleCustomCommandSuggestions("/if");
        // A new player's suggestion request is answered.
        assertEquals(List.of("Suggestions: ifom"), other.receivedMessages);
    }

    @Test
    void tickMonitorLogsAnExceededBudgetAndBatchesAutosaveOnTheInterval() throws Exception {
        MinecraftServer server = TestHost.startServer();
        // A 1 ns budget is exceeded by any tick, so two ticks must log the debug line.
        ModConfig.tickBudgetNanos = 1;
        assertTrue(TestHost.capture(() -> tick(server, 2)).contains("DEBUG fenviza-improved-fabric-optimiser-mod - Server tick budget exceeded by"));

        ModConfig.autosaveBatchIntervalTicks = 5;
        int batches = 0;
        for (int i = 0; i < 10; i++) {
            server.tickServer();
            if (ImprovedFabricOptimiserMod.OPTIMIZATION_CONTROLLER.shouldBatchAutosave()) batches++;
        }
        // shouldBatchAutosave is checked after every tick; with an interval of 5, 10 ticks give 2
        // batches.
        assertEquals(2, batches);
    }
}
