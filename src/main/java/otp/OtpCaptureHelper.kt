/*
 * Registers an SMS receiver as soon as it is constructed, then waits for one result. A received
 * intent goes to the callback's onSmsIntent, and a missing one is logged with its error message.
 * Either way, the receiver is then unregistered and the registered flag is cleared. The callback
 * performs the actual registration and unregistration, while this class decides when each happens.
 */
package otp

import android.content.Intent
import android.content.IntentFilter
import app.intent.IntentResultListener
import app.intent.SmsReceiver
import app.logging.SdkLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Registers an SMS receiver and hands the received consent intent to the callback.
 */
internal class OtpCaptureHelper(val smsListenersCallback: SmsCallback) : IntentResultListener {

    interface SmsCallback {
        fun onOtpText(otp: String)
        fun onTimeout()
        fun registerSmsReceiver(receiver: SmsReceiver, intentFilter: IntentFilter)
        fun unregisterSmsReceiver(receiver: SmsReceiver)
        fun onSmsIntent(intent: Intent)
    }

    val receiver = SmsReceiver()

    var registered = AtomicBoolean(false)

    init {
        register()
    }

    fun register() {
        // The flag keeps a repeated register call from registering the receiver twice, but the
        // listener is reassigned on every call.
        if (!registered.get()) {
            registered = AtomicBoolean(true)
            smsListenersCallback.registerSmsReceiver(receiver, IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"))
        }
        receiver.listener = this
    }

    override fun onIntentResult(intent: Intent?, errMessage: String?) {
        intent?.let {
            smsListenersCallback.onSmsIntent(it)
        } ?: run {
            val message = "startConsent error: $errMessage"
            SdkLogger.logger.onInfo("OtpCaptureHelper", message, null)
        }
        registered = AtomicBoolean(false)
        smsListenersCallback.unregisterSmsReceiver(receiver)
    }
}
