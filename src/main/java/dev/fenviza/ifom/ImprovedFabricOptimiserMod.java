/*
 * Mod entry point: the shared service singletons are built when the class loads, then
 * initialisation loads ModConfig, hooks the optimisation controller into server ticks and
 * registers the /ifom license command tree. ModConfig.load runs first, so the permission level and
 * the controller's settings see loaded values rather than defaults. The command tree is built
 * twice, once through Fabric's command callback and once on server start, and both copies call
 * LicenseCommands to check keys and produce status text. Each registration step is wrapped on its
 * own, so a failure in one does not stop the later steps or the final log line.
 */
package dev.fenviza.ifom;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.fenviza.ifom.api.DeferredTaskScheduler;
import dev.fenviza.ifom.api.PacketCoalescer;
import dev.fenviza.ifom.api.RegionBudgetManager;
import dev.fenviza.ifom.api.impl.SimpleDeferredTaskScheduler;
import dev.fenviza.ifom.api.impl.SimplePacketCoalescer;
import dev.fenviza.ifom.api.impl.SimpleRegionBudgetManager;
import dev.fenviza.ifom.commands.LicenseCommands;
import dev.fenviza.ifom.config.ModConfig;
import dev.fenviza.ifom.license.LicenseManager;
import dev.fenviza.ifom.license.SimpleLicenseManager;

import java.nio.file.Paths;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.server.permissions.PermissionLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric calls onInitialize once at startup; the static fields below already exist by then,
 * because they are created when the class is first loaded.
 */
public final class ImprovedFabricOptimiserMod implements ModInitializer {
    /**
     * Serves both as the logger name and as the mod name in the startup message.
     */
    public static final String MOD_ID = "fenviza-improved-fabric-optimiser-mod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Free-tier server-side optimisations controller
    public static final OptimizationController OPTIMIZATION_CONTROLLER = new OptimizationController();

    // Concrete service implementations (free-tier helpers)
    public static final LicenseManager LICENSE_MANAGER = new SimpleLicenseManager(Paths.get("."));
    /**
     * Static, so all other code shares one instance of each service.
     */
    public static final RegionBudgetManager REGION_BUDGET_MANAGER = new SimpleRegionBudgetManager();
    public static final DeferredTaskScheduler DEFERRED_SCHEDULER = new SimpleDeferredTaskScheduler();
    public static final PacketCoalescer PACKET_COALESCER = new SimplePacketCoalescer();

    @Override
    public void onInitialize() {
        // Load configuration
        ModConfig.load();

        // Register server-side optimisation hooks
        OPTIMIZATION_CONTROLLER.register();

        // Load the optional LicenseCommandRegistration class if present; its absence is ignored.
        try {
            // Class.forName also initialises the class, so any static initialiser it has runs
            // here; if the class is absent, startup simply carries on.
            Class.forName("dev.fenviza.ifom.commands.LicenseCommandRegistration");
        } catch (ClassNotFoundException ignored) {
            // ignore
        }

        // Register the command tree via the Fabric command registration callback.
        // The same tree is registered again once the server has started.
        try {
            // The callback runs whenever the server builds its command dispatcher, and it reads
            // the permission level from config at that moment, so a later config change only
            // affects trees built afterwards.
            CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
                // Reuse the helper in dev.fenviza.ifom.commands.LicenseCommands for key handling
                int permissionLevel = ModConfig.sanitizePermissionLevel(ModConfig.licenseCommandPermissionLevel);
                // Both subcommands share this one check, so register and status need the same
                // configured permission level.
                PermissionCheck permissionCheck = new PermissionCheck.Require(new Permission.HasCommandLevel(PermissionLevel.byId(permissionLevel)));
                dispatcher.register(Commands.literal("ifom")
                    .then(Commands.literal("license")
                        .then(Commands.literal("register")
                            .requires(Commands.hasPermission(permissionCheck))
                            .then(Commands.argument("key", StringArgumentType.string())
                                .executes(ctx -> {
                                    // StringArgumentType.string() accepts a single word or a
                                    // double-quoted string, so a key containing spaces must be
                                    // quoted.
                                    String key = StringArgumentType.getString(ctx, "key");
                                    boolean ok = LicenseCommands.registerKey(key);
                                    ctx.getSource().sendSystemMessage(Component.literal(ok ? "License accepted" : "Invalid key"));
                                    // The return value is the command's result: 1 for an accepted
                                    // key, 0 for a rejected one.
                                    return ok ? 1 : 0;
                                })
                            )
                        )
                        .then(Commands.literal("status")
                            .requires(Commands.hasPermission(permissionCheck))
                            .executes(ctx -> {
                                // Status always returns 1, whatever the status text says.
                                String status = LicenseCommands.getStatusString();
                                ctx.getSource().sendSystemMessage(Component.literal(status));
                                return 1;
                            })
                        )
                    )
                );
            });
        } catch (Throwable ignored) {
        }

        try {
            // This hook only writes a log line and does not touch the scheduler or the other
            // service fields.
            ServerLifecycleEvents.SERVER_STOPPING.register((MinecraftServer server) -> {
                LOGGER.info("Server stopping \u2014 free-tier schedulers will be allowed to terminate.");
            });
        } catch (Throwable ignored) {
        }

        try {
            // Registers the same tree again on the live server's dispatcher. Brigadier merges
            // literal nodes that share a name, so the ifom, license, register and status nodes are
            // reused and their handlers replaced rather than added twice.
            ServerLifecycleEvents.SERVER_STARTED.register((MinecraftServer server) -> {
                try {
                    // Get the command dispatcher from the server's command registry
                    CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
                    int permissionLevel = ModConfig.sanitizePermissionLevel(ModConfig.licenseCommandPermissionLevel);
                    PermissionCheck permissionCheck = new PermissionCheck.Require(new Permission.HasCommandLevel(PermissionLevel.byId(permissionLevel)));
                    // Register the root 'ifom' command tree with license subtree
                    dispatcher.register(Commands.literal("ifom")
                        .then(Commands.literal("license")
                            .then(Commands.literal("register")
                                .requires(Commands.hasPermission(permissionCheck))
                                .then(Commands.argument("key", StringArgumentType.string())
                                    .executes(ctx -> {
                                        String key = StringArgumentType.getString(ctx, "key");
                                        boolean ok = LicenseCommands.registerKey(key);
                                        ctx.getSource().sendSystemMessage(Component.literal(ok ? "License accepted" : "Invalid key"));
                                        return ok ? 1 : 0;
                                    })
                                )
                            )
                            .then(Commands.literal("status")
                                .requires(Commands.hasPermission(permissionCheck))
                                .executes(ctx -> {
                                    String status = LicenseCommands.getStatusString();
                                    ctx.getSource().sendSystemMessage(Component.literal(status));
                                    return 1;
                                })
                            )
                        )
                    );
                } catch (Throwable t) {
                    // A failure is logged at debug level with only its message and no stack trace,
                    // and the server keeps running.
                    LOGGER.debug("Failed to register commands on server start: {}", t.getMessage());
                }
            });
        } catch (Throwable ignored) {
        }

        // This line runs even if any command or lifecycle registration above failed, because each
        // of those failures was caught.
        LOGGER.info("Loaded {} with server-side free-tier optimisations enabled.", MOD_ID);
    }
}
