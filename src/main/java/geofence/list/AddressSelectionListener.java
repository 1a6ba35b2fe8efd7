/*
 * A single callback that hands back the chosen PlaceDetails, so a screen can receive a search
 * result.
 */
package geofence.list;

import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.PlaceDetails;

/**
 * Told by SearchAddressActivity which address the user picked.
 */
public interface AddressSelectionListener {
    void onAddressSelected(PlaceDetails details);
}
