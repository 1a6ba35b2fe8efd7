/*
 * Immutable value holding an alarm's queue id, packet id and codes.
 */
package com.renvatro.android.smartpanicsNG.domain

data class AlarmEvent(
        val queueId: Long,
        val packetId: Int,
        val code: String,
        val cancelCode: String,
        val alarm: String
)
