package dev.fenviza.ifom.api;

/**
 * Packet interface: an opaque network packet representation used by the coalescer.
 */
public interface Packet {
    /** raw bytes payload for socket transmission */
    byte[] payload();
}
