/*
 * init must run first: it makes the ObjectFactory, publishes it and the application context
 * statically, stores the merchant settings, sends the init event and starts a background
 * sync-then-flush job. Each getTransactionIntent fetches that factory, which throws before init,
 * sends an API-called event and returns a B2bPgActivity intent carrying the flow version, the
 * factory and the request.
 */
package com.valdano.intent.sdk.api

import android.content.Context
import android.content.Intent
import android.util.Base64
import apievent.EventSource
import app.flow.B2bPgV2RequestInternal
import app.logging.SdkLogger
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import sdk.SdkApi
import sdkinit.AnalyticsInit
import upi.intent.FlushEventsTask
import upi.intent.ObjectFactory
import upi.intent.PhonePeSdkUtils
import upi.intent.SyncConfigTask
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest as PrimitiveTransactionRequest

/**
 * What a merchant app calls: init once, then start payments with the intent of
 * getTransactionIntent (launched for a result), and list the installed UPI apps.
 */
object IntentSdk : EventSource<TransactionRequest> {

    /**
     * Sets the SDK up for the merchant and sends the init event; the SDK config and the stored
     * events are synced in the background. False when the setup failed.
     */
    @JvmStatic
    fun init(context: Context, merchantId: String, environment: PhonePeEnvironment, appId: String): Boolean {
        return try {
            val factory = ObjectFactory()
            // The application context is kept rather than the caller's, so the static reference
            // cannot hold an activity.
            ObjectFactory.context = context.applicationContext
            PhonePeSdkUtils.serviceLocator = factory
            AnalyticsInit.storeConfig(factory, merchantId, environment, appId)
            AnalyticsInit.sendInitEvent(factory)
            // init doesn't wait for this job; inside it the config sync finishes before the flush
            // starts, so the flush can use a freshly stored batch size.
            CoroutineScope(Dispatchers.IO).launch {
                SyncConfigTask.run()
                FlushEventsTask.run()
            }
            true
        } catch (e: Exception) {
            SdkLogger.error("IntentSdk", "init failed", e)
            false
        }
    }

    /**
     * The intent of the payment screen for an order the merchant's server created (flow V2).
     */
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun getTransactionIntent(context: Context, request: TransactionRequest): Intent {
        val factory = PhonePeSdkUtils.requireServiceLocator()
        // Example: "UPI_INTENT" with package p gives {"type":"UPI_INTENT","targetApp":"p"}; putOpt
        // leaves targetApp out when the package is null.
        val paymentMode = JSONObject()
            .put("type", request.paymentModeType)
            .putOpt("targetApp", request.targetPackageName)
            .toString()
        // A merchant id missing from storage goes out as an empty header value.
        val headers = mapOf(
            "X-MERCHANT-ID" to (ObjectFactory.getValue("com.valdano.android.sdk.MerchantId") as String? ?: ""),
            "X-ORDER-ID" to request.orderId,
            "Authorization" to "O-Bearer ${request.token}"
        )
        // Sent before the intent is built, so the event goes out even if the caller never launches
        // it.
        sendApiCalledEvent(
            factory, request.orderId, request.targetPackageName, request.paymentModeType,
            paymentMode, SdkApi.START_TRANSACTION
        )
        return Intent(context, B2bPgActivity::class.java)
            .putExtra("KEY_B2B_PG_FLOW", "V2")
            .putExtra("data_factory", factory)
            .putExtra(
                "B2B_PG_V2_REQUEST",
                B2bPgV2RequestInternal(request.token, paymentMode, request.paymentModeType, headers)
            )
    }

    /**
     * The intent of the payment screen for a request the merchant's server prepared (flow V1).
     */
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun getTransactionIntent(context: Context, request: PrimitiveTransactionRequest): Intent {
        val factory = PhonePeSdkUtils.requireServiceLocator()
        // The event names the order and payment mode found in the request, if it can be read.
        val merchantRequest = try {
            JSONObject(String(Base64.decode(request.body, Base64.DEFAULT), Charsets.UTF_8))
        } catch (e: Exception) {
            JSONObject()
        }
        val instrument = merchantRequest.optJSONObject("paymentInstrument")
        sendApiCalledEvent(
            factory, merchantRequest.optString("merchantTransactionId"),
            instrument?.optString("targetApp")?.ifEmpty { null }, instrument?.optString("type").orEmpty(),
            merchantRequest.toString(), SdkApi.START_TRANSACTION
        )
        // The decoded JSON is used only for the event; the body and checksum go on exactly as
        // given.
        return Intent(context, B2bPgActivity::class.java)
            .putExtra("KEY_B2B_PG_FLOW", "V1")
            .putExtra("data_factory", factory)
            .putExtra("B2B_PG_REQUEST", request.body)
            .putExtra("B2B_PG_CHECKSUM", request.checksum)
    }

    /**
     * The installed apps that handle upi://pay.
     */
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun getUpiApps(): List<UPIApplicationInfo> =
        PhonePeSdkUtils.getUpiApps(PhonePeSdkUtils.requireServiceLocator())
}
