/*
 * A plain Dialog with two tappable choices. Each choice closes the dialog before reporting, so the
 * callback can open a gallery or camera screen without the dialog still on top. Dismissing the
 * dialog any other way never calls the callback.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;

import com.renvatro.android.smartpanicsNG.R;

import app.alarm.widgets.ResultCallback;

/**
 * Asks where the profile photo comes from: reports 0 for the gallery and 1 for the camera.
 * Cancelling reports nothing.
 */
public class PhotoSourceDialog extends Dialog {

    public PhotoSourceDialog(Context context, ResultCallback callback) {
        super(context);
        setContentView(R.layout.dialog_photo_source);
        findViewById(R.id.photoSourceGallery).setOnClickListener(v -> {
            dismiss();
            callback.onResult(0);
        });
        findViewById(R.id.photoSourceCamera).setOnClickListener(v -> {
            dismiss();
            callback.onResult(1);
        });
    }
}
