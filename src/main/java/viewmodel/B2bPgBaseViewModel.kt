/*
 * Runs the PAY call on an IO coroutine and parses the JSON answer into one B2bApiResponse. It
 * posts that answer to resultLiveData wrapped in ViewState.Response, where the screen observes it.
 * Subclasses supply only the path, headers and body. handlePayResponse is public, so a saved
 * answer can be handled again without a new call. onCleared cancels the scope, which ends any call
 * still in flight.
 */
package viewmodel

import animation.B2bApiResponse
import animation.ViewState
import app.logging.SdkLogger
import app.net.HttpsApiClient
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import net.ApiConfig
import org.json.JSONObject
import upi.intent.EventManager
import upi.intent.ObjectFactory
import upi.intent.PhonePeSdkUtils

/**
 * The payment screen's state: makes the PAY call, turns its answer into what the screen does
 * next and holds the final result. The two flows differ only in the PAY request they send.
 */
abstract class B2bPgBaseViewModel(@JvmField val objectFactory: ObjectFactory) : ViewModel() {

    /** The UPI app the PAY answer asked to open. */
    var targetPackageName: String? = null

    /** The PAY answer being handled; saved by the activity so a recreated screen reuses it. */
    var pgResponse: String? = null

    val resultLiveData = MutableLiveData<ViewState>()

    val webViewVisible = MutableLiveData<Boolean>()

    /**
     * SupervisorJob keeps a failure in one launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The PAY path under the base URL. */
    protected abstract val payPath: String

    /** The PAY headers. */
    protected abstract fun payHeaders(): MutableMap<String, String>

    /** The PAY body. */
    protected abstract fun payBody(): String

    fun startPgApiCall() {
        scope.launch {
            val response = try {
                // payHeaders and payBody run inside the try, so a subclass that throws for a
                // missing request ends as an ApiError rather than a crash.
                objectFactory.get(HttpsApiClient::class.java)
                    .postRequest(ApiConfig.baseUrl() + payPath, payHeaders(), payBody(), false) as String?
            } catch (e: Exception) {
                SdkLogger.warn("PgBaseVm", "PAY API call failed", e)
                // postValue, because this runs off the main thread.
                resultLiveData.postValue(ViewState.Response(B2bApiResponse.ApiError(e.message)))
                return@launch
            }
            handlePayResponse(response)
        }
    }

    /**
     * Reads the PAY answer {"success":true,"data":{"instrumentResponse":{"type":..}}}: UPI_INTENT
     * opens intentUrl in targetPackageName, UPI_COLLECT is a collect, PAY_PAGE opens
     * redirectInfo.url; "success" false is an API error, anything else a parse error.
     */
    fun handlePayResponse(response: String?) {
        // Saved before parsing, so even an answer that cannot be parsed is kept.
        pgResponse = response
        val result = try {
            val json = JSONObject(response!!)
            // optBoolean gives false when success is missing, so such an answer becomes an
            // ApiError that carries the raw text.
            if (!json.optBoolean("success")) {
                B2bApiResponse.ApiError(response)
            } else {
                val instrument = json.getJSONObject("data").getJSONObject("instrumentResponse")
                when (instrument.getString("type")) {
                    "UPI_INTENT" -> {
                        // optString gives "" for a missing key, and ifEmpty turns that into null,
                        // so OpenApp never gets an empty package.
                        targetPackageName = instrument.optString("targetPackageName").ifEmpty { null }
                        B2bApiResponse.OpenApp(instrument.getString("intentUrl"), targetPackageName)
                    }
                    "UPI_COLLECT" -> B2bApiResponse.Collect
                    "PAY_PAGE" -> B2bApiResponse.OpenWebView(
                        instrument.getJSONObject("redirectInfo").getString("url")
                    )
                    else -> B2bApiResponse.ParseError(response)
                }
            }
        } catch (e: Exception) {
            // A null response, or a missing data, instrumentResponse, type, intentUrl or
            // redirectInfo.url, throws and lands here.
            B2bApiResponse.ParseError(response)
        }
        resultLiveData.postValue(ViewState.Response(result))
    }

    fun sendErrorEvent(intentUri: String?, targetPackageName: String?, reason: String) {
        try {
            // Unlike EazyOtpEvents.track, this event carries only these three fields and none of
            // the shared attributes.
            val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
            eventManager.sendEvent(
                eventManager.createEvent("B2B_PG_OPEN_APP_FOR_INTENT_FAILED").apply {
                    put("intentUri", intentUri)
                    put("targetPackageName", targetPackageName)
                    put("reason", reason)
                }
            )
        } catch (e: Exception) {
            SdkLogger.error("EventDebug", "error in send event", e)
        }
    }

    override fun onCleared() {
        // Cancels the scope when the owner is gone.
        scope.cancel()
    }
}
