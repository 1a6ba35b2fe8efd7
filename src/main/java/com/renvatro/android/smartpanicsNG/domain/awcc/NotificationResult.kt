/*
 * Wraps notification rows, empty by default; success may be null, and total defaults to zero.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc

data class NotificationResult(
    val rows: List<Notification> = listOf(),
    val success: Boolean?,
    val total: Long = 0
) {
    override fun toString() = "NotificacionResult(rows=$rows, success=$success, total=$total)"
}
