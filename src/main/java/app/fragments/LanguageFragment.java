/*
 * Builds the language picker from a fixed table. Each row supplies a button, the short code
 * matched against the supported array and the current language, and the name and stored code of
 * the Language to apply. Checking a button records that Language and enables accept. Accept passes
 * the Language to changeLanguage and pops back to the settings. The listener is set before the
 * current language's button is checked, so that button starts selected and accept is usable at
 * once.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Language;

import java.util.Arrays;
import java.util.List;

/**
 * The language choice of the settings menu: the languages of R.array.languages_supported, the
 * current one checked. Accepting applies the chosen language and goes back to the settings.
 */
public class LanguageFragment extends Fragment {

    /** Button id, short code (as in languages_supported), name and stored code. */
    private static final Object[][] LANGUAGES = {
            {R.id.buttonSpanish, "es", "Spanish", "es"},
            {R.id.buttonEnglish, "en", "English", "en-us"},
            {R.id.buttonArabic, "ar", "Arabic", "ar"},
            {R.id.buttonPortuguese, "pt", "Portuguese", "pt"},
            {R.id.buttonItalian, "it", "Italian", "it"},
            {R.id.buttonCatalan, "ca", "Catalan", "ca"},
            {R.id.buttonFrench, "fr", "French", "fr"},
            {R.id.buttonrussian, "ru", "Russian", "ru"},
            {R.id.buttonRomanian, "ro", "Romanian", "ro"},
            {R.id.buttonGerman, "de", "German", "de"},
    };

    /**
     * Stays null until a button is checked; accept is disabled until then, so it is never applied
     * as null.
     */
    private Language selectedLanguage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_idioma, container, false);
        View confirm = view.findViewById(R.id.card_confirm);
        confirm.setEnabled(false);
        confirm.setOnClickListener(v -> {
            RenvaTroApplication.getInstance().changeLanguage(selectedLanguage);
            getParentFragmentManager().popBackStack();
        });

        List<String> supported = Arrays.asList(getResources().getStringArray(R.array.languages_supported));
        Language current = RenvaTroApplication.getInstance().getAppLanguage();
        // A missing language or code becomes an empty string, which starts with none of the short
        // codes, so nothing is pre-checked.
        String currentCode = current != null && current.getCode() != null ? current.getCode() : "";
        for (Object[] language : LANGUAGES) {
            CompoundButton button = view.findViewById((Integer) language[0]);
            String code = (String) language[1];
            // An unsupported language is only hidden; its row still takes part in the
            // current-language match below.
            button.setVisibility(supported.contains(code) ? View.VISIBLE : View.GONE);
            button.setOnCheckedChangeListener((b, checked) -> {
                if (checked) {
                    // Columns 2 and 3 of the row give the name and stored code, for example
                    // English and en-us.
                    selectedLanguage = new Language((String) language[2], (String) language[3]);
                    confirm.setEnabled(true);
                }
            });
            // Matches by prefix, so a stored en-us starts with en and checks English. Because the
            // listener is already set, that check also sets selectedLanguage and enables accept.
            if (currentCode.startsWith(code)) {
                button.setChecked(true);
            }
        }
        return view;
    }
}
