package net.minecraft.server.network;

import com.mojang.brigadier.tree.CommandNode;

import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's ServerGamePacketListenerImpl. There is no network: the handlers are
 * called directly with the packet's text, as the network layer would.
 */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void handleChat(String message) {
        server.broadcast("<" + player.getGameProfile().name() + "> " + message);
    }

    public void handleChatCommand(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** Answers with the command names visible to the player that start with the text typed. */
    public void handleCustomCommandSuggestions(String text) {
        String typed = text.startsWith("/") ? text.substring(1) : text;
        CommandSourceStack source = player.createCommandSourceStack();
        player.sendSystemMessage(Component.literal(server.getCommands().getDispatcher().getRoot().getChildren().stream()
            .filter(node -> node.canUse(source) && node.getName().startsWith(typed))
            .map(CommandNode::getName).collect(Collectors.joining(", ", "Suggestions: ", ""))));
    }
}
