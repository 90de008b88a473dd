/*
 * Handles the two buttons of the EazyOTP layout: mode 1 hands control to manual OTP entry, and
 * mode 2 asks for an OTP resend. Both act through the viewModel of the host binding, so a click
 * does nothing until a viewModel is bound.
 */
package vallatix

import android.view.View
import app.binding.LayoutEazyOtpBaseBinding
import app.timer.StateResetTimer
import auth.otp.OtpState
import app.logging.SdkLogger
import tracking.EazyOtpEvents

/**
 * Click listener for OTP option clicks(Enter OTP, Resend OTP)
 */
internal class OtpOptionClickListener( // host of the click listener
    private val host: OtpOptionHost, // 1-> EnterOtp, 2-> ResendOtp
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The host must be a LayoutEazyOtpBaseBinding; any other OtpOptionHost makes this cast
        // throw ClassCastException.
        val binding = host as LayoutEazyOtpBaseBinding
        // Modes other than 1 and 2 leave the click unhandled.
        when (mode) {
            // enter otp
            1 -> {
                val viewModel = binding.viewModel
                if (viewModel != null) {
                    // send dialog event -> optionSelected
                    viewModel.dialogEvent.value = OtpState.OptionSelected(true)
                    SdkLogger.info("EazyOTPViewModel", "Enter OTP Manually")
                    EazyOtpEvents.track("EAZY_OTP_ENTER_OTP_MANUALLY_CLICKED")
                    // request dismiss dialog
                    viewModel.dismiss()
                }
            }

            // resend otp
            2 -> {
                val viewModel = binding.viewModel
                if (viewModel != null) {
                    // trigger resend & reset timer
                    EazyOtpEvents.track("EAZY_OTP_RESEND")
                    SdkLogger.info("EazyOTPViewModel", "triggerOtpResend")
                    // The resend flag is set first, then the dialog state returns to Idle, and a
                    // new StateResetTimer starts on the same viewModel for every resend click.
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
