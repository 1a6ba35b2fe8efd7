/*
 * ArrayAdapter fills each simple_list_item_1 row with the prediction's toString().
 */
package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.Prediction;

import java.util.List;

/**
 * The rows of an address search: one line with each suggestion's text. The list given is the
 * adapter's own and update replaces its content. The flag tells whether the list lies over the
 * map (the destination screen) rather than on a screen of its own; both show the same rows.
 */
public class PredictionsAdapter extends ArrayAdapter<Prediction> {
    public PredictionsAdapter(Context context, List<Prediction> predictions, boolean overMap) {
        super(context, android.R.layout.simple_list_item_1, predictions);
    }

    public void update(List<Prediction> predictions) {
        // Change notices are off while the list is emptied and refilled, so it redraws once;
        // notifyDataSetChanged then turns them back on.
        setNotifyOnChange(false);
        clear();
        addAll(predictions);
        notifyDataSetChanged();
    }
}
