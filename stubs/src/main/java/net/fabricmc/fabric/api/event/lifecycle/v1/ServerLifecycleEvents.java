package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Fabric API's ServerLifecycleEvents: started and stopping. */
public final class ServerLifecycleEvents {
    /**
     * Fabric API also has SERVER_STARTING and SERVER_STOPPED; this stub has neither.
     */
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(handlers -> server ->
        handlers.forEach(handler -> handler.onServerStarted(server)));
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(handlers -> server ->
        handlers.forEach(handler -> handler.onServerStopping(server)));

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
