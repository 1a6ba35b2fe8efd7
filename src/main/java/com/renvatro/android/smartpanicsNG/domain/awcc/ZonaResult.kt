/*
 * Wraps ZonaItem rows with success and total, all nullable, so readers must handle absent values.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc

data class ZonaResult(
        val rows: List<ZonaItem>?,
        val success: Boolean?,
        val total: Long?
){
    override fun toString(): String {
        return "ZonaResult(rows=$rows, success=$success, total=$total)"
    }
}
