/*
 * Eight states in a fixed order; reordering them changes their ordinals.
 */
package auth.otp

/**
 * The steps of the EazyOTP sheet; the sheet's layouts are chosen by the current one.
 */
enum class OtpFlowState {
    IDLE,
    INIT,
    OTP_DETECTED,
    OTP_DETECT_FAILED,
    OTP_DETECT_TIMEOUT,
    OTP_RESEND_FAILED,
    AUTO_SUBMIT_PAUSED,
    DISMISSED
}
