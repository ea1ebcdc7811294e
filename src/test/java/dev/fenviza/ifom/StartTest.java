/*
 * Starts a server and walks its command tree: one root literal ifom whose first child is license,
 * which holds register and status, with register taking a key argument. The test then checks that
 * stopping the server logs the stop message.
 */
package dev.fenviza.ifom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class StartTest {
    private static List<String> names(CommandNode<CommandSourceStack> node) {
        return node.getChildren().stream().map(CommandNode::getName).toList();
    }

    @Test
    void modLoadsFromFabricModJsonRegistersOneLicenseTreeAndLogsStopping() throws Exception {
        MinecraftServer server = TestHost.startServer();

        CommandNode<CommandSourceStack> root = server.getCommands().getDispatcher().getRoot();
        assertEquals(List.of("ifom"), names(root));
        // This takes ifom's first child and relies on license being that child.
        CommandNode<CommandSourceStack> license = root.getChildren().iterator().next().getChildren().iterator().next();
        assertEquals("license", license.getName());
        // Children keep their registration order, so the list order matters.
        assertEquals(List.of("register", "status"), names(license));
        // The first child of license is register, whose only child is key.
        assertEquals(List.of("key"), names(license.getChildren().iterator().next()));

        assertTrue(TestHost.capture(server::stop).contains("Server stopping \u2014 free-tier schedulers will be allowed to terminate."));
    }
}
