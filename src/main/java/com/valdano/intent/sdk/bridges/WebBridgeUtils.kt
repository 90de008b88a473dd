package com.valdano.intent.sdk.bridges

import org.json.JSONObject

/**
 * Builds the answers the SDK sends back to the page.
 */
object WebBridgeUtils {
    /**
     * A JSON string with the answer's type and its data, e.g. {"type":"RESULT_OK","data":null}.
     */
    @JvmStatic
    fun createSDKToWebResponse(type: String, data: String?): String =
        JSONObject().put("type", type).put("data", data ?: JSONObject.NULL).toString()
}
