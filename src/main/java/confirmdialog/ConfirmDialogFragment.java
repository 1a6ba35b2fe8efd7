/*
 * Shows a confirmation dialog built from string resources, with a shared factory that creates
 * instances.
 */
package confirmdialog;

import android.app.Dialog;
import android.os.Bundle;

import com.renvatro.android.smartpanicsNG.R;

import app.alarm.widgets.ConfirmDialog;

public final class ConfirmDialogFragment extends androidx.fragment.app.DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The callback passed here discards its result, so the fragment itself takes no action on
        // confirmation.
        return new ConfirmDialog(
                requireContext(),
                null,
                getString(R.string.message_response),
                false,
                getString(R.string.send),
                ignoreResult -> {
                }
        );
    }

    public static final class Factory {
        private Factory() {
        }

        public final ConfirmDialogFragment create() {
            return new ConfirmDialogFragment();
        }
    }

    /**
     * Shared factory instance whose create() returns a new fragment on each call.
     */
    public static final Factory companion = new Factory();

}
