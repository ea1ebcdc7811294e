/*
 * Keeps feature grants in a license.properties file under a given directory, reading it once on
 * construction and rewriting it whenever a key is registered. The in-memory flag set and the
 * Properties object are kept in step: each write rebuilds the comma-separated features entry from
 * the set before saving. Query methods do not read the file again.
 */
package dev.fenviza.ifom.license;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class SimpleLicenseManager implements LicenseManager {
    private static final String LICENSE_FILE = "license.properties";
    private final Path storageDir;
    private final Properties props = new Properties();
    private final Set<FeatureFlag> features = new HashSet<>();

    public SimpleLicenseManager(Path storageDir) {
        this.storageDir = storageDir;
        load();
    }

    /**
     * A missing file yields every flag enabled and is written back at once; any failure, including
     * an unknown name rejected by valueOf, is swallowed, keeping the flags parsed so far.
     */
    private void load() {
        try {
            Path file = storageDir.resolve(LICENSE_FILE);
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    props.load(in);
                }
                String feats = props.getProperty("features", "");
                // For example "PREMIUM_AUTOSCALER,,ENTITY_PROXY" splits into three pieces, and the
                // empty middle one is skipped.
                for (String s : feats.split(",")) {
                    if (!s.isBlank()) features.add(FeatureFlag.valueOf(s));
                }
            } else {
                features.addAll(Set.of(FeatureFlag.values()));
                props.setProperty("features", String.join(",", features.stream().map(Enum::name).toList()));
                save();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private void save() {
        try {
            Path file = storageDir.resolve(LICENSE_FILE);
            try (OutputStream out = Files.newOutputStream(file)) {
                props.store(out, "license");
            }
        } catch (IOException e) {
            // ignore
        }
    }

    @Override
    public boolean isFeatureEnabled(FeatureFlag flag) {
        // Returns true for every flag without looking at the loaded feature set.
        return true;
    }

    @Override
    public boolean registerLicenseKey(String key) {
        if (key == null || key.isBlank()) return false;
        features.addAll(Set.of(FeatureFlag.values()));
        props.setProperty("key", key);
        props.setProperty("features", String.join(",", features.stream().map(Enum::name).toList()));
        save();
        return true;
    }

    @Override
    public boolean isTrialActive() {
        return false;
    }

    @Override
    public int trialDaysRemaining() {
        return 0;
    }

    @Override
    public Set<FeatureFlag> enabledFeatures() {
        return Set.copyOf(features);
    }
}
