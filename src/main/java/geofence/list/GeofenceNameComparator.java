/*
 * Comparator that parseGeofences uses to sort geofences before binding them.
 */
package geofence.list;

import model.Geofence;

import java.util.Comparator;

/**
 * Orders geofences by name, ignoring case.
 */
public final class GeofenceNameComparator implements Comparator<Geofence> {
    GeofenceNameComparator() {
    }

    @Override
    public int compare(Geofence geofence1, Geofence geofence2) {
        String name1 = geofence1.getNombre();
        String name2 = geofence2.getNombre();
        // Both names must be non-null, otherwise compareToIgnoreCase throws.
        return name1.compareToIgnoreCase(name2);
    }
}
