/*
 * Plain string constants rather than an enum, so they go straight into createSDKToWebResponse's
 * type field; each value equals its name.
 */
package com.valdano.intent.sdk.bridges.models

/**
 * The types of the answers the SDK sends to the page.
 */
object SDKTOWebResponse {
    const val RESULT_OK = "RESULT_OK"
    const val RESULT_CANCELLED = "RESULT_CANCELLED"
    const val APP_INTENT_LAUNCH_SUCCESS = "APP_INTENT_LAUNCH_SUCCESS"
    const val APP_INTENT_LAUNCH_FAILED = "APP_INTENT_LAUNCH_FAILED"
    const val GENERIC_EXCEPTION = "GENERIC_EXCEPTION"
}
