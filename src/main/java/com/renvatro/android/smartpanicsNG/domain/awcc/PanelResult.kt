/*
 * Wraps a list of Panel rows with a success flag and a total count.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc

data class PanelResult(
        val rows : List<Panel>,
        val success: Boolean,
        val total : Long
){
    override fun toString(): String {
        return "PanelResult(rows=$rows, success=$success, total=$total)"
    }
}
