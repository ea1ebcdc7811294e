package dev.fenviza.ifom.api;

/**
 * Groups deferred tasks that may be coalesced; equal keys name the same group.
 */
public record CoalesceKey(String id) {}
