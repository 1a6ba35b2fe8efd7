/*
 * Shows the terms of use in the settings info layout that VersionFragment also uses: a back button
 * that pops this screen off the parent back stack, a title and a text. The text prefers the
 * agreement carried by the stored login response and otherwise reads the AGREEMENT entry of the
 * CONFIG preferences. It falls back to an empty string when neither is there.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import login.LoginResponse;

/**
 * The terms of use of the settings menu: the agreement of the stored login, or the one saved at
 * configuration when there is none.
 */
public class TermsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_info, container, false);
        view.findViewById(R.id.back_button).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        ((TextView) view.findViewById(R.id.info_title)).setText(R.string.settings_terms);
        LoginResponse loginResponse = RenvaTroApplication.getLoginResponse();
        // An agreement whose getText is null leaves the text view empty, since TextView treats a
        // null text as empty.
        String agreement = loginResponse != null && loginResponse.getAgreement() != null
                ? loginResponse.getAgreement().getText()
                : requireContext().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("AGREEMENT", "");
        ((TextView) view.findViewById(R.id.info_text)).setText(agreement);
        return view;
    }
}
