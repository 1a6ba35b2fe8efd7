package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

@Volatile
private var choreographer: Choreographer? = null

/**
 * Any exception while building the handler leaves mainHandler null instead of failing class
 * initialization.
 */
val mainHandler: HandlerDispatcher? = runCatching {
    createHandler(Looper.getMainLooper(), async = true).asCoroutineDispatcher()
}.getOrNull()

/**
 * Creates a handler for [looper]. When [async] is set, an asynchronous handler is built
 * where the platform allows it, falling back to a plain one otherwise.
 */
@Suppress("DEPRECATION")
fun createHandler(looper: Looper, async: Boolean): Handler {
    if (!async) return Handler(looper)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // createAsync is called reflectively. A failure here is not caught locally and propagates
        // to the caller.
        return Handler::class.java
            .getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
    }

    return try {
        // Without createAsync, the hidden async constructor is tried. Only a missing constructor
        // falls back to a plain handler.
        Handler::class.java
            .getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType,
            )
            .newInstance(looper, null, true)
    } catch (_: NoSuchMethodException) {
        Handler(looper)
    }
}
