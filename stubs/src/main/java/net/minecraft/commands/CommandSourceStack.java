package net.minecraft.commands;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's CommandSourceStack: who runs a command, at which op level, and where replies go. */
public class CommandSourceStack {
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(int permissionLevel, Consumer<Component> output) {
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public void sendSystemMessage(Component message) {
        output.accept(message);
    }
}
