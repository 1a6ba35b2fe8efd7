/*
 * Wraps email notification rows, empty by default, with a nullable success flag and total.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc

data class EmailNotificationResult(
    val rows: List<EmailNotification> = listOf(),
    val success: Boolean?,
    val total: Long?
) {
    override fun toString() = "NotificacionEmailResult(rows=$rows, success=$success, total=$total)"
}
