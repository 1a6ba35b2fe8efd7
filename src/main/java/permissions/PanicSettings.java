/*
 * Callback that receives an address looked up for a position.
 */
package permissions;

/**
 * Receives the address found for a position ("N/A" when none was found).
 */
public interface PanicSettings {

    void onAddressResolved(String address);
}
