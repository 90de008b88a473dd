package com.valdano.intent.sdk.api

/**
 * An installed app that handles upi://pay.
 */
data class UPIApplicationInfo(
    val packageName: String,
    val applicationName: String,
    val version: String?
)
