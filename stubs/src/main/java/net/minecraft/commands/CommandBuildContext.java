package net.minecraft.commands;

/** Stand-in for Minecraft's CommandBuildContext; the host hands none of its registries on. */
public interface CommandBuildContext {
}
