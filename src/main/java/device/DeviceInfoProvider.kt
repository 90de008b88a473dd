/*
 * ObjectFactory calls init, which stores the factory that context() and DeviceIdProvider read
 * later; unlike SdkContext, it reports that it may be cached. osVersion and manufacturer read
 * Build directly and need no init.
 */
package device

import alnetor.ProductionPreferenceStore
import android.content.Context
import android.os.Build
import com.valdano.intent.sdk.contracts.DeviceIdListener
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import upi.intent.ObjectFactory
import java.util.UUID

/**
 * The device facts sent with requests: app context, OS version, manufacturer and the device id.
 */
class DeviceInfoProvider : ObjectFactoryInitializationStrategy {
    private lateinit var objectFactory: ObjectFactory

    val deviceIdProvider = DeviceIdProvider()

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {
        // Every other instance member needs this first; using one earlier throws
        // UninitializedPropertyAccessException.
        this.objectFactory = objectFactory
    }

    override fun isCachingAllowed(): Boolean = true

    /**
     * The !! throws NullPointerException when the factory returns no context.
     */
    fun context(): Context = objectFactory.getContext()!!

    /**
     * The device id is a random UUID made once and kept in the production preferences, which the
     * event flush does not clear.
     */
    inner class DeviceIdProvider {
        fun fetchDeviceId(regenerate: Boolean, listener: DeviceIdListener) {
            val preferences = objectFactory.get(ProductionPreferenceStore::class.java).getPreferences()
            var deviceId = preferences.getString(DEVICE_ID_KEY, null)
            // Example: the first call finds no id, stores a new UUID and returns it; later calls
            // return that same string until regenerate is true. apply updates the in-memory value
            // at once, so an immediate second call already sees it.
            if (regenerate || deviceId == null) {
                deviceId = UUID.randomUUID().toString()
                preferences.edit().putString(DEVICE_ID_KEY, deviceId).apply()
            }
            listener.onDeviceIdAvailable(deviceId)
        }
    }

    companion object {
        private const val DEVICE_ID_KEY = "device_id"

        @JvmStatic
        fun osVersion(): String = Build.VERSION.RELEASE

        @JvmStatic
        fun manufacturer(): String = Build.MANUFACTURER
    }
}
