/*
 * Holds the mod's settings as public static fields and fills them from a YAML file under the
 * Fabric config directory. load must run before other code reads the fields if file values are to
 * apply. On first run, on an empty file or on any error, the in-code values stay. Reading maps the
 * file onto ConfigData, and applyConfig then copies it into the statics while clamping several
 * values.
 */
package dev.fenviza.ifom.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;

public final class ModConfig {
	private static final Logger LOGGER = LoggerFactory.getLogger("ifom-config");

	public static boolean enableServerTickBudget = true;
	public static boolean enableChunkUnloadPriority = true;
	public static boolean enablePacketCoalescing = false;
	public static boolean enableEntityTickCulling = true;
	public static boolean enableAsyncSaveBatching = true;
	public static boolean enableRateLimiting = true;

	/**
	 * 50,000,000 nanoseconds is 50 ms, the length of one tick at 20 ticks per second.
	 */
	public static long tickBudgetNanos = 50_000_000;
	public static int entityCullRangeBlocks = 24;
	public static int entityTickCullInterval = 3;
	public static int autosaveBatchIntervalTicks = 20;
	public static int packetCoalescingMaxPackets = 16;
	public static int packetCoalescingFlushIntervalTicks = 2;

	public static int rateLimitPacketsPerSecond = 80;
	public static int rateLimitCommandThresholdSeconds = 6;
	public static int rateLimitChatThresholdSeconds = 6;

	public static int licenseCommandPermissionLevel = 4;

	private ModConfig() {
		// utility class
	}

	public static void load() {
		Path configPath = getConfigPath();
		try {
			Files.createDirectories(configPath.getParent());
			// On first run the file is written from ConfigData defaults, and the static fields are
			// left as they are because they carry the same values.
			if (!Files.exists(configPath)) {
				writeDefaultConfig(configPath);
				LOGGER.info("No IFOM config found; created default at {}", configPath);
				return;
			}

			String yamlText = Files.readString(configPath, StandardCharsets.UTF_8);
			Yaml yaml = createYaml();
			// Keys map onto ConfigData's public fields. A key missing from the file keeps that
			// field's default, so a partial file still loads.
			ConfigData loaded = yaml.loadAs(yamlText, ConfigData.class);
			if (loaded == null) {
				LOGGER.warn("IFOM config at {} was empty, using defaults.", configPath);
				return;
			}

			applyConfig(loaded);
			LOGGER.info("Loaded IFOM config from {}", configPath);
		} catch (Exception e) {
			LOGGER.error("Failed to load IFOM config from {}. Using defaults.", configPath, e);
		}
	}

	private static Path getConfigPath() {
		return FabricLoader.getInstance().getConfigDir().resolve("pz.labs/IFOM/config.yaml");
	}

	/**
	 * Copies every setting. Interval and packet-count values are raised to at least 1, so a
	 * culling interval of 0 becomes 1. Booleans, tickBudgetNanos and the cull range pass through
	 * unchanged.
	 */
	private static void applyConfig(ConfigData data) {
		enableServerTickBudget = data.enableServerTickBudget;
		enableChunkUnloadPriority = data.enableChunkUnloadPriority;
		enablePacketCoalescing = data.enablePacketCoalescing;
		enableEntityTickCulling = data.enableEntityTickCulling;
		enableAsyncSaveBatching = data.enableAsyncSaveBatching;
		enableRateLimiting = data.enableRateLimiting;

		tickBudgetNanos = data.tickBudgetNanos;
		entityCullRangeBlocks = data.entityCullRangeBlocks;
		entityTickCullInterval = Math.max(1, data.entityTickCullInterval);
		autosaveBatchIntervalTicks = Math.max(1, data.autosaveBatchIntervalTicks);
		packetCoalescingMaxPackets = Math.max(1, data.packetCoalescingMaxPackets);
		packetCoalescingFlushIntervalTicks = Math.max(1, data.packetCoalescingFlushIntervalTicks);

		// Rate limits go through RateLimitSettings: packets per second may be 0, and thresholds
		// are at least 1 second.
		rateLimitPacketsPerSecond = RateLimitSettings.sanitizePacketsPerSecond(data.rateLimitPacketsPerSecond);
		rateLimitCommandThresholdSeconds = RateLimitSettings.sanitizeThresholdSeconds(data.rateLimitCommandThresholdSeconds);
		rateLimitChatThresholdSeconds = RateLimitSettings.sanitizeThresholdSeconds(data.rateLimitChatThresholdSeconds);

		licenseCommandPermissionLevel = sanitizePermissionLevel(data.licenseCommandPermissionLevel);
	}

	private static void writeDefaultConfig(Path configPath) throws IOException {
		ConfigData defaults = new ConfigData();
		// Dumped as a plain map, so no class tag is written that loading would refuse.
		String serialized = createYaml().dumpAs(defaults, Tag.MAP, null);
		Files.writeString(configPath, serialized, StandardCharsets.UTF_8);
	}

	/**
	 * Shared by reading and writing, so the default file is block-style YAML with two-space
	 * indents and unquoted scalars.
	 */
	private static Yaml createYaml() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setPrettyFlow(true);
		options.setIndent(2);
		options.setDefaultScalarStyle(DumperOptions.ScalarStyle.PLAIN);
		return new Yaml(options);
	}

	/**
	 * Clamps to the 0 to 4 range of server permission levels; for example, -1 gives 0 and 7 gives
	 * 4.
	 */
	public static int sanitizePermissionLevel(int value) {
		return Math.max(0, Math.min(4, value));
	}

	/**
	 * Mirrors the static fields with the same defaults. SnakeYAML fills its public fields through
	 * the implicit no-arg constructor. A new setting must be added here, to the statics and to
	 * applyConfig.
	 */
	public static final class ConfigData {
		public boolean enableServerTickBudget = true;
		public boolean enableChunkUnloadPriority = true;
		public boolean enablePacketCoalescing = false;
		public boolean enableEntityTickCulling = true;
		public boolean enableAsyncSaveBatching = true;
		public boolean enableRateLimiting = true;

		public long tickBudgetNanos = 50_000_000;
		public int entityCullRangeBlocks = 24;
		public int entityTickCullInterval = 3;
		public int autosaveBatchIntervalTicks = 20;
		public int packetCoalescingMaxPackets = 16;
		public int packetCoalescingFlushIntervalTicks = 2;

		public int rateLimitPacketsPerSecond = 80;
		public int rateLimitCommandThresholdSeconds = 6;
		public int rateLimitChatThresholdSeconds = 6;

		public int licenseCommandPermissionLevel = 4;
	}
}
