/*
 * Records the merchant order id and flow id in the object factory, then builds an SDK_API_CALLED
 * event from the call's arguments and sends it through the EventManager taken from the service
 * locator. A null package name is sent as an empty string. An exception from the lookup, from
 * creating the event or from sending it is logged and not rethrown, so the caller never sees it.
 */
package apievent

import upi.intent.EventManager
import upi.intent.ObjectFactory
import upi.intent.PhonePeSdkUtils.requireServiceLocator
import upi.intent.PhonePeSdkUtils.storeFlowId
import app.logging.SdkLogger
import sdk.SdkApi

@Suppress("unused")
interface EventSource<T> {
    fun sendApiCalledEvent(
        objectFactory: ObjectFactory,
        orderId: String,
        packageName: String?,
        paymentModeType: String,
        merchantRequest: String,
        sdkApiName: SdkApi,
    ) {
        objectFactory.put("merchantOrderId", orderId)
        storeFlowId(objectFactory, orderId)
        val eventAttr = mapOf(
            "merchantRequest" to merchantRequest,
            "packageName" to (packageName ?: ""),
            "paymentModeType" to paymentModeType,
        )
        val eventData = mutableMapOf<String, Any?>("sdkApiName" to sdkApiName.name)
        // eventAttr always holds three entries here, so this check always passes and the three
        // attributes join sdkApiName.
        if (eventAttr.isNotEmpty()) {
            eventData.putAll(eventAttr)
        }
        val eventName = "SDK_API_CALLED"
        try {
            val eventManager = requireServiceLocator().get(EventManager::class.java)
            val event = eventManager.createEvent(eventName)
            for ((key, value) in eventData) {
                event.put(key, value)
            }
            eventManager.sendEvent(event)
        } catch (e: Exception) {
            SdkLogger.logger.onError("EventDebug", "error in send event", e)
        }
    }
}
