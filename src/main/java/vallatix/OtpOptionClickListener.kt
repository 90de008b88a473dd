package vallatix

import android.view.View
import app.binding.LayoutEazyOtpBaseBinding
import app.timer.StateResetTimer
import auth.otp.OtpState
import app.logging.SdkLogger
import tracking.EazyOtpEvents
import upi.intent.EventManager
import upi.intent.PhonePeSdkUtils

/**
 * Click listener for OTP option clicks(Enter OTP, Resend OTP)
 */
internal class OtpOptionClickListener( // host of the click listener
    private val host: OtpOptionHost, // 1-> EnterOtp, 2-> ResendOtp
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val binding = host as LayoutEazyOtpBaseBinding
        when (mode) {
            // enter otp
            1 -> {
                val viewModel = binding.viewModel
                if (viewModel != null) {
                    // send dialog event -> optionSelected
                    viewModel.dialogEvent.value = OtpState.OptionSelected(true)
                    SdkLogger.info("EazyOTPViewModel", "Enter OTP Manually")
                    val eventName = "EAZY_OTP_ENTER_OTP_MANUALLY_CLICKED"
                    val eventData: Map<String, Any>? = EazyOtpEvents.eventAttributes
                    try {
                        val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
                        val event = eventManager.createEvent(eventName)
                        if (eventData != null) {
                            for (entry in eventData.entries) {
                                event.put(entry.key, entry.value)
                            }
                        }
                        eventManager.sendEvent(event)
                    } catch (e: Exception) {
                        SdkLogger.logger.onError("EventDebug", "error in send event", e)
                    }
                    // request dismiss dialog
                    viewModel.dismiss()
                }
            }

            // resend otp
            2 -> {
                val viewModel = binding.viewModel
                if (viewModel != null) {
                    // trigger resend & reset timer
                    val eventName = "EAZY_OTP_RESEND"
                    val eventData: Map<String, Any>? = EazyOtpEvents.eventAttributes
                    try {
                        val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
                        val event = eventManager.createEvent(eventName)
                        if (eventData != null) {
                            for (entry in eventData.entries) {
                                event.put(entry.key, entry.value)
                            }
                        }
                        eventManager.sendEvent(event)
                    } catch (e: Exception) {
                        SdkLogger.logger.onError("EventDebug", "error in send event", e)
                    }
                    SdkLogger.info("EazyOTPViewModel", "triggerOtpResend")
                    viewModel.resendTriggered.value = true
                    viewModel.dialogEvent.value = OtpState.Idle
                    StateResetTimer(viewModel).start()
                }
            }
        }
    }

    // an interface to host the click listener
    interface OtpOptionHost
}
