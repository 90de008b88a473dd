/*
 * NATIVE is the only constant, so there is just one possible sdkType value.
 */
package com.valdano.intent.sdk.api.models

/**
 * The kind of app that embeds the SDK; stored lower-cased as "sdkType".
 */
enum class SDKType {
    NATIVE
}
