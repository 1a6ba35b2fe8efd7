/*
 * Immutable holder of the dealer geofence. The points stay as one string and are split only when
 * asked for, with each call building a new list.
 */
package geofence;

import java.util.ArrayList;
import java.util.List;

/**
 * The dealer's geofence from the login settings: a name, a dispersion (metres of tolerance) and
 * the polygon's points, stored as "lat,lng" pairs separated by ';'.
 */
public class GeocercaDealer {

    private final String geocercaName;
    private final int geocercaDispersion;
    private final String geocercaCoords;

    public GeocercaDealer(String geocercaName, int geocercaDispersion, String geocercaCoords) {
        this.geocercaName = geocercaName;
        this.geocercaDispersion = geocercaDispersion;
        this.geocercaCoords = geocercaCoords;
    }

    public String getGeocercaName() {
        return geocercaName;
    }

    public int getGeocercaDispersion() {
        return geocercaDispersion;
    }

    /** The polygon's points ("lat,lng"), empty when none are stored. */
    public List<String> getGeocercaCoords() {
        List<String> points = new ArrayList<>();
        if (geocercaCoords != null) {
            // Splits on ';', trims each piece and drops blank ones. For example, " 1,2 ;;3,4; "
            // gives ["1,2", "3,4"]. The points are kept as text, not parsed into numbers.
            for (String point : geocercaCoords.split(";")) {
                if (!point.trim().isEmpty()) {
                    points.add(point.trim());
                }
            }
        }
        return points;
    }
}
