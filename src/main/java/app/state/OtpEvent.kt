package app.state

import android.content.Intent
import app.model.SerializableConfig

/**
 * What the web screen's StatusViewModel carries between the activity and its fragments.
 */
sealed class OtpEvent {
    /** A script to run in the page. */
    class JsCall(val script: String) : OtpEvent()

    /** The page asked for the EazyOTP sheet with this configuration. */
    class ShowOtp(val config: SerializableConfig) : OtpEvent()

    /** The back-press dialog was dismissed or answered No. */
    object Dismissed : OtpEvent()

    /** The back-press dialog was answered Yes. */
    object Confirmed : OtpEvent()

    /** The SMS user consent screen to launch. */
    class ConsentIntent(val intent: Intent) : OtpEvent()
}
