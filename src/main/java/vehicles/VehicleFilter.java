/*
 * Pairs a Movil with the int state that the filter reads and sets. A new instance holds 0, Java's
 * default, and so it starts out shown.
 */
package vehicles;

import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;

/** A vehicle of the vehicle filter with its filter state: 0 shown on the map, 4 left out. */
public class VehicleFilter {
    private Movil movil;
    private int filterState;

    public VehicleFilter(Movil movil) {
        this.movil = movil;
    }

    public Movil getMovil() { return movil; }
    public int getFilterState() { return filterState; }
    public void setFilterState(int filterState) { this.filterState = filterState; }
}
