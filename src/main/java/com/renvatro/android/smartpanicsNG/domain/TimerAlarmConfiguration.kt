package com.renvatro.android.smartpanicsNG.domain

/**
 * The countdown before a timed alarm: its length in seconds, the sound played and the background
 * shown.
 */
data class TimerAlarmConfiguration(
        val secons: Int,
        val sound: String,
        val background: Int
)
