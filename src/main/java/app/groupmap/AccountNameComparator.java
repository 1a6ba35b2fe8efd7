/*
 * Orders GroupMember items by account name without regard to case, lower-casing each name with
 * Locale.ROOT so the order does not depend on the device locale.
 */
package app.groupmap;

import com.renvatro.android.smartpanicsNG.domain.GroupMember;

import java.util.Comparator;
import java.util.Locale;

import kotlin.comparisons.ComparisonsKt;

public final class AccountNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        String lowerCase;
        String lowerCase2;
        String nombre = ((GroupMember) t).getCuenta().getNombre();
        if (nombre != null) {
            Locale locale = Locale.ROOT;
            lowerCase = nombre.toLowerCase(locale);
        } else {
            lowerCase = null;
        }
        String nombre2 = ((GroupMember) t2).getCuenta().getNombre();
        if (nombre2 != null) {
            Locale locale2 = Locale.ROOT;
            lowerCase2 = nombre2.toLowerCase(locale2);
        } else {
            lowerCase2 = null;
        }
        // compareValues puts a null name before any string; e.g. names null, "bob" and "Alice"
        // sort as null, "Alice", "bob".
        return ComparisonsKt.compareValues(lowerCase, lowerCase2);
    }
}
