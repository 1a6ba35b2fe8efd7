/*
 * Exposes the View extension functions as top-level functions, so Java can call
 * ViewVisibility.setGone(view).
 */
@file:JvmName("ViewVisibility")

package ui.viewextensions

import android.view.View

/** setGone and setVisible in the plain-call form (setGone(view)) some screens use. */
fun setGone(view: View) = view.setGone()

fun setVisible(view: View) = view.setVisible()
