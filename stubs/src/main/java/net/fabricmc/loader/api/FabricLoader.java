package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ModInitializer;

/**
 * Stand-in for Fabric Loader: reads each fabric.mod.json on the class path and calls the main
 * entrypoints, once per process. The mixins it names are woven by MixinAgent.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private boolean initialized;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    public static List<JsonObject> mods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(new JsonParser().parse(reader).getAsJsonObject());
            }
        }
        return mods;
    }

    public synchronized void initializeMods() throws Exception {
        if (initialized) return;
        initialized = true;
        for (JsonObject mod : mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            // Only main entries run, each a class-name string; Fabric Loader also runs server
            // entrypoints on dedicated servers and accepts adapter objects and method or field
            // references.
            if (entrypoints == null || !entrypoints.has("main")) continue;
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }
}
