/*
 * Shows a full-width dialog whose only action, the positive card, reports true to the callback and
 * then closes the dialog.
 */
package app.alarm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.renvatro.android.smartpanicsNG.R;

public class AcknowledgeDialog extends Dialog {
    private Context context;
    private ResultCallback listener;

    public AcknowledgeDialog(Context context, ResultCallback callback) {
        super(context, R.style.FullscreenDialog);
        this.context = context;
        this.listener = callback;
        setContentView(R.layout.dialog_acknowledge);
        // The width change only takes effect once the changed attributes are written back with
        // setAttributes.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setupClickListeners();
    }

    private void setupClickListeners() {
        CardView positiveButton = findViewById(R.id.positive_btn);
        positiveButton.setOnClickListener(AcknowledgeDialog.this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        // The callback runs before dismiss, so it sees the dialog still open.
        listener.onResult(true);
        dismiss();
    }
}
