/*
 * Exercises the license commands through the server's dispatcher, both as the console (replies
 * collected in replies) and as newly joined players, then through the LicenseCommands helpers'
 * printed output and through SimpleLicenseManager on a temporary directory. The server tests leave
 * license.properties in the working directory. One test lowers the permission level through the
 * config file, which reset undoes after each test.
 */
package dev.fenviza.ifom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.fenviza.ifom.commands.LicenseCommands;
import dev.fenviza.ifom.config.ModConfig;
import dev.fenviza.ifom.license.FeatureFlag;
import dev.fenviza.ifom.license.SimpleLicenseManager;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseTest {
    /**
     * JUnit creates a new instance for each test by default, so every test starts with an empty
     * list.
     */
    private final List<String> replies = new ArrayList<>();

    @AfterEach
    void reset() throws Exception {
        // ModConfig's values are static and the config file persists, so the permission level of 0
        // written by one test would otherwise carry into later tests.
        TestHost.resetConfig();
    }

    private int console(MinecraftServer server, String command) {
        // The callback stores each reply as plain text; the tests expect a return of 1 when a
        // command is accepted and 0 when it refuses.
        return server.getCommands().performPrefixedCommand(new CommandSourceStack(4, message -> replies.add(message.getString())), command);
    }

    /** The replies a new player of that op level gets for a command sent through its listener. */
    private static List<String> asPlayer(MinecraftServer server, int opLevel, String command) {
        // join appends a counter to the name, so each call gives a new player with an empty
        // message list; a second command from the same player soon after would be dropped by the
        // command rate limit, as WovenJobsTest expects.
        var player = TestHost.join(server, "Licensee", opLevel, 0);
        player.connection.handleChatCommand(command);
        return player.receivedMessages;
    }

    private static Properties read(Path file) throws Exception {
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            props.load(reader);
        }
        return props;
    }

    @Test
    void registerAcceptsAWordAndAQuotedKeyAndStoresThem() throws Exception {
        MinecraftServer server = TestHost.startServer();
        assertEquals(1, console(server, "ifom license register abc"));
        // The quoted-string parser drops the outer quotes and turns each backslash-quote into a
        // plain quote, so the stored key is two "quoted" words.
        assertEquals(1, console(server, "ifom license register \"two \\\"quoted\\\" words\""));
        assertEquals(List.of("License accepted", "License accepted"), replies);

        // Both registrations write the same file, so the stored key is the second one.
        Properties stored = read(Path.of("license.properties"));
        assertEquals("two \"quoted\" words", stored.getProperty("key"));
        assertEquals(6, stored.getProperty("features").split(",").length);
    }

    @Test
    void registerRefusesAnEmptyQuotedKey() throws Exception {
        // An empty quoted string still parses as the key argument, so the refusal comes from the
        // register command itself.
        assertEquals(0, console(TestHost.startServer(), "ifom license register \"\""));
        assertEquals(List.of("Invalid key"), replies);
    }

    @Test
    void statusAnswersFreeTier() throws Exception {
        assertEquals(1, console(TestHost.startServer(), "ifom license status"));
        assertEquals(List.of("Free tier \u2014 all features enabled"), replies);
    }

    @Test
    void bothLeavesNeedTheConfiguredLevel() throws Exception {
        MinecraftServer server = TestHost.startServer();
        // A level 3 player gets the dispatcher's unknown-command reply for both leaves, so neither
        // node is visible below level 4.
        assertEquals(List.of("Unknown or incomplete command"), asPlayer(server, 3, "ifom license status"));
        assertEquals(List.of("Unknown or incomplete command"), asPlayer(server, 3, "ifom license register abc"));
        assertEquals(List.of("Free tier \u2014 all features enabled"), asPlayer(server, 4, "ifom license status"));
        assertEquals(List.of("License accepted"), asPlayer(server, 4, "ifom license register abc"));

        // The new level is loaded before the next server starts.
        Files.writeString(TestHost.CONFIG_FILE, "licenseCommandPermissionLevel: 0\n");
        ModConfig.load();
        MinecraftServer open = TestHost.startServer();
        assertEquals(List.of("Free tier \u2014 all features enabled"), asPlayer(open, 0, "ifom license status"));
        assertEquals(List.of("License accepted"), asPlayer(open, 0, "ifom license register abc"));
    }

    @Test
    void consoleHelpersPrintTheSameReplies() {
        String printed = TestHost.capture(() -> {
            LicenseCommands.register("abc");
            LicenseCommands.register(" ");
            LicenseCommands.status();
        });
        // Normalising the platform line separator to \n lets the comparison pass on any OS.
        assertEquals("License accepted\nInvalid key\nFree tier \u2014 all features enabled\n", printed.replace(System.lineSeparator(), "\n"));
    }

    @Test
    void managerGrantsAndWritesEveryFlagThenReadsTheStoredListBack(@TempDir Path dir) throws Exception {
        SimpleLicenseManager first = new SimpleLicenseManager(dir);
        assertEquals(EnumSet.allOf(FeatureFlag.class), first.enabledFeatures());
        assertEquals(6, read(dir.resolve("license.properties")).getProperty("features").split(",").length);
        // Callers get a set they cannot change.
        assertThrows(UnsupportedOperationException.class, () -> first.enabledFeatures().clear());
        assertFalse(first.registerLicenseKey(" "));
        assertFalse(first.registerLicenseKey(null));

        // Of the three stored names, only ENTITY_PROXY is read back as a flag.
        Files.writeString(dir.resolve("license.properties"), "features=ENTITY_PROXY,NO_SUCH_FLAG,DASHBOARD_UI\n");
        assertEquals(Set.of(FeatureFlag.ENTITY_PROXY), new SimpleLicenseManager(dir).enabledFeatures());
    }
}
