/*
 * Two values, so a when over them needs no else branch.
 */
package auth.otp

/**
 * Whether the EazyOTP sheet is shown.
 */
enum class SheetState {
    STATE_EXPANDED,
    STATE_HIDDEN
}
