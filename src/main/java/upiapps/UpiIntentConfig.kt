package upiapps

import android.net.Uri

/**
 * What a UPI payment intent is made of.
 */
class UpiIntentConfig {
    object UpiPayDataUri {
        @JvmField
        val uri: Uri = Uri.parse("upi://pay")
    }
}
