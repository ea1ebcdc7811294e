package dev.fenviza.ifom.api;

/**
 * Identifies a connected client; equal ids key the same packet queue.
 */
public record ClientId(String id) {}
