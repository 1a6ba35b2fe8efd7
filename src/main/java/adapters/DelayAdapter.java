/*
 * Shows the given DelayOption list through spinner_item for both the closed spinner and its
 * drop-down.
 */
package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.DelayOption;

import java.util.List;

/**
 * Spinner adapter of the alarm delay options, one row per option in the same order, so a spinner
 * position is also the list index.
 */
public class DelayAdapter extends ArrayAdapter<DelayOption> {

    /**
     * ArrayAdapter shows each option's toString(), and since no text view id is given,
     * spinner_item's root must be a TextView.
     */
    public DelayAdapter(Context context, List<DelayOption> options) {
        super(context, R.layout.spinner_item, options);
        setDropDownViewResource(R.layout.spinner_item);
    }
}
