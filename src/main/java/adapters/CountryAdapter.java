/*
 * Turns the countries into name strings once, at construction; later changes to the country list
 * don't reach the adapter.
 */
package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import model.country.AppCountry;

/**
 * Spinner adapter showing each country's name, one row per AppCountry in the same order, so a
 * spinner position is also the list index.
 */
public class CountryAdapter extends ArrayAdapter<String> {

    public CountryAdapter(Context context, int resource, List<AppCountry> countries) {
        super(context, resource, names(countries));
    }

    private static List<String> names(List<AppCountry> countries) {
        List<String> names = new ArrayList<>();
        for (AppCountry country : countries) {
            // A country without getPais gets an empty row instead of being skipped, so positions
            // still line up with the list.
            names.add(country.getPais() != null ? country.getPais().getNombre() : "");
        }
        return names;
    }
}
