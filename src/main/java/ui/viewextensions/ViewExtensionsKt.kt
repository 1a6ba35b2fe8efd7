/*
 * Small helpers for sizing views in dp, changing visibility, setting images, reading the app name,
 * toggling the soft keyboard and paging on a timer. The dp helpers multiply by the system display
 * density, truncate to whole pixels and write into the view's existing layout params.
 */
@file:JvmName("ViewExtensionsKt")

package ui.viewextensions

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Converts both sizes with the system display density and truncates: at density 2.75, 10dp becomes
 * 27px. The view must already have layout params, since they are changed in place and set back to
 * trigger a new layout.
 */
fun View.setViewSize(heighDp: Float, widthDp: Float) {
    this.also { v: View ->
        val d: Int = (heighDp * Resources.getSystem().displayMetrics.density).toInt()
        v.layoutParams = v.layoutParams.apply { height = d }
    }
    this.also { v ->
        val d: Int = (widthDp * Resources.getSystem().displayMetrics.density).toInt()
        v.layoutParams = v.layoutParams.apply { width = d }
    }
}

/**
 * Runs until lifecycleScope is cancelled, waiting interval milliseconds before each step. A step
 * runs only while the pager is visible and has at least two pages, and it wraps around: with 3
 * pages, page 2 moves to page 0. Each call starts another loop.
 */
fun ViewPager2.autoScroll(lifecycleScope: LifecycleCoroutineScope, interval: Long) {
    lifecycleScope.launch {
        delay(interval)
        while (true) {
            val adapter = this@autoScroll.adapter
            if (this@autoScroll.visibility == View.VISIBLE && adapter != null && adapter.itemCount > 1) {
                val index: Int = (this@autoScroll.currentItem + 1) % adapter.itemCount
                this@autoScroll.setCurrentItem(index, true)
            }
            delay(interval)
        }
    }
}

/**
 * Returns the application label as resolved by the package manager.
 */
fun Context.getAppName(): String {
    val applicationInfo = this.applicationInfo
    return applicationInfo.loadLabel(this.packageManager).toString()
}

fun View.setGone() {
    this.visibility = View.GONE
}

fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

fun ImageView.setImageFromRes(@DrawableRes aResource: Int) {
    this.setImageDrawable(ContextCompat.getDrawable(this.context, aResource))
}

fun View.setHeightDp(heighDp: Float) {
    this.also { v ->
        val d: Int = (heighDp * Resources.getSystem().displayMetrics.density).toInt()
        v.layoutParams = v.layoutParams.apply { height = d }
    }
}

fun View.setWidthDp(widthDp: Float) {
    this.also { v ->
        val d: Int = (widthDp * Resources.getSystem().displayMetrics.density).toInt()
        v.layoutParams = v.layoutParams.apply { width = d }
    }
}

fun toggleKeyboard(context: Context) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Shows the soft keyboard if it is hidden, and hides it if it is shown.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

fun View.setVisible() {
    this.visibility = View.VISIBLE
}

/** The names the home screen and the vehicle map use for setGone and setVisible. */
fun View.gone() = setGone()

fun View.visible() = setVisible()
