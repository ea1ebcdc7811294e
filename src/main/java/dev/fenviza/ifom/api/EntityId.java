package dev.fenviza.ifom.api;

/**
 * Identifies an entity behind an EntityProxy.
 */
public record EntityId(String id) {}
