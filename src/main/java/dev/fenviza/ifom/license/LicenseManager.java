/*
 * Contract for querying enabled features, registering a key and reading trial state, implemented
 * by SimpleLicenseManager.
 */
package dev.fenviza.ifom.license;

import java.util.Set;

public interface LicenseManager {
    boolean isFeatureEnabled(FeatureFlag flag);
    boolean registerLicenseKey(String key);
    boolean isTrialActive();
    int trialDaysRemaining();
    Set<FeatureFlag> enabledFeatures();
}
