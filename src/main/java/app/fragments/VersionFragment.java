/*
 * Fills the shared settings info layout with the version title and the app name followed by a
 * fixed label; back pops it from the parent back stack.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;

/**
 * The version screen of the settings menu: the app's name and version label.
 */
public class VersionFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_info, container, false);
        view.findViewById(R.id.back_button).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        ((TextView) view.findViewById(R.id.info_title)).setText(R.string.version);
        ((TextView) view.findViewById(R.id.info_text)).setText(getString(R.string.app_name) + " V25.08.04");
        return view;
    }
}
