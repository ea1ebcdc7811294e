package dev.fenviza.ifom.api;

/**
 * AdminHooks: developer/admin-only operations for limited control of server behavior.
 * All admin operations must be guarded behind explicit admin permission checks at call sites.
 */
public interface AdminHooks {
    /** Pause ticking for the entire server (emergency). */
    void emergencyPause();

    /** Force a robust state sync for a client (admin-driven recovery). */
    void fullSync(ClientId client);

    /** Revert optimization-induced simulation drift for a bounded tick window. */
    void revertTickEffects(int tickWindow);
}
