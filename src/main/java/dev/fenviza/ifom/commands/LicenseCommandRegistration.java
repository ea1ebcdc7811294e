/*
 * Registers the /ifom license command tree with the server dispatcher from a static initializer,
 * so the callback is only hooked once this class is loaded. The register and status subcommands
 * hand off to LicenseCommands and send the result back to the command source.
 */
package dev.fenviza.ifom.commands;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.fenviza.ifom.config.ModConfig;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.server.permissions.PermissionLevel;

public class LicenseCommandRegistration {
    static {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Read when the dispatcher is built, so the config must be loaded first. A value
            // outside 0 to 4 is clamped; for example, 9 becomes 4.
            int permissionLevel = ModConfig.sanitizePermissionLevel(ModConfig.licenseCommandPermissionLevel);
            PermissionCheck permissionCheck = new PermissionCheck.Require(new Permission.HasCommandLevel(PermissionLevel.byId(permissionLevel)));

            var root = Commands.literal("ifom")
                .then(Commands.literal("license")
                    .then(Commands.literal("register")
                        .requires(Commands.hasPermission(permissionCheck))
                        .then(Commands.argument("key", StringArgumentType.string()).executes(ctx -> {
                            String key = StringArgumentType.getString(ctx, "key");
                            boolean ok = LicenseCommands.registerKey(key);
                            ctx.getSource().sendSystemMessage(Component.literal(ok ? "License accepted" : "Invalid key"));
                            // Returns 0 for a rejected key, so the command counts as failed.
                            return ok ? 1 : 0;
                        })))
                    .then(Commands.literal("status")
                        .requires(Commands.hasPermission(permissionCheck))
                        .executes(ctx -> {
                            String status = LicenseCommands.getStatusString();
                            ctx.getSource().sendSystemMessage(Component.literal(status));
                            return 1;
                        })));

            dispatcher.register(root);
        });
    }
}
