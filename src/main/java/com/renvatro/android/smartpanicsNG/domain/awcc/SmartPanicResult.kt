/*
 * Wraps Account rows with success and total. The defaults give an empty, unsuccessful result, and
 * because rows is var it can be replaced afterwards.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc

import com.renvatro.android.smartpanicsNG.domain.Account

data class SmartPanicResult(
    var rows: List<Account> = emptyList(),
    val success: Boolean = false,
    val total: Long = 0
){
    override fun toString(): String {
        return "SmartPanicResult(rows=$rows, success=$success, total=$total)"
    }
}
