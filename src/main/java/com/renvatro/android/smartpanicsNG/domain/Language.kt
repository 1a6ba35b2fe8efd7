package com.renvatro.android.smartpanicsNG.domain

/**
 * An app language: its display name and its code ("es", "en", ...).
 */
data class Language(
        val language: String,
        val code: String
)
