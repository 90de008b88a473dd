/*
 * fromIntent reads the pairs into a LinkedHashMap, keeping their order, and toString wraps that
 * map in a JSONObject.
 */
package model

import android.content.Intent
import android.net.Uri
import org.json.JSONObject

/**
 * The result a UPI app hands back: its "response" extra ("txnId=..&responseCode=..&Status=..")
 * or, when that is missing, the standard result keys as separate extras.
 */
class UpiResult(val values: Map<String, String>) {

    /** The result as JSON. */
    override fun toString(): String = JSONObject(values).toString()

    companion object {
        private val RESULT_KEYS = listOf("txnId", "responseCode", "Status", "txnRef", "ApprovalRefNo")

        @JvmStatic
        fun fromIntent(intent: Intent?): UpiResult? {
            // A null intent or one with no extras gives null, as do extras that yield no values.
            val extras = intent?.extras ?: return null
            val values = LinkedHashMap<String, String>()
            val response = extras.getString("response")
            if (!response.isNullOrBlank()) {
                // Example: "txnId=T1&Status=FAILURE&x" gives txnId T1, Status FAILURE and x with
                // "", each value URL-decoded; a repeated key keeps its last value.
                for (pair in response.split("&")) {
                    val parts = pair.split("=", limit = 2)
                    // Pairs with a blank key, as from "&&" or "=v", are skipped.
                    if (parts[0].isNotBlank()) {
                        values[parts[0]] = Uri.decode(parts.getOrElse(1) { "" })
                    }
                }
            } else {
                for (key in RESULT_KEYS) {
                    extras.getString(key)?.let { values[key] = it }
                }
            }
            return if (values.isEmpty()) null else UpiResult(values)
        }
    }
}
