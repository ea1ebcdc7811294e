package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's ServerPlayer: a name, an op level, its listener and the messages it received. */
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    public final List<String> receivedMessages = new ArrayList<>();
    private final GameProfile gameProfile;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, int permissionLevel) {
        this.gameProfile = gameProfile;
        this.permissionLevel = permissionLevel;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    /**
     * Messages are only kept as plain text in receivedMessages; Minecraft sends them to the client
     * through the connection.
     */
    public void sendSystemMessage(Component message) {
        receivedMessages.add(message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(permissionLevel, this::sendSystemMessage);
    }
}
