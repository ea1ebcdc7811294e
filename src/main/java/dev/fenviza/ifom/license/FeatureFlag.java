/*
 * Lists the six capabilities whose availability a LicenseManager reports.
 */
package dev.fenviza.ifom.license;

public enum FeatureFlag {
    PREMIUM_AUTOSCALER,
    ENTITY_PROXY,
    ADVANCED_PACKET_COMPRESSION,
    CHUNK_HIBERNATION,
    DASHBOARD_UI,
    ENTERPRISE_AUTOMATION
}
