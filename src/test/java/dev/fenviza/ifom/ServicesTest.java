/*
 * Exercises the shared static services on ImprovedFabricOptimiserMod: budget tokens and usage
 * stats from REGION_BUDGET_MANAGER, SimpleAdmissionControl built on that manager, delays and
 * coalescing in DEFERRED_SCHEDULER, and per-client queues in PACKET_COALESCER. Because these
 * instances outlive each test, every test that queues packets uses client names that no other test
 * uses.
 */
package dev.fenviza.ifom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fenviza.ifom.api.AdmissionPolicy;
import dev.fenviza.ifom.api.BudgetToken;
import dev.fenviza.ifom.api.ClientId;
import dev.fenviza.ifom.api.CoalesceKey;
import dev.fenviza.ifom.api.Packet;
import dev.fenviza.ifom.api.PriorityLevel;
import dev.fenviza.ifom.api.RegionId;
import dev.fenviza.ifom.api.RegionStats;
import dev.fenviza.ifom.api.WorkUnit;
import dev.fenviza.ifom.api.impl.SimpleAdmissionControl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/** The services the mod offers to other code (jobs 12-15). */
class ServicesTest {
    private static final RegionId REGION = new RegionId("spawn");

    @Test
    void tokensAreSizedByPriorityAndConsumedWithinTheirBudget() {
        // Budgets follow PriorityLevel's declaration order; the first level, CRITICAL, gets 5 ms.
        assertEquals(List.of(5L, 3L, 2L, 1L, 0L), Arrays.stream(PriorityLevel.values())
            .map(level -> ImprovedFabricOptimiserMod.REGION_BUDGET_MANAGER.acquireBudget(REGION, level).getBudgetMillis()).toList());

        BudgetToken token = ImprovedFabricOptimiserMod.REGION_BUDGET_MANAGER.acquireBudget(REGION, PriorityLevel.CRITICAL);
        // Worked: 5 - 4 leaves 1, so consuming 2 is refused; after release, even consuming 0
        // throws.
        token.consume(4);
        assertEquals(1, token.getBudgetMillis());
        assertEquals("insufficient budget", assertThrows(IllegalStateException.class, () -> token.consume(2)).getMessage());
        token.release();
        assertEquals("token released", assertThrows(IllegalStateException.class, () -> token.consume(0)).getMessage());
    }

    @Test
    void reportedUsageReplacesThePreviousAndUnknownRegionsAreZero() {
        // A second report replaces the first, so usage is 3, not 7 + 3 = 10.
        ImprovedFabricOptimiserMod.REGION_BUDGET_MANAGER.reportUsage(REGION, 7);
        ImprovedFabricOptimiserMod.REGION_BUDGET_MANAGER.reportUsage(REGION, 3);
        assertEquals(3, ImprovedFabricOptimiserMod.REGION_BUDGET_MANAGER.getStats(REGION).getRecentUsageMillis());

        RegionStats unknown = ImprovedFabricOptimiserMod.REGION_BUDGET_MANAGER.getStats(new RegionId("nowhere"));
        // List equality uses equals on the boxed values, so each literal's type must match the
        // getter's: 0L for the long usage, and int 0 for the backlog and the map size.
        assertEquals(List.of(0L, 0, 0), List.of(unknown.getRecentUsageMillis(), unknown.getBacklog(), unknown.getPriorityDistribution().size()));
    }

    private static AdmissionPolicy policy(long maxBudgetMillis) {
        return new AdmissionPolicy() {
            // Only HIGH gets the given cap; every other priority gets 0.
            @Override public long maxBudgetMillis(PriorityLevel priority) { return priority == PriorityLevel.HIGH ? maxBudgetMillis : 0; }
            @Override public double backoffFactor() { return 1.0; }
            @Override public boolean favorCritical() { return true; }
        };
    }

    private static WorkUnit unit(long costMillis) {
        return new WorkUnit() {
            @Override public String id() { return "unit"; }
            @Override public PriorityLevel priority() { return PriorityLevel.HIGH; }
            @Override public long estimatedCostMillis() { return costMillis; }
            @Override public boolean mustRun() { return false; }
            @Override public int maxSkipCount() { return 0; }
        };
    }

    @Test
    void admissionFollowsThePolicyBudgetForTheUnitsPriority() {
        SimpleAdmissionControl control = new SimpleAdmissionControl(ImprovedFabricOptimiserMod.REGION_BUDGET_MANAGER, policy(3));
        // With a cap of 3, a cost of 3 is admitted and 4 is not; setPolicy then raises the cap on
        // the same instance.
        assertTrue(control.admit(unit(3), REGION));
        assertFalse(control.admit(unit(4), REGION));
        control.setPolicy(policy(4));
        assertTrue(control.admit(unit(4), REGION));
    }

    @Test
    void scheduledTasksRunAfterTheirDelayUnlessCancelledAndCoalescedOnesRun() throws Exception {
        AtomicBoolean cancelledRan = new AtomicBoolean();
        ScheduledFuture<?> cancelled = ImprovedFabricOptimiserMod.DEFERRED_SCHEDULER.schedule(() -> cancelledRan.set(true), Duration.ofMillis(100), new CoalesceKey("a"));
        // cancel must come before the 100 ms delay ends to return true.
        assertTrue(cancelled.cancel(false));
        long start = System.nanoTime();
        // Waiting out this 200 ms task under the same key also outlasts the cancelled task's 100
        // ms delay, so the flag checked next proves it never ran.
        ImprovedFabricOptimiserMod.DEFERRED_SCHEDULER.schedule(() -> { }, Duration.ofMillis(200), new CoalesceKey("a")).get(5, TimeUnit.SECONDS);
        assertTrue(System.nanoTime() - start >= 200_000_000L);
        assertFalse(cancelledRan.get());

        CountDownLatch coalesced = new CountDownLatch(1);
        ImprovedFabricOptimiserMod.DEFERRED_SCHEDULER.submitCoalesced(coalesced::countDown, new CoalesceKey("b"));
        // The five-second wait bounds the test if the coalesced task never runs.
        assertTrue(coalesced.await(5, TimeUnit.SECONDS));
    }

    @Test
    void flushReturnsAClientsPacketsInArrivalOrderAndEmptiesItsQueue() {
        ClientId alice = new ClientId("alice"), bob = new ClientId("bob");
        Packet first = () -> new byte[] {1}, second = () -> new byte[] {2}, bobs = () -> new byte[] {3};
        ImprovedFabricOptimiserMod.PACKET_COALESCER.queuePacket(alice, first, PriorityLevel.LOW);
        ImprovedFabricOptimiserMod.PACKET_COALESCER.queuePacket(bob, bobs, PriorityLevel.HIGH);
        // Alice's second packet has a higher priority than her first, yet the flush keeps arrival
        // order.
        ImprovedFabricOptimiserMod.PACKET_COALESCER.queuePacket(alice, second, PriorityLevel.CRITICAL);

        assertEquals(List.of(first, second), ImprovedFabricOptimiserMod.PACKET_COALESCER.flush(alice));
        // A flush empties the queue, and a client that never queued anything gets an empty list,
        // not null.
        assertEquals(List.of(), ImprovedFabricOptimiserMod.PACKET_COALESCER.flush(alice));
        assertEquals(List.of(bobs), ImprovedFabricOptimiserMod.PACKET_COALESCER.flush(bob));
        assertEquals(List.of(), ImprovedFabricOptimiserMod.PACKET_COALESCER.flush(new ClientId("carol")));
    }

    @Test
    void packetsQueuedWhileAnotherThreadFlushesAreAllFlushed() throws Exception {
        ClientId dave = new ClientId("dave");
        Packet packet = () -> new byte[0];
        // One thread queues 200,000 packets while this thread keeps flushing; the sum must equal
        // the total, so no packet is lost or returned twice.
        int total = 200_000;
        Thread queueing = new Thread(() -> {
            for (int i = 0; i < total; i++) ImprovedFabricOptimiserMod.PACKET_COALESCER.queuePacket(dave, packet, PriorityLevel.LOW);
        });
        queueing.start();
        int flushed = 0;
        while (queueing.isAlive()) flushed += ImprovedFabricOptimiserMod.PACKET_COALESCER.flush(dave).size();
        queueing.join();
        // The final flush, after join, collects packets queued after the last flush in the loop.
        flushed += ImprovedFabricOptimiserMod.PACKET_COALESCER.flush(dave).size();
        assertEquals(total, flushed);
    }
}
