/*
 * Starts an AddressTask and keeps no handle to it, so the lookup can't be cancelled.
 */
package permissions;

/**
 * Finds the street address of a position given as text; see AddressTask.
 */
public class AddressResolver {

    public static void resolve(String latitude, String longitude, PanicSettings callback) {
        new AddressTask(callback, latitude, longitude).execute();
    }
}
