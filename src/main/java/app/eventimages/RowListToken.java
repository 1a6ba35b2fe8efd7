/*
 * Gives Gson the generic list type needed to parse saved event rows.
 */
package app.eventimages;

import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccImageEvent;

import java.util.ArrayList;

public final class RowListToken extends TypeToken<ArrayList<AwccImageEvent>> {
    RowListToken() {}
}
