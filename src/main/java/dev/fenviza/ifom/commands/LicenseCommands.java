/*
 * Gives command and console access to one shared license manager rooted at the working directory,
 * and turns its trial state into a status line.
 */
package dev.fenviza.ifom.commands;

import dev.fenviza.ifom.license.SimpleLicenseManager;

import java.nio.file.Paths;

public class LicenseCommands {
    private static final SimpleLicenseManager mgr = new SimpleLicenseManager(Paths.get("."));

    public static boolean registerKey(String key) {
        return mgr.registerLicenseKey(key);
    }

    public static String getStatusString() {
        // If there's no active trial and no trial days left, we're in Free mode.
        if (!mgr.isTrialActive() && mgr.trialDaysRemaining() == 0) {
            return "Free tier — all features enabled";
        }
        // Otherwise shows the trial flag, the days left and the enabled features, for example
        // "Trial active: true daysRemaining=3 Features: ...".
        return String.format("Trial active: %s daysRemaining=%d Features: %s",
                mgr.isTrialActive(), mgr.trialDaysRemaining(), mgr.enabledFeatures());
    }

    /**
     * Console variants that print to standard output instead of a command source.
     */
    public static void register(String key) {
        boolean ok = registerKey(key);
        System.out.println(ok ? "License accepted" : "Invalid key");
    }

    public static void status() {
        System.out.println(getStatusString());
    }
}
