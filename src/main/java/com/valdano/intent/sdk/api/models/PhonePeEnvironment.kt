/*
 * Four constants, passed to IntentSdk.init and handed on to AnalyticsInit.storeConfig.
 */
package com.valdano.intent.sdk.api.models

/**
 * The server environment the SDK talks to; SANDBOX and STAGE use the UAT base URL.
 */
enum class PhonePeEnvironment {
    SANDBOX,
    STAGE,
    STAGE_SIMULATOR,
    RELEASE
}
