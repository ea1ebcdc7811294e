/*
 * Handle to an entity: its id, dirty marking, and activation state.
 */
package dev.fenviza.ifom.api;

public interface EntityProxy {
    EntityId id();
    void markDirty(String reason);
    boolean isActive();
    /** Force activation */
    void activate();
}
