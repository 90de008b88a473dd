/*
 * Sealed set of states: payload-free ones are singletons, while Detected, Valid and OptionSelected
 * each carry one value.
 */
package auth.otp

sealed class OtpState {
    object Idle : OtpState()
    object Cleared : OtpState()
    class Detected(val detectedOtp: String) : OtpState()
    class Valid(val valid: Boolean) : OtpState()
    object Failed : OtpState()
    object Listening : OtpState()
    class OptionSelected(val selected: Boolean) : OtpState()
}
