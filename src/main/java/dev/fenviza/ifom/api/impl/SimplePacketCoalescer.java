package dev.fenviza.ifom.api.impl;

import dev.fenviza.ifom.api.ClientId;
import dev.fenviza.ifom.api.Packet;
import dev.fenviza.ifom.api.PacketCoalescer;
import dev.fenviza.ifom.api.PriorityLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SimplePacketCoalescer implements PacketCoalescer {
    private final ConcurrentHashMap<ClientId, ConcurrentLinkedQueue<Packet>> map = new ConcurrentHashMap<>();

    @Override
    public void queuePacket(ClientId client, Packet p, PriorityLevel priority) {
        // Each client's queue is created on its first packet. Priority is not stored, so a flush
        // returns packets in arrival order. Adding inside compute keeps a concurrent flush from
        // detaching the queue between its lookup and the add.
        map.compute(client, (k, q) -> {
            q = q != null ? q : new ConcurrentLinkedQueue<>();
            q.add(p);
            return q;
        });
    }

    @Override
    public List<Packet> flush(ClientId client) {
        // Detaching the queue lets later packets start a new queue for the next flush. An unknown
        // client gets an empty list.
        ConcurrentLinkedQueue<Packet> q = map.remove(client);
        List<Packet> out = new ArrayList<>();
        if (q != null) {
            Packet p;
            while ((p = q.poll()) != null) out.add(p);
        }
        return out;
    }
}
