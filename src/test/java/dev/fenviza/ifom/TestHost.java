package dev.fenviza.ifom;

import dev.fenviza.ifom.config.ModConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Starts the stand-in server as its main does (mods loaded once per process), plus shared test helpers. */
final class TestHost {
    static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("pz.labs/IFOM/config.yaml");
    private static int players;

    private TestHost() {
    }

    static MinecraftServer startServer() throws Exception {
        FabricLoader.getInstance().initializeMods();
        MinecraftServer server = new MinecraftServer();
        server.start();
        return server;
    }

    /** A player with a name no earlier test used, as the rate limiter's maps are static. */
    static ServerPlayer join(MinecraftServer server, String name, int opLevel, double x) {
        return server.addPlayer(name + ++players, opLevel, x, 0, 0);
    }

    /** What the action writes to standard output and standard error (the log). */
    static String capture(Runnable action) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Deletes the config file and puts ModConfig's values back to ConfigData's defaults. */
    static void resetConfig() throws Exception {
        Files.deleteIfExists(CONFIG_FILE);
        ModConfig.ConfigData defaults = new ModConfig.ConfigData();
        for (Field field : ModConfig.ConfigData.class.getFields()) ModConfig.class.getField(field.getName()).set(null, field.get(defaults));
    }
}
