/*
 * Builds the V1 PAY call. The checksum goes into X-VERIFY, and the request string is wrapped in a
 * JSON object under "request".
 */
package viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.json.JSONObject
import upi.intent.ObjectFactory

/**
 * Flow V1: sends the merchant's prepared request (the Base64 body and its checksum from the
 * intent extras "B2B_PG_REQUEST" and "B2B_PG_CHECKSUM") as it is.
 */
class B2bPgViewModel(factory: ObjectFactory, private val extras: Bundle?) : B2bPgBaseViewModel(factory) {

    override val payPath = "/apis/pg/v1/pay"

    /**
     * Missing extras give an empty X-VERIFY header and an empty request, not an exception.
     */
    override fun payHeaders(): MutableMap<String, String> = mutableMapOf(
        "Content-Type" to "application/json",
        "X-VERIFY" to extras?.getString("B2B_PG_CHECKSUM").orEmpty()
    )

    override fun payBody(): String =
        JSONObject().put("request", extras?.getString("B2B_PG_REQUEST").orEmpty()).toString()

    /**
     * modelClass is ignored, so this factory only ever yields B2bPgViewModel with the given
     * extras.
     */
    class Factory(private val factory: ObjectFactory, private val extras: Bundle?) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = B2bPgViewModel(factory, extras) as T
    }
}
