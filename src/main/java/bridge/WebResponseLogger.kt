/*
 * Both methods only write an info line through SdkLogger under one tag; null arguments appear as
 * "null" in the message.
 */
package bridge

import app.logging.SdkLogger

/**
 * Logs what the web screen answers the page.
 */
object WebResponseLogger {
    private const val TAG = "WebResponseLogger"

    @JvmStatic
    fun logResponse(response: String?, context: String?, callback: String?) {
        SdkLogger.info(TAG, "response to callback $callback (context $context): $response")
    }

    @JvmStatic
    fun logResult(status: String, message: String?) {
        SdkLogger.info(TAG, "app intent launch $status: $message")
    }
}
