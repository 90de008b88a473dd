/*
 * All its JSON is written in init, one put per key, when the factory creates it. A null value goes
 * in through JSONObject.wrap as JSON null, so the key is present but JsonHelper.get reads null.
 * The session id and device info come from ObjectFactory.sessionId and DeviceInfo.deviceInfoJson
 * rather than from stored values.
 */
package model

import app.device.DeviceInfo
import app.json.JsonHelper
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import upi.intent.ObjectFactory

/**
 * Says which SDK run sent the events: the stored merchant, app and flow values, the session and
 * the device. Made anew for each batch so it carries the values of that moment.
 */
class SdkContext : JsonHelper(), ObjectFactoryInitializationStrategy {

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {
        put("merchantId", ObjectFactory.getValue("com.valdano.android.sdk.MerchantId"))
        put("appId", ObjectFactory.getValue("com.valdano.android.sdk.AppId"))
        put("sdkType", ObjectFactory.getValue("sdkType"))
        put("flowId", ObjectFactory.getValue("flowId"))
        put("merchantOrderId", ObjectFactory.getValue("merchantOrderId"))
        put("sessionId", ObjectFactory.sessionId)
        put("isUAT", ObjectFactory.getValue("com.valdano.android.sdk.isUAT"))
        put("deviceInfo", DeviceInfo.deviceInfoJson)
    }

    override fun isCachingAllowed(): Boolean = false
}
