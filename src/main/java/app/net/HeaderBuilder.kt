/*
 * Fills a caller-supplied mutable map with request headers and then hands that same map to a
 * callback. The headers describe the SDK build, the host app, the OS and the device. Fixed values,
 * and values read from the package manager, device info and ObjectFactory, are written first. The
 * device id headers are added only inside the device id listener, so callers should read the map
 * in HeadersCallback.onHeadersReady rather than right after addHeaders returns. Existing entries
 * under the same keys are overwritten.
 */
package app.net

import android.os.Build
import com.valdano.intent.sdk.contracts.DeviceIdListener
import device.DeviceInfoProvider
import upiapps.PackageQueryHelper
import java.util.Locale
import upi.intent.ObjectFactory

object HeaderBuilder {
    interface HeadersCallback {
        fun onHeadersReady(headers: MutableMap<String, String>)
    }

    @JvmStatic
    fun addHeaders(objectFactory: ObjectFactory, headers: MutableMap<String, String>, listener: HeadersCallback) {
        val deviceInfoProvider: DeviceInfoProvider = objectFactory.get(
            DeviceInfoProvider::class.java
        )

        headers.put("Content-Type", "application/json")
        headers.put("X-CHANNEL-ID", "phonepe_android_sdk")
        headers.put("X-SOURCE-VERSION", "3.0.0-1665636-SNAPSHOT")
        // If the package manager lookup throws, the version header falls back to the literal
        // unknown.
        var appVersion: String?
        try {
            appVersion = deviceInfoProvider.context().getPackageManager()
                .getPackageInfo(deviceInfoProvider.context().getPackageName(), 0).versionName
        } catch (ignored: Exception) {
            appVersion = "unknown"
        }
        headers.put("X-APP-VERSION", appVersion!!)

        headers.put("X-OS-VERSION", DeviceInfoProvider.osVersion())
        headers.put("X-DEVICE-MODEL", Build.MODEL)
        headers.put("X-DEVICE-MANUFACTURER", DeviceInfoProvider.manufacturer())

        var packageName: String? = null
        try {
            packageName = deviceInfoProvider.context().getPackageManager()
                .getPackageInfo(deviceInfoProvider.context().getPackageName(), 0).packageName
        } catch (ignored: Exception) {
        }
        headers.put("X-MERCHANT-APP-ID", packageName!!)

        headers.put("X-SOURCE", "sdk")
        headers.put("X-SOURCE-PLATFORM", "android")
        headers.put("X-SOURCE-PLATFORM-VERSION", DeviceInfoProvider.osVersion())
        headers.put("X-SDK-SESSION-ID", ObjectFactory.sessionId)

        // A missing AppId becomes an empty string, and isEmptyId then decides whether X-APP-ID is
        // sent at all.
        val appId = if (ObjectFactory.getValue("com.valdano.android.sdk.AppId") != null) {
            ObjectFactory.getValue("com.valdano.android.sdk.AppId") as String
        } else {
            ""
        }
        if (!PackageQueryHelper.isEmptyId(appId)) {
            headers.put("X-APP-ID", appId)
        }

        deviceInfoProvider
            .deviceIdProvider
            .fetchDeviceId(
                false,
                object : DeviceIdListener {
                    override fun onDeviceIdAvailable(deviceId: String?) {
                        // A null or empty id adds neither device header, but the callback below
                        // still fires with the rest of the headers.
                        if (!deviceId.isNullOrEmpty()) {
                            headers.put("X-DEVICE-ID", deviceId)
                            // The UPI device id holds at most 35 characters
                            val upiId = deviceId
                                .let { id ->
                                    val normalized = if (id.length > 35) id.replace("-", "").uppercase(Locale.getDefault()) else id
                                    // Ids longer than 35 characters lose their hyphens, are
                                    // uppercased and are then cut to 35. A 36-character id with
                                    // four hyphens becomes 32 characters and is kept whole. A
                                    // 40-character id without hyphens is uppercased and truncated
                                    // to 35.
                                    normalized.substring(0, minOf(35, normalized.length))
                                }
                            headers.put("X-DEVICE-UPI-ID", upiId)
                        }
                        listener.onHeadersReady(headers)
                    }
                }
            )
    }
}
