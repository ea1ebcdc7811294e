package dev.fenviza.ifom.api;

import java.util.List;

/**
 * PacketCoalescer: coalesces outgoing packets per client.
 */
public interface PacketCoalescer {
    void queuePacket(ClientId client, Packet packet, PriorityLevel priority);
    /**
     * Drains the client's queue and returns the packets to send.
     */
    List<Packet> flush(ClientId client);
}
