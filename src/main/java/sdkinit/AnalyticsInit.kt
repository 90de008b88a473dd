/*
 * Writes SDK configuration into an ObjectFactory store, then reads it back to send one analytics
 * event. storeConfig has to run before sendInitEvent for the event to carry stored values, since
 * keys never written are reported as "" or "false". Sending goes through the service locator's
 * EventManager, and any failure there is only logged.
 */
package sdkinit

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import app.json.JsonHelper
import app.logging.SdkLogger
import upi.intent.EventManager
import upi.intent.ObjectFactory
import upi.intent.PhonePeSdkUtils

/**
 * Initializes the App Analytics
 */
internal object AnalyticsInit {

    private val TAG: String = AnalyticsInit::class.java.simpleName
    /**
     * isUAT is put as false before the when, and only the SANDBOX and STAGE branches put true
     * under that key. STAGE_SIMULATOR sets isSimulatorStage alone, which leaves isUAT false, and
     * other environments add nothing.
     */
    internal fun storeConfig(store: ObjectFactory, merchantId: String, environment: PhonePeEnvironment, appId:String) {
        store.put("com.valdano.android.sdk.MerchantId", merchantId)
        store.put("com.valdano.android.sdk.isUAT", false)
        store.put("com.valdano.android.sdk.AppId", appId)
        store.put("sdkType", PhonePeSdkUtils.sdkType.name.lowercase())
        when (environment) {
            PhonePeEnvironment.SANDBOX -> {
                store.put(
                    "com.valdano.android.sdk.isUAT",
                    true
                )
                store.put("com.valdano.android.sdk.isSimulator", true)
            }
            PhonePeEnvironment.STAGE -> store.put(
                "com.valdano.android.sdk.isUAT",
                true
            )
            PhonePeEnvironment.STAGE_SIMULATOR -> store.put(
                "com.valdano.android.sdk.isSimulatorStage",
                true
            )
            else -> Unit
        }
    }

    internal fun sendInitEvent(store: ObjectFactory) {
        // isSimulator and isSimulatorStage are written only in some environments, which is why
        // they default to false. Boolean values are sent as the strings "true" or "false".
        val configProps = mapOf(
            "manifestMerchantId" to (store.get("com.valdano.android.sdk.MerchantId") as String?
                ?: ""),
            "manifestAppId" to (store.get("com.valdano.android.sdk.AppId") as String?
                ?: ""),
            "manifestIsUat" to (store.get("com.valdano.android.sdk.isUAT") as Boolean?
                ?: false).toString(),
            "manifestIsSimulator" to (store.get("com.valdano.android.sdk.isSimulator") as Boolean?
                ?: false).toString(),
            "manifestIsSimulatorStage" to (store.get("com.valdano.android.sdk.isSimulatorStage") as Boolean?
                ?: false).toString(),
        )

        storeAndSendEvent("INIT", configProps)
    }

    private fun storeAndSendEvent(
        sdkApiName: String, extraProps: Map<String, String> = mapOf(),
    ) {
        // putAll runs after sdkApiName is set, so an extraProps entry with that key would replace
        // it.
        val props = mutableMapOf(
            "sdkApiName" to sdkApiName
        )
        if (extraProps.isNotEmpty()) {
            props.putAll(extraProps)
        }
        try {
            val serviceLocator = PhonePeSdkUtils.requireServiceLocator()
            val eventManager: EventManager = serviceLocator.get(EventManager::class.java)
            val jsonEvent: JsonHelper = eventManager.createEvent(SDK_API_CALLED)
            for ((k, v) in props.entries) {
                jsonEvent.put(k, v)
            }
            eventManager.sendEvent(jsonEvent)
        } catch (e: Exception) {
            // Any exception from locating services, building the event or sending it is logged and
            // swallowed, so the caller carries on.
            SdkLogger.logger.onInfo("EventDebug", "error in send event", e)
        }
    }

    private const val SDK_API_CALLED = "SDK_API_CALLED"

}
