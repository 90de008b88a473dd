/*
 * Sends the SDK's POSTs through the ObjectFactory's HttpsApiClient, always with retry on, so a
 * failed connection is tried once more. syncSdkConfig first gathers headers from HeaderBuilder,
 * then posts the stored merchant and app ids and writes two values from the answer to
 * StagingPreferenceStore.
 */
package api

import alnetor.StagingPreferenceStore
import app.config.ConfigProvider
import app.config.EventBatchRequest
import app.net.HeaderBuilder
import app.net.HttpsApiClient
import net.ApiConfig
import org.json.JSONObject
import upi.intent.EventManager
import upi.intent.ObjectFactory
import kotlin.coroutines.suspendCoroutine

/**
 * Runs the SDK's server calls.
 */
class ApiHelperV2 private constructor() {

    /**
     * Posts a request: the URL is its endpoint and version, the body its package name, the headers
     * its params. Returns the answer's body; an answer other than 2xx throws.
     */
    suspend fun execute(objectFactory: ObjectFactory, request: ConfigProvider): Any? {
        val headers = request.fetchParams()
        return objectFactory.get(HttpsApiClient::class.java).postRequest(
            request.getEndpoint(objectFactory) + request.getVersion(),
            headers.toMutableMap(),
            request.getPackageName(),
            true
        )
    }

    /**
     * Fetches the SDK config for the stored merchant and app, and stores the local event limit
     * (under "1bca992e") and the event batch size that FlushEventsTask and EventManager read.
     */
    suspend fun syncSdkConfig(objectFactory: ObjectFactory) {
        // HeaderBuilder answers through a callback; suspendCoroutine suspends until
        // HeadersResumeCallback resumes it with the finished header map.
        val headers = suspendCoroutine<Map<String, String>> {
            HeaderBuilder.addHeaders(objectFactory, LinkedHashMap(), EventBatchRequest.HeadersResumeCallback(it))
        }
        val body = JSONObject()
            .put("merchantId", ObjectFactory.getValue("com.valdano.android.sdk.MerchantId"))
            .put("appId", ObjectFactory.getValue("com.valdano.android.sdk.AppId"))
        val response = objectFactory.get(HttpsApiClient::class.java)
            .postRequest("${ApiConfig.baseUrl()}/apis/pg-ingestion/client/v1/sdk/config", headers.toMutableMap(), body.toString(), true)
        // A null or non-JSON answer throws here, so the call fails before either value is stored.
        val config = JSONObject(response as String)
        val store = objectFactory.get(StagingPreferenceStore::class.java)
        // optString gives an empty string for a missing key, so an answer without localEventLimit
        // stores "".
        store.putStringValue("1bca992e", config.optString("localEventLimit"))
        // A missing or non-numeric eventBatchSize stores EventManager.DEFAULT_BATCH_SIZE instead.
        store.putBatchSize(config.optInt("eventBatchSize", EventManager.DEFAULT_BATCH_SIZE))
    }

    companion object {
        @JvmStatic
        val instance = ApiHelperV2()
    }
}
