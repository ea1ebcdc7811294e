package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's dedicated server: loads the mods, registers commands, fires the
 * lifecycle and tick events, ticks its one level 20 times a second and runs console commands
 * (op level 4) read from standard input. Players join through addPlayer; there is no network.
 */
public class MinecraftServer {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("Minecraft");
    private final ServerLevel level = new ServerLevel();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Queue<String> consoleInput = new ConcurrentLinkedQueue<>();
    private final Commands commands = new Commands();
    private volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        FabricLoader.getInstance().initializeMods();
        MinecraftServer server = new MinecraftServer();
        server.start();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) server.consoleInput.add(line);
            } catch (Exception e) {
                LOGGER.error("Console input failed", e);
            }
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        while (server.running) {
            long start = System.nanoTime();
            server.tickServer();
            // Late ticks are not made up: the sleep only pads each tick to 50 ms, while Minecraft
            // runs missed ticks back to back to catch up.
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        System.exit(0);
    }

    public void start() {
        // registryAccess is null here, where Minecraft passes a real CommandBuildContext.
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), null, Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        LOGGER.info("Done! For help, type \"ifom license status\"; \"stop\" ends the server.");
    }

    public void tickServer() {
        for (String line; (line = consoleInput.poll()) != null; ) runConsoleCommand(line);
        level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void runConsoleCommand(String line) {
        String command = line.strip();
        // stop is matched as text, not dispatched, so no permission check applies; in Minecraft it
        // is a registered command.
        if (command.equals("stop")) {
            stop();
        } else if (!command.isEmpty()) {
            commands.performPrefixedCommand(createCommandSourceStack(), command);
        }
    }

    public void stop() {
        LOGGER.info("Stopping server");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        running = false;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(4, message -> System.out.println(message.getString()));
    }

    public ServerPlayer addPlayer(String name, int permissionLevel, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this, new GameProfile(name), permissionLevel);
        player.setPos(x, y, z);
        level.addFreshEntity(player);
        players.add(player);
        return player;
    }

    public void broadcast(String message) {
        LOGGER.info(message);
        players.forEach(player -> player.sendSystemMessage(Component.literal(message)));
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return level;
    }
}
