/*
 * Wraps a list of call records, empty by default, with a nullable success flag and total.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc

import com.renvatro.android.smartpanicsNG.domain.awcc.CallRecord as Call

data class CallsResult(
    val rows: List<Call> = listOf(),
    val success: Boolean?,
    val total: Long?
) {
    override fun toString() = "LlamadasResult(rows=$rows, success=$success, total=$total)"
}
