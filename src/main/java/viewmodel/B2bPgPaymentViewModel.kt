/*
 * Builds the V2 PAY call from a parcelled request. The headers are the request's own plus a JSON
 * content type. The body is the token, with the payment mode parsed back into a nested object.
 */
package viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.flow.B2bPgV2RequestInternal
import org.json.JSONObject
import upi.intent.ObjectFactory

/**
 * Flow V2: pays the order behind the request's token with its payment mode; the request is the
 * intent extra "B2B_PG_V2_REQUEST".
 */
class B2bPgPaymentViewModel(factory: ObjectFactory, extras: Bundle?) : B2bPgBaseViewModel(factory) {

    /**
     * Uses the untyped getParcelable, which is deprecated on newer platform levels.
     */
    @Suppress("DEPRECATION")
    internal val request: B2bPgV2RequestInternal? = extras?.getParcelable("B2B_PG_V2_REQUEST")

    override val payPath = "/apis/pg/v2/pay"

    /**
     * With +, any Content-Type already in the request's headers is replaced by application/json.
     */
    override fun payHeaders(): MutableMap<String, String> =
        (requireRequest().headers + ("Content-Type" to "application/json")).toMutableMap()

    /**
     * paymentModeJsonString must hold a JSON object, or JSONObject throws, which startPgApiCall
     * turns into an ApiError.
     */
    override fun payBody(): String = JSONObject()
        .put("token", requireRequest().token)
        .put("paymentMode", JSONObject(requireRequest().paymentModeJsonString))
        .toString()

    private fun requireRequest() = request ?: throw IllegalStateException("B2B_PG_V2_REQUEST not found in intent extras")

    class Factory(private val factory: ObjectFactory, private val extras: Bundle?) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = B2bPgPaymentViewModel(factory, extras) as T
    }
}
