/*
 * Orders GroupMember items by account name, ignoring case by lower-casing with Locale.ROOT; a null
 * account or a null name counts as a null name, and compareValues puts null before any string,
 * e.g. null, "ann", "Bob".
 */
package app.groupmap;

import com.renvatro.android.smartpanicsNG.domain.Account;
import com.renvatro.android.smartpanicsNG.domain.GroupMember;

import java.util.Comparator;
import java.util.Locale;

import kotlin.comparisons.ComparisonsKt;

public final class SafeAccountNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        String firstName;
        String secondRawName;
        Account cuenta = ((GroupMember) first).getCuenta();
        String secondName = null;
        // The assignment inside the condition reads the name only when the account exists.
        if (cuenta == null || (firstName = cuenta.getNombre()) == null) {
            firstName = null;
        } else {
            Locale locale = Locale.ROOT;
            firstName = firstName.toLowerCase(locale);
        }
        Account cuenta2 = ((GroupMember) second).getCuenta();
        if (cuenta2 != null && (secondRawName = cuenta2.getNombre()) != null) {
            Locale locale2 = Locale.ROOT;
            String secondLowerName = secondRawName.toLowerCase(locale2);
            secondName = secondLowerName;
        }
        return ComparisonsKt.compareValues(firstName, secondName);
    }
}
