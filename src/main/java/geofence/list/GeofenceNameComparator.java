package geofence.list;

import fence.Geofence;

import java.util.Comparator;

import y9.l_2;

/**
 * Orders geofences by name, calling l_2.j with true as the third argument.
 */
public final class GeofenceNameComparator implements Comparator<Geofence> {
    GeofenceNameComparator() {
    }

    @Override
    public int compare(Geofence geofence1, Geofence geofence2) {
        String name1 = geofence1.getNombre();
        String name2 = geofence2.getNombre();
        return l_2.j(name1, name2, true);
    }
}
