/*
 * Admits a work unit when its estimated cost fits the budget the current policy allows for its
 * priority. The policy sits in an atomic reference, so setPolicy can swap it while other threads
 * call admit.
 */
package dev.fenviza.ifom.api.impl;

import dev.fenviza.ifom.api.AdmissionControl;
import dev.fenviza.ifom.api.AdmissionPolicy;
import dev.fenviza.ifom.api.RegionBudgetManager;
import dev.fenviza.ifom.api.RegionId;
import dev.fenviza.ifom.api.WorkUnit;

import java.util.concurrent.atomic.AtomicReference;

public class SimpleAdmissionControl implements AdmissionControl {
    private final RegionBudgetManager mgr;
    private final AtomicReference<AdmissionPolicy> policy = new AtomicReference<>();

    public SimpleAdmissionControl(RegionBudgetManager mgr, AdmissionPolicy initial) {
        this.mgr = mgr;
        policy.set(initial);
    }

    @Override
    public boolean admit(WorkUnit unit, RegionId region) {
        // Reads the policy once, so one call uses a single policy even during a swap. Example: a
        // cost of 3 against a max of 3 is admitted, and a cost of 4 is not.
        AdmissionPolicy p = policy.get();
        long max = p.maxBudgetMillis(unit.priority());
        // Simple check: if estimated cost is less or equal to allowed budget, admit.
        return unit.estimatedCostMillis() <= max;
    }

    @Override
    public void setPolicy(AdmissionPolicy policy) {
        this.policy.set(policy);
    }
}
