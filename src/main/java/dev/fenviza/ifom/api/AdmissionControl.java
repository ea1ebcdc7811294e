package dev.fenviza.ifom.api;

/**
 * AdmissionControl: decides whether to run a WorkUnit given current region budget and policy.
 */
public interface AdmissionControl {
    /**
     * Returns true when the unit may run now in the given region.
     */
    boolean admit(WorkUnit unit, RegionId region);

    /** Replace admission policy at runtime. */
    void setPolicy(AdmissionPolicy policy);
}
