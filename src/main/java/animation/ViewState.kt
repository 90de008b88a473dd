/*
 * Response wraps one B2bApiResponse; each Result field is nullable, so any of them may be absent.
 */
package animation

import android.os.Bundle

/**
 * What the payment screen shows: the PAY answer to act on, or the final result for the caller.
 */
sealed class ViewState {
    data class Result(val result: String?, val cancelled: Boolean?, val extras: Bundle?) : ViewState()

    data class Response(val response: B2bApiResponse) : ViewState()
}
