package app.groupmap;

import com.renvatro.android.smartpanicsNG.domain.Account;
import com.renvatro.android.smartpanicsNG.domain.GroupMember;

import java.util.Comparator;
import java.util.Locale;

import kotlin.comparisons.ComparisonsKt;

/**
 * Same ordering as AccountNameComparator, but a null account is tolerated and sorts as if its name
 * were null, ahead of all named accounts.
 */
public final class SafeAccountNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        String lowerCase;
        String lowerCase2;
        Account cuenta = ((GroupMember) t).getCuenta();
        String str = null;
        if (cuenta == null || (lowerCase = cuenta.getNombre()) == null) {
            lowerCase = null;
        } else {
            Locale locale = Locale.ROOT;
            lowerCase = lowerCase.toLowerCase(locale);
        }
        Account cuenta2 = ((GroupMember) t2).getCuenta();
        if (cuenta2 != null && (lowerCase2 = cuenta2.getNombre()) != null) {
            Locale locale2 = Locale.ROOT;
            String lowerCase3 = lowerCase2.toLowerCase(locale2);
            str = lowerCase3;
        }
        // compareValues treats null as smaller than any value, and two nulls as equal.
        return ComparisonsKt.compareValues(lowerCase, str);
    }
}
