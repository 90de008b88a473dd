/*
 * Receives OTP page events from WebView JavaScript, logs each one and forwards it to a callback
 * taken from the initialization bundle. Until init runs, the callback is null and events are only
 * logged.
 */
package com.valdano.intent.sdk.eazyOtp.bridges

import android.webkit.JavascriptInterface
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import app.logging.SdkLogger
import upi.intent.ObjectFactory

class EazyOTPBridgeHandler : ObjectFactoryInitializationStrategy {

    @JvmField
    var callback: EazyOTPBridgeHandlerCallback? = null

    companion object {
        const val TAG = "EazyOTPBridgeHandler"
    }

    @JavascriptInterface
    fun onJSElementsDetected(selectedTextBoxJs: String?, selectedSubmitJs: String?, selectedResendJs: String?) {
        SdkLogger.log(TAG, "onJSElementsDetected: selectedTextBoxJs - $selectedTextBoxJs, selectedSubmitJs - $selectedSubmitJs, selectedResendJs - $selectedResendJs")
        // The resend selector may be null, but an event missing the text box or submit selector is
        // not forwarded.
        if(selectedTextBoxJs != null && selectedSubmitJs != null) {
            callback?.onJSElementsDetected(selectedTextBoxJs, selectedSubmitJs, selectedResendJs)
        }
    }

    @JavascriptInterface
    fun onOtpSubmitted(error: String?) {
        SdkLogger.log(TAG, "onOtpSubmitted $error")
        // A null error is logged but not forwarded, and onOtpResend follows the same rule.
        if(error != null) {
            callback?.onOtpSubmitted(error)
        }
    }

    @JavascriptInterface
    fun onOtpResend(error: String?) {
        SdkLogger.log(TAG, "onOtpResend $error")
        if(error != null) {
            callback?.onOtpResend(error)
        }
    }

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {
        // A null bundle leaves the callback null, and a value of another type under this key makes
        // the cast throw.
        this.callback = initializationBundle?.get(EazyOTPBridgeHandlerCallback.TAG, null) as EazyOTPBridgeHandlerCallback?
    }

    override fun isCachingAllowed(): Boolean {
        return true
    }
}
