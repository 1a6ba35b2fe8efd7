/*
 * Offers two choices in a full-width dialog and reports the tapped one to the callback as an
 * Integer index, 0 for the keypad row and 1 for the voice row. The close icon dismisses without
 * calling back.
 */
package app.alarm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvatro.android.smartpanicsNG.R;

public class ChoiceDialog extends Dialog {
    private ResultCallback listener;

    public ChoiceDialog(Context context, ResultCallback callback) {
        super(context, R.style.FullscreenDialog);
        this.listener = callback;
        setContentView(R.layout.dialog_choice);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setupClickListeners();
    }

    private void setupClickListeners() {
        ImageView closeButton = findViewById(R.id.dialog_choices_close);
        LinearLayout firstChoice = findViewById(R.id.dialog_choice_keypad);
        LinearLayout secondChoice = findViewById(R.id.dialog_choice_voice);

        // Closing is the only way to end the dialog without a result, so callers must cope with
        // never hearing back.
        closeButton.setOnClickListener(this::onCloseClick);
        firstChoice.setOnClickListener(this::onFirstOptionClick);
        secondChoice.setOnClickListener(this::onSecondOptionClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onFirstOptionClick(View view) {
        // The index is boxed to an Integer because onResult takes an Object.
        listener.onResult(0);
        dismiss();
    }

    private void onSecondOptionClick(View view) {
        listener.onResult(1);
        dismiss();
    }
}
