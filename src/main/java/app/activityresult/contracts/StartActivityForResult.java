package app.activityresult.contracts;

import android.content.Context;
import android.content.Intent;

import q9.g_2;
import q9.k_2;

/**
 * Launches the given Intent and returns the raw result code together with the returned Intent,
 * even when the user cancels.
 */
public final class StartActivityForResult extends ActivityResultContract<Intent, androidx.activity.result.a_2> {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }
    }

    @Override
    public Intent createIntent(Context context, Intent input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        // No copy is made; the caller's own Intent object is the one launched.
        return input;
    }

    @Override
    public androidx.activity.result.a_2 parseResult(int resultCode, Intent intent) {
        return new androidx.activity.result.a_2(resultCode, intent);
    }
}
