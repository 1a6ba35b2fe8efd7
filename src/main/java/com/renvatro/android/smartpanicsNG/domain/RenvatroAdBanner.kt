/*
 * Immutable pair of a banner's link url and image string.
 */
package com.renvatro.android.smartpanicsNG.domain

data class RenvatroAdBanner(
    val url: String,
    val image: String
)
