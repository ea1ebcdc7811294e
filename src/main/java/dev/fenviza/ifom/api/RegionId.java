package dev.fenviza.ifom.api;

/**
 * Identifies a region whose compute budget is governed; equal ids key the same region.
 */
public record RegionId(String id) {}
