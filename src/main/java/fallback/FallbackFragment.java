/*
 * Uses the home list layout only for its empty-state text. It fills that text with a fixed
 * unavailable message and makes it visible, leaving the rest of the layout untouched.
 */
package fallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;

/**
 * What FragmentHolderActivity shows for a screen id it does not know.
 */
public class FallbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);
        TextView message = view.findViewById(R.id.homeListEmpty);
        message.setText(R.string.home_screen_unavailable);
        // Made visible here because nothing else on this screen shows it.
        message.setVisibility(View.VISIBLE);
        return view;
    }
}
