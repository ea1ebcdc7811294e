/*
 * Checks how ModConfig.load reads, writes and bounds the YAML file at TestHost.CONFIG_FILE, using
 * the captured log to see which outcome occurred. The static values and the file are reset both
 * before and after each test, so every load starts from the defaults with no file.
 */
package dev.fenviza.ifom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fenviza.ifom.config.ModConfig;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModConfigTest {
    /**
     * Resetting before as well rules out a file left by another test class, which would stop the
     * first load from creating a default.
     */
    @BeforeEach
    @AfterEach
    void reset() throws Exception {
        TestHost.resetConfig();
    }

    private static String write(String yaml) throws Exception {
        // resetConfig deletes only the file, so on a first run the folder may not exist yet.
        Files.createDirectories(TestHost.CONFIG_FILE.getParent());
        Files.writeString(TestHost.CONFIG_FILE, yaml);
        return TestHost.capture(ModConfig::load);
    }

    @Test
    void firstLoadWritesPlainKeysThatTheNextLoadReadsBack() throws Exception {
        assertTrue(TestHost.capture(ModConfig::load).contains("created default"));
        String written = Files.readString(TestHost.CONFIG_FILE);
        // A !! tag would mean YAML type tags were written; the file must hold plain keys only.
        assertFalse(written.contains("!!"), written);
        assertTrue(written.contains("licenseCommandPermissionLevel: 4"), written);

        String log = TestHost.capture(ModConfig::load);
        assertTrue(log.contains("Loaded IFOM config from"), log);
        assertFalse(log.contains("Failed"), log);
    }

    @Test
    void editedValuesAreAppliedWithTheirFloorsAndClamp() throws Exception {
        // Worked bounds: entityTickCullInterval 0 becomes 1, autosave -3 becomes 1, packets per
        // second -5 becomes 0, cull range 0 stays 0, and permission level 9 is clamped to 4.
        write("enableRateLimiting: false\ntickBudgetNanos: 123\nentityCullRangeBlocks: 0\nentityTickCullInterval: 0\n"
            + "autosaveBatchIntervalTicks: -3\npacketCoalescingMaxPackets: 0\npacketCoalescingFlushIntervalTicks: 0\n"
            + "rateLimitPacketsPerSecond: -5\nrateLimitCommandThresholdSeconds: 0\nrateLimitChatThresholdSeconds: 7\n"
            + "licenseCommandPermissionLevel: 9\n");
        assertFalse(ModConfig.enableRateLimiting);
        assertEquals(123, ModConfig.tickBudgetNanos);
        assertEquals(0, ModConfig.entityCullRangeBlocks);
        assertEquals(1, ModConfig.entityTickCullInterval);
        assertEquals(1, ModConfig.autosaveBatchIntervalTicks);
        assertEquals(1, ModConfig.packetCoalescingMaxPackets);
        assertEquals(1, ModConfig.packetCoalescingFlushIntervalTicks);
        assertEquals(0, ModConfig.rateLimitPacketsPerSecond);
        assertEquals(1, ModConfig.rateLimitCommandThresholdSeconds);
        assertEquals(7, ModConfig.rateLimitChatThresholdSeconds);
        assertEquals(4, ModConfig.licenseCommandPermissionLevel);

        // Only one key is written here, and -1 is clamped up to 0.
        write("licenseCommandPermissionLevel: -1\n");
        assertEquals(0, ModConfig.licenseCommandPermissionLevel);
    }

    @Test
    void emptyFileKeepsValuesWithAWarning() throws Exception {
        // A non-default 5 shows that a failed load leaves the value unchanged.
        ModConfig.entityTickCullInterval = 5;
        assertTrue(write("").contains("WARN ifom-config - IFOM config at"));
        assertEquals(5, ModConfig.entityTickCullInterval);
    }

    @Test
    void malformedFileKeepsValuesWithAnError() throws Exception {
        ModConfig.entityTickCullInterval = 5;
        // The unclosed [ makes the YAML fail to parse.
        assertTrue(write("entityTickCullInterval: [oops\n").contains("ERROR ifom-config - Failed to load IFOM config"));
        assertEquals(5, ModConfig.entityTickCullInterval);
    }
}
