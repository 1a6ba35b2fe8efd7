/*
 * getGeofenceStatus parses the dealer's points and moves them into a flat grid of metres centred
 * on the fix. In one pass over the edges it then tests whether the fix lies inside (ray casting)
 * and whether any edge lies within the tolerance. The other two status methods only forward to it.
 * getProviderCode maps a Location provider name to a packet code.
 */
package location;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.ArrayList;
import java.util.List;

import geofence.GeocercaDealer;

/**
 * The dealer's red zone (its geofence polygon) and the provider codes of the packets.
 * The zone status is "I" when the fix, widened by its accuracy (or radius) and the dealer's
 * dispersion in metres, touches the polygon, and "V" otherwise or when the polygon has fewer than
 * three points.
 */
public final class LocationUtils {
    /**
     * About one degree of latitude in metres; longitude differences are also scaled by the cosine
     * of the latitude.
     */
    private static final double METRES_PER_DEGREE = 111320.0;

    private LocationUtils() {
    }

    public static String getGeofenceStatus(double latitude, double longitude, float accuracy) {
        GeocercaDealer dealer = RenvaTroApplication.getGeocercaDealer();
        List<double[]> polygon = new ArrayList<>();
        for (String point : dealer.getGeocercaCoords()) {
            String[] parts = point.split(",");
            try {
                // parts[0] is taken as latitude and parts[1] as longitude; a point without a
                // comma, or with something that is not a number, is skipped by the catch.
                polygon.add(new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())});
            } catch (RuntimeException e) {
                // a point that is not "lat,lng" is left out
            }
        }
        // Fewer than three usable points enclose no area, so the answer is "V" whatever the
        // tolerance.
        if (polygon.size() < 3) return "V";
        // Metres east (x) and north (y) of the fix, so the fix is the origin.
        double cos = Math.cos(Math.toRadians(latitude));
        int n = polygon.size();
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            // At latitude 60 the cosine is 0.5, so a point 0.001° east of the fix lands about 55.7
            // m east.
            x[i] = (polygon.get(i)[1] - longitude) * METRES_PER_DEGREE * cos;
            y[i] = (polygon.get(i)[0] - latitude) * METRES_PER_DEGREE;
        }
        boolean inside = false;
        // A negative accuracy counts as 0; accuracy 10 with dispersion 5 gives a tolerance of 15
        // m.
        double tolerance = Math.max(0f, accuracy) + dealer.getGeocercaDispersion();
        // j trails i by one vertex and starts at the last one, so the closing edge from the last
        // point back to the first is tested too.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            // An edge counts when it crosses the horizontal line through the fix at a point east
            // of it; an odd number of such crossings means the fix is inside.
            if ((y[i] > 0) != (y[j] > 0) && 0 < (x[j] - x[i]) * (0 - y[i]) / (y[j] - y[i]) + x[i]) inside = !inside;
            // Any edge within the tolerance settles "I" at once, even when the fix lies outside
            // the polygon.
            if (distanceToSegment(x[j], y[j], x[i], y[i]) <= tolerance) return "I";
        }
        return inside ? "I" : "V";
    }

    /** Another name of getGeofenceStatus (MapAlarmsActivity). */
    public static String formatCoords(double latitude, double longitude, float accuracy) {
        return getGeofenceStatus(latitude, longitude, accuracy);
    }

    /** Another name of getGeofenceStatus (AlarmBackgroundService). */
    public static String getLocationZone(double latitude, double longitude, float accuracy) {
        return getGeofenceStatus(latitude, longitude, accuracy);
    }

    /** The packet's method field: "GPS", "NET", "NULL" without a provider, else the name in capitals. */
    public static String getProviderCode(String provider) {
        if (provider == null) return "NULL";
        if (provider.equals("gps")) return "GPS";
        if (provider.equals("network")) return "NET";
        // Locale.US keeps the upper-casing the same on every device language, so "fused" gives
        // "FUSED".
        return provider.toUpperCase(java.util.Locale.US);
    }

    /** Distance from the origin to the segment (ax, ay)-(bx, by). */
    private static double distanceToSegment(double ax, double ay, double bx, double by) {
        double dx = bx - ax, dy = by - ay;
        double length = dx * dx + dy * dy;
        // t is where the origin projects onto the segment, clamped to [0, 1], and a zero-length
        // segment uses point a; for a=(3,-4), b=(3,4), t is 0.5, the nearest point (3,0) and the
        // distance 3.
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / length));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }
}
