/*
 * Fills a detail screen that reuses the list-with-button layout. The back image pops the back
 * stack, pull-to-refresh is switched off, and the list is built once from the arguments in
 * onViewCreated. The binding made in onCreateView must exist before onViewCreated sets any field,
 * which the fragment lifecycle guarantees.
 */
package detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.binding.ListWithButtonBinding;

/**
 * One row of an account's list in detail: every field of the row JSON given as INFO, one line
 * "field: value" each, under the account name (NOMBRE_CUENTA). Back pops the back stack.
 */
public class RowDetailFragment extends Fragment {
    /**
     * Set in onCreateView and read in onViewCreated.
     */
    private ListWithButtonBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ListWithButtonBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        binding.textView1.setText(args.getString("NOMBRE_CUENTA"));
        binding.imageView.setImageResource(R.drawable.ic_action_image_back);
        binding.imageView.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        // There is nothing to reload, because the content comes only from the arguments.
        binding.swipeRefreshLayout.setEnabled(false);
        List<String> lines = new ArrayList<>();
        try {
            // A missing INFO parses as an empty object and gives an empty list. Malformed JSON is
            // caught below and also leaves the list empty.
            JSONObject row = new JSONObject(args.getString("INFO", "{}"));
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // For example, {"id":7} gives the line "id: 7". The lines follow the order in
                // which the JSONObject iterates its keys.
                lines.add(key + ": " + row.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        binding.listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, lines));
    }
}
