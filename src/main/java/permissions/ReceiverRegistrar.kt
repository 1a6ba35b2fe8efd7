/*
 * Wraps ContextCompat.registerReceiver so that callers choose exported or not with one boolean,
 * which defaults to not exported.
 */
package permissions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * Registers a broadcast receiver with the export flag that Android 13 and later require.
 * exported = true lets other apps' broadcasts reach it; the app's own broadcasts always do.
 */
object ReceiverRegistrar {

    /**
     * JvmStatic and JvmOverloads let Java call ReceiverRegistrar.register directly, with or
     * without the last argument.
     */
    @JvmStatic
    @JvmOverloads
    fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, exported: Boolean = false) {
        ContextCompat.registerReceiver(
            context, receiver, filter,
            if (exported) ContextCompat.RECEIVER_EXPORTED else ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }
}
