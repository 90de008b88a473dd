package com.valdano.intent.sdk.bridges.models

/**
 * The page's context and callback for an app intent it asked to open, kept until the app returns.
 */
data class WebIntentData(val context: String?, val callback: String?)
