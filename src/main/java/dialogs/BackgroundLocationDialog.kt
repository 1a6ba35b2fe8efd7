/*
 * Builds, but does not show, a confirm dialog with no title and the background-location message.
 * The caller shows it and acts on the Boolean result.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import app.alarm.widgets.ConfirmDialog
import com.renvatro.android.smartpanicsNG.R

/**
 * Explains why the location is needed "all the time" before background location is asked for:
 * onResult gets true when the user goes on, false when they decline.
 */
object BackgroundLocationDialog {
    /**
     * Lets Java callers write BackgroundLocationDialog.create(...) without going through INSTANCE.
     */
    @JvmStatic
    fun create(
        context: Context,
        onResult: (Boolean) -> Unit,
    ): Dialog =
        ConfirmDialog(
            context,
            null,
            context.getString(R.string.background_location_message),
            true,
            context.getString(R.string.ok),
        ) { result -> onResult(result as Boolean) }
}
