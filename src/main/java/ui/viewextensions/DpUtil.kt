/*
 * Multiplies by the density and truncates, so 10 dp at density 2.625 gives 26 px.
 */
package ui.viewextensions

import android.content.res.Resources

/** dp to pixels with the system display density. */
object DpUtil {
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
}
