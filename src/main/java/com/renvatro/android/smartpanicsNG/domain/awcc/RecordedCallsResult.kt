/*
 * Wraps audio recording rows, empty by default, with a nullable success flag and total.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc

data class RecordedCallsResult(
    val rows: List<AudioRecording> = listOf(),
    val success: Boolean?,
    val total: Long?
) {
    override fun toString() = "LlamadaGrabadaResult(rows=$rows, success=$success, total=$total)"
}
