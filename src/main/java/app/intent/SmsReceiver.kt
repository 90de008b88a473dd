/*
 * Forwards the SMS Retriever result to whatever IntentResultListener is set; other broadcast
 * actions are ignored, and with no listener the result is dropped.
 */
package app.intent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives Play services' SMS_RETRIEVED broadcast: on success the listener gets the consent
 * intent, otherwise the status as an error message.
 */
class SmsReceiver : BroadcastReceiver() {
    var listener: IntentResultListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras
        val status = extras?.getParcelable<Status>(SmsRetriever.EXTRA_STATUS)
        // No extras or no status falls to the else branch with "NO_STATUS"; on success the consent
        // intent is passed even if null.
        if (status?.statusCode == CommonStatusCodes.SUCCESS) {
            listener?.onIntentResult(extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT), null)
        } else {
            // getStatusCodeString gives the status constant's name, e.g. "TIMEOUT".
            val error = status?.let { CommonStatusCodes.getStatusCodeString(it.statusCode) } ?: "NO_STATUS"
            listener?.onIntentResult(null, error)
        }
    }
}
