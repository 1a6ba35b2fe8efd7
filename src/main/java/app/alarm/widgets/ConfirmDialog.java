/*
 * Builds a full-width confirmation dialog from a title, a message, an optional footer and an
 * optional decline button. It reports true for confirm or false for decline to the callback, then
 * dismisses itself. The static show factory keeps one shared reference, so each new dialog it
 * builds closes the previous one. The constructor fills the views at once, so the caller only has
 * to call show() on the result.
 */
package app.alarm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.renvatro.android.smartpanicsNG.R;

public class ConfirmDialog extends Dialog {
    /**
     * Shared by all instances and replaced only by show; dialogs built with the constructor
     * directly are not tracked here.
     */
    private static ConfirmDialog currentDialog;
    private String footer;
    private ResultCallback listener;
    private String message;
    private boolean showNegative;
    private String title;
    private Context context;

    public ConfirmDialog(Context context, String title, String message, boolean showNegative, String footer, ResultCallback callback) {
        super(context, R.style.FullscreenDialog);
        this.context = context;
        this.title = title;
        this.message = message;
        this.showNegative = showNegative;
        this.footer = footer;
        this.listener = callback;
        setContentView(R.layout.dialog_confirm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        populate();
    }

    private void populate() {
        TextView titleView = (TextView) findViewById(R.id.txt_title);
        TextView messageView = (TextView) findViewById(R.id.dialog_message);
        CardView negativeButton = (CardView) findViewById(R.id.negative_btn);
        CardView positiveButton = (CardView) findViewById(R.id.positive_btn);
        TextView footerView = (TextView) findViewById(R.id.dialog_footer);
        // A null title leaves the title view as the layout defines it; only a non-null title is
        // set and made visible.
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        messageView.setText(message);
        // A hidden negative button is removed from layout, but its click listener is still
        // attached below.
        if (!showNegative) negativeButton.setVisibility(View.GONE);
        if (footer != null) footerView.setText(footer);
        positiveButton.setOnClickListener(ConfirmDialog.this::onConfirmClick);
        negativeButton.setOnClickListener(ConfirmDialog.this::onDeclineClick);
    }

    // Dismisses any dialog created earlier; the caller shows the returned one
    public static ConfirmDialog show(Context context, String title, String message, boolean showNegative, String footer, ResultCallback callback) {
        if (currentDialog != null) currentDialog.dismiss();
        currentDialog = new ConfirmDialog(context, title, message, showNegative, footer, callback);
        return currentDialog;
    }

    private void onConfirmClick(View view) {
        listener.onResult(true);
        dismiss();
    }

    private void onDeclineClick(View view) {
        listener.onResult(false);
        dismiss();
    }
}
