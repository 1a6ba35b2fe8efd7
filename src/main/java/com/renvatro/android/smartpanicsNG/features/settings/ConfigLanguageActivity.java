/*
 * Lets the user pick the app language from a set of radio buttons, then applies it and moves on to
 * either the splash screen or the home screen. initViews binds the layout's buttons, each with a
 * listener that records a Language in selectedLanguage and colours and enables the confirm card.
 * selectLanguage checks a button in code, so that same listener runs. The string array
 * languages_supported decides which buttons are visible, and when it holds exactly one code that
 * language is selected and navigation happens straight away. The CALLED_FROM_FLOW_CONFIG extra,
 * read in onCreate, decides whether the confirm card leads to SplashActivity or HomeActivity.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;

import base.AppActivity;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Language;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import java.util.Arrays;
import java.util.List;

public class ConfigLanguageActivity extends AppActivity {

    static final String TAG = "ConfigLanguageActivity";

    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Last chosen language, set either by a button listener or by selectLanguage; openHome and
     * openSplash hand it to changeLanguage, and it stays null until one of those setters runs.
     */
    private Language selectedLanguage;

    private AppCompatRadioButton spanishButton;
    private AppCompatRadioButton englishButton;
    private AppCompatRadioButton arabicButton;
    private AppCompatRadioButton portugueseButton;
    private AppCompatRadioButton italianButton;
    private AppCompatRadioButton catalanButton;
    private AppCompatRadioButton frenchButton;
    private AppCompatRadioButton russianButton;
    private AppCompatRadioButton romanianButton;
    private AppCompatRadioButton germanButton;

    /**
     * Confirm card; it starts disabled in initViews and becomes clickable only after a language
     * listener sees a check.
     */
    private CardView cardView;
    /**
     * True when the launching intent carried CALLED_FROM_FLOW_CONFIG; it routes the confirm action
     * to the splash screen instead of home.
     */
    private boolean calledFromFlow = false;

    /**
     * Filled from the name and phone extras in onResume when they are present, otherwise left
     * null.
     */
    private String userName;
    private String userPhone;

    // region UI callbacks

    private void onSpanishChecked(CompoundButton button, boolean checked) {
        // Only a check acts; an uncheck event is ignored, so selectedLanguage keeps the last
        // checked language. Spanish sets the card to a literal colour, while every other language
        // uses R.color.blue_button.
        if (checked) {
            selectedLanguage = new Language("Spanish", "es");
            cardView.setCardBackgroundColor(Color.parseColor("#3DD194"));
            cardView.setEnabled(true);
        }
    }

    private void onEnglishChecked(CompoundButton button, boolean checked) {
        if (checked) {
            // English is stored with the code en-us, while selectLanguage and
            // showAvailableLanguages match it by the shorter en.
            selectedLanguage = new Language("English", "en-us");
            cardView.setCardBackgroundColor(getColor(R.color.blue_button));
            cardView.setEnabled(true);
        }
    }

    private void onArabicChecked(CompoundButton button, boolean checked) {
        if (checked) {
            selectedLanguage = new Language("Arabic", "ar");
            cardView.setCardBackgroundColor(getColor(R.color.blue_button));
            cardView.setEnabled(true);
        }
    }

    private void onPortugueseChecked(CompoundButton button, boolean checked) {
        if (checked) {
            selectedLanguage = new Language("Portuguese", "pt");
            cardView.setCardBackgroundColor(getColor(R.color.blue_button));
            cardView.setEnabled(true);
        }
    }

    private void onItalianChecked(CompoundButton button, boolean checked) {
        if (checked) {
            selectedLanguage = new Language("Italian", "it");
            cardView.setCardBackgroundColor(getColor(R.color.blue_button));
            cardView.setEnabled(true);
        }
    }

    private void onCatalanChecked(CompoundButton button, boolean checked) {
        if (checked) {
            selectedLanguage = new Language("Catalan", "ca");
            cardView.setCardBackgroundColor(getColor(R.color.blue_button));
            cardView.setEnabled(true);
        }
    }

    private void onFrenchChecked(CompoundButton button, boolean checked) {
        if (checked) {
            selectedLanguage = new Language("French", "fr");
            cardView.setCardBackgroundColor(getColor(R.color.blue_button));
            cardView.setEnabled(true);
        }
    }

    private void onRussianChecked(CompoundButton button, boolean checked) {
        if (checked) {
            selectedLanguage = new Language("Russian", "ru");
            cardView.setCardBackgroundColor(getColor(R.color.blue_button));
            cardView.setEnabled(true);
        }
    }

    private void onRomanianChecked(CompoundButton button, boolean checked) {
        if (checked) {
            selectedLanguage = new Language("Romanian", "ro");
            cardView.setCardBackgroundColor(getColor(R.color.blue_button));
            cardView.setEnabled(true);
        }
    }

    private void onGermanChecked(CompoundButton button, boolean checked) {
        if (checked) {
            selectedLanguage = new Language("German", "de");
            cardView.setCardBackgroundColor(getColor(R.color.blue_button));
            cardView.setEnabled(true);
        }
    }

    /**
     * Clicks arrive only after a language listener has enabled the card, because initViews
     * disables it.
     */
    private void onCardClicked(View v) {
        continueFlow();
    }

    // endregion

    public void selectDefaultLanguage() {
        selectLanguage("");
    }


    /**
     * Maps a short code to its Language and checks the matching button. Checking it fires that
     * button's listener, which also colours and enables the confirm card.
     */
    public void selectLanguage(String language) {
        AppCompatRadioButton ldef = null;

        String nomlen = RenvaTroApplication.getInstance().getAppLanguage().getCode();

        // A non-empty argument wins; an empty one keeps
        // the app language code. When no branch below matches,
        // selectedLanguage keeps whatever it held before.
        if (language.length() > 0) {
            nomlen = language;
        }

        // Example: selectLanguage("fr") stores French with code fr and checks frenchButton, and
        // "en" stores English with code en-us. Codes are compared exactly and case-sensitively, so
        // "FR" or "en-us" match no branch.
        if (nomlen.equals("es")) {
            selectedLanguage = new Language("Spanish", "es");
            ldef = spanishButton;
        } else if (nomlen.equals("ar")) {
            selectedLanguage = new Language("Arabic", "ar");
            ldef = arabicButton;
        } else if (nomlen.equals("it")) {
            selectedLanguage = new Language("Italian", "it");
            ldef = italianButton;
        } else if (nomlen.equals("pt")) {
            selectedLanguage = new Language("Portuguese", "pt");
            ldef = portugueseButton;
        } else if (nomlen.equals("ca")) {
            selectedLanguage = new Language("Catalan", "ca");
            ldef = catalanButton;
        } else if (nomlen.equals("fr")) {
            selectedLanguage = new Language("French", "fr");
            ldef = frenchButton;
        } else if (nomlen.equals("en")) {
            selectedLanguage = new Language("English", "en-us");
            ldef = englishButton;
        } else if (nomlen.equals("ru")) {
            selectedLanguage = new Language("Russian", "ru");
            ldef = russianButton;
        } else if (nomlen.equals("ro")) {
            selectedLanguage = new Language("Romanian", "ro");
            ldef = romanianButton;
        }
        else if (nomlen.equals("de")) {
            selectedLanguage = new Language("German", "de");
            ldef = germanButton;
        }

        // Unknown language codes leave every button unchecked
        if (ldef != null) {
            // setChecked notifies the listener only when the checked state actually changes, so
            // checking a button that is already checked does not repeat the card update.
            ldef.setChecked(true);
        }
    }

    private void continueFlow() {
        navigateNext();
    }


    // region Nav

    private void openHome() {
        // The chosen language is applied before HomeActivity is started; if nothing was selected,
        // null is passed.
        RenvaTroApplication.getInstance().changeLanguage(selectedLanguage);

        Intent i = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes the activities above an existing HomeActivity in the task instead of
        // stacking another one, and finish drops this screen from the back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
        this.finish();
    }

    private void openSplash() {
        RenvaTroApplication.getInstance().changeLanguage(selectedLanguage);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Tells SplashActivity that it was reached from this screen.
        intent.putExtra("from", "com.renvatro.android.smartpanicsNG.FROM_IDIOMA_ACTIVITY");

        // Any data URI that launched this screen is forwarded, so the splash screen still receives
        // it.
        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
        finish();
    }

    private void navigateNext() {
        // Both branches finish this activity after starting the next one.
        if (calledFromFlow) {
            // Go to Splash screen
            openSplash();
        } else {
            openHome();
        }
    }

    // endregion


    private void showAvailableLanguages(List<String> supportedLanguages) {

        // Check the given language codes against the codes we support in app
        setButtonVisible(supportedLanguages.contains("es"), spanishButton);
        setButtonVisible(supportedLanguages.contains("en"), englishButton);
        setButtonVisible(supportedLanguages.contains("ar"), arabicButton);
        setButtonVisible(supportedLanguages.contains("pt"), portugueseButton);
        setButtonVisible(supportedLanguages.contains("it"), italianButton);
        setButtonVisible(supportedLanguages.contains("ca"), catalanButton);
        setButtonVisible(supportedLanguages.contains("fr"), frenchButton);
        setButtonVisible(supportedLanguages.contains("ru"), russianButton);
        setButtonVisible(supportedLanguages.contains("ro"), romanianButton);
        setButtonVisible(supportedLanguages.contains("de"), germanButton);
    }


    // region Init stuff

    private void registerResultLauncher() {
        // Registered during onCreate, which registerForActivityResult requires to happen before
        // the activity is started. A RESULT_OK from a launched activity continues to the next
        // screen; any other result keeps this one open.
        resultLauncher = registerForActivityResult(new StartActivityForResult(), (ActivityResult result) -> {
            if (result.getResultCode() == RESULT_OK) {
                navigateNext();
            }
        });
    }

    /**
     * Must run after setContentView, because every findViewById here reads the activity_idioma
     * layout.
     */
    protected void initViews() {
        this.spanishButton = findViewById(R.id.buttonSpanish);
        this.englishButton = findViewById(R.id.buttonEnglish);
        this.arabicButton = findViewById(R.id.buttonArabic);
        this.portugueseButton = findViewById(R.id.buttonPortuguese);
        this.italianButton = findViewById(R.id.buttonItalian);
        this.catalanButton = findViewById(R.id.buttonCatalan);
        this.frenchButton = findViewById(R.id.buttonFrench);
        this.russianButton = findViewById(R.id.buttonrussian);
        this.germanButton = findViewById(R.id.buttonGerman);
        this.romanianButton = findViewById(R.id.buttonRomanian);

        this.cardView = findViewById(R.id.card_confirm);
        // Disabled so the card cannot navigate before a language is checked.
        cardView.setEnabled(false);
        cardView.setOnClickListener(this::onCardClicked);

        // On the call from onCreate, selectedLanguage is still null at this point, so nothing is
        // applied here.
        if (selectedLanguage != null) {
            RenvaTroApplication.getInstance().changeLanguage(selectedLanguage);
        }

        // Listeners are attached before onCreate calls selectDefaultLanguage, so its check in code
        // goes through them.
        this.spanishButton.setOnCheckedChangeListener(this::onSpanishChecked);
        this.englishButton.setOnCheckedChangeListener(this::onEnglishChecked);
        this.arabicButton.setOnCheckedChangeListener(this::onArabicChecked);
        this.portugueseButton.setOnCheckedChangeListener(this::onPortugueseChecked);
        this.italianButton.setOnCheckedChangeListener(this::onItalianChecked);
        this.catalanButton.setOnCheckedChangeListener(this::onCatalanChecked);
        this.frenchButton.setOnCheckedChangeListener(this::onFrenchChecked);
        this.russianButton.setOnCheckedChangeListener(this::onRussianChecked);
        this.romanianButton.setOnCheckedChangeListener(this::onRomanianChecked);
        this.germanButton.setOnCheckedChangeListener(this::onGermanChecked);



        TextView versionTextView = findViewById(R.id.textViewVersion);
        versionTextView.setText(getString(R.string.app_name) + " V25.08.04");

        List<String> supportedLanguages =
                Arrays.asList(getResources().getStringArray(R.array.languages_supported));

        // Unless exactly one language is configured, we show a selection
        if (supportedLanguages.size() != 1) {
            // Each button is shown only if its code is in the list, and GONE also removes it from
            // the layout. Example: [es, fr] leaves only Spanish and French visible, and an empty
            // array hides all ten buttons.
            showAvailableLanguages(supportedLanguages);
        } else {
            // A single configured code, for example [de], is checked and the screen navigates on
            // at once without waiting for the card.
            selectLanguage(supportedLanguages.get(0));
            continueFlow();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idioma);
        Log.d(TAG, "onCreate");

        // Read before initViews, because the single-language path there already navigates and
        // depends on this flag.
        calledFromFlow = getIntent().getBooleanExtra("CALLED_FROM_FLOW_CONFIG", false);

        initViews();

        // Runs after initViews, so the default button's listener colours and enables the card.
        selectDefaultLanguage();
        registerResultLauncher();
        refreshState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Extras are copied only when present, so a missing one leaves the earlier value in place.
        if (intent.hasExtra("name")) {
            this.userName = intent.getStringExtra("name");
        }
        if (intent.hasExtra("phone")) {
            this.userPhone = getIntent().getExtras().getString("phone");
        }

        SharedPreferences prefs = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        // The screen closes itself only when both the intent's config extra and the
        // CONFIG_FINISHED flag in the CONFIG preferences are true; if either is false, the state
        // is refreshed instead.
        boolean isConfigured = intent.getBooleanExtra("config", false) && prefs.getBoolean("CONFIG_FINISHED", false);
        if (isConfigured) {
            finish();
        } else {
            refreshState();
        }
    }

    // endregion

    private void setButtonVisible(Boolean visible, @NonNull View button) {
        // A null visible would throw on unboxing; the only callers pass the primitive results of
        // contains.
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
