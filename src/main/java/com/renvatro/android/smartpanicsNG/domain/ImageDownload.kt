package com.renvatro.android.smartpanicsNG.domain

/**
 * One file to download: a name, the local path it is saved to, the URL it comes from, and its
 * type.
 */
data class ImageDownload(
        val name: String,
        val path: String,
        val url: String,
        val type: Int
)
