/*
 * Receives the OTP page events that EazyOTPBridgeHandler forwards; the handler finds the
 * implementation in its bundle under TAG.
 */
package com.valdano.intent.sdk.eazyOtp.bridges

interface EazyOTPBridgeHandlerCallback {
    companion object {
        const val TAG = "EazyOTPBridgeHandlerCallback"
    }
    fun onJSElementsDetected(selectedTextBoxJs: String, selectedSubmitJs: String, selectedResendJs: String?)
    fun onOtpSubmitted(error: String?)
    fun onOtpResend(error: String?)
}
