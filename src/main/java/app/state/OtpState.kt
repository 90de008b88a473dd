package app.state

import android.content.Intent
import app.model.SerializableConfig

/**
 * What the web screen's StatusViewModel carries between the activity and its fragments.
 */
sealed class OtpState {
    /** A script to run in the page. */
    class JsCall(val script: String) : OtpState()

    /** The page asked for the EazyOTP sheet with this configuration. */
    class ShowOtp(val config: SerializableConfig) : OtpState()

    /** The back-press dialog was dismissed or answered No. */
    object Dismissed : OtpState()

    /** The back-press dialog was answered Yes. */
    object Confirmed : OtpState()

    /** The SMS user consent screen to launch. */
    class ConsentIntent(val intent: Intent) : OtpState()
}
