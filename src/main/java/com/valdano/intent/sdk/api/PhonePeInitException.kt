package com.valdano.intent.sdk.api

/**
 * Thrown when the SDK is used before IntentSdk.init was called.
 */
class PhonePeInitException : Exception("SDK is not initialised, call IntentSdk.init first")
