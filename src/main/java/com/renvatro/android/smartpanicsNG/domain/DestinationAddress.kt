package com.renvatro.android.smartpanicsNG.domain

/**
 * A saved destination for "on my way" (a row of destination_address).
 */
data class DestinationAddress(
        val id: Int,
        val name: String,
        val longitude: Double,
        val latitude: Double,
        val description: String
)
