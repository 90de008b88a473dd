/*
 * Builds the request that uploads a batch of event strings, with the endpoint, path, headers and
 * JSON body each coming from a different override. fetchParams suspends until HeaderBuilder
 * delivers the finished headers through HeadersResumeCallback. getPackageName parses each event
 * string, gathers the results into a JSON array, and adds the SDK context to form a single-line
 * body.
 */
package app.config

import upi.intent.ObjectFactory
import app.logging.SdkLogger
import app.json.JsonHelper
import model.SdkContext
import net.ApiConfig
import app.net.HeaderBuilder
import app.net.SdkCredentials
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONException

class EventBatchRequest(val apiAuth: SdkCredentials.PrimerTokenCredentials?, val events: Array<out String>, val objectFactory: ObjectFactory) : ConfigProvider {


    /**
     * The coroutine stays suspended until the callback resumes it, so the header map returned is
     * whatever HeaderBuilder passes back, not additionalHeaders itself.
     */
    override suspend fun fetchParams(): Map<String, String> = suspendCoroutine { continuation ->
        val additionalHeaders: MutableMap<String, String> = LinkedHashMap()
        // The token goes in as the whole Authorization value, with no scheme prefix; without a
        // primer token there is no Authorization header.
        apiAuth?.let { additionalHeaders["Authorization"] = it.token }
        HeaderBuilder.addHeaders(objectFactory, additionalHeaders, HeadersResumeCallback(continuation))
    }

    override fun getVersion(): String {
        return "/client/v1/events/batch"
    }

    override fun getPackageName(): String {
        // A null parse result stays in the list as a null entry, so the list size always equals
        // events.size.
        val eventJsons = ArrayList<Any?>(events.size)
        for (str in events) {
            eventJsons.add(JsonHelper.fromJsonString(str, objectFactory, JsonHelper::class.java)?.toJsonObject())
        }
        val eventsList = eventJsons.toString()

        // setup event
        val emitEvent = objectFactory.get(JsonHelper::class.java)
        var jsonArray: JSONArray? = null
        try {
            // The list's toString text is reparsed here; if that fails, the error is logged and
            // "events" is stored as null.
            jsonArray = JSONArray(eventsList)
        } catch (exception: JSONException) {
            SdkLogger.logger.onError("ObjectFactory", String.format("JSONException with msg = {%s} for the key {%s}", exception.message, eventsList), exception)
        }
        emitEvent.put("events", jsonArray)

        val sdkContext = objectFactory.get(SdkContext::class.java).toJsonObject()

        emitEvent.put("sdkContext", sdkContext)
        // Newlines are stripped so the body goes out on one line.
        return emitEvent.toJsonString().replace("\n", "")

    }

    override fun getEndpoint(objectFactory: ObjectFactory): String {
        return "${ApiConfig.baseUrl()}/apis/pg-ingestion"
    }

    class HeadersResumeCallback(private val continuation: Continuation<Map<String, String>>) :
        HeaderBuilder.HeadersCallback {
        /**
         * A continuation resumes only once, so a second call to this callback would throw.
         */
        override fun onHeadersReady(addedHeaders: MutableMap<String, String>) {
            continuation.resume(addedHeaders)
        }
    }
}
