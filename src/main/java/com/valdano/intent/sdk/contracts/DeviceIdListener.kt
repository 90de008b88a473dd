/*
 * DeviceIdProvider.fetchDeviceId calls this synchronously, always with a non-null id.
 */
package com.valdano.intent.sdk.contracts

interface DeviceIdListener {
    fun onDeviceIdAvailable(deviceId: String?)
}
