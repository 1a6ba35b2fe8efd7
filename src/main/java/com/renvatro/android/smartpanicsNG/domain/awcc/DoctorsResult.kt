/*
 * Wraps doctor rows with a success flag and total; none are nullable.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc

data class DoctorsResult(
    val rows: List<Doctor>,
    val success: Boolean,
    val total: Long
) {
    override fun toString() = "MedicosResult(rows=$rows, success=$success, total=$total)"
}
