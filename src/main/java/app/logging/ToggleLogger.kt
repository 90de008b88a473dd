/*
 * Logs to android.util.Log only when enabled was true at construction, a value that cannot change
 * afterwards. Even when enabled, onDebug, onInfo, onWarning and onError drop their input, so
 * onVerbose is the only plain callback that produces output. All four WithLine callbacks produce
 * output when enabled, after formatting message, line and detail through
 * LogListener.MessageFormatter.formatMessage. Tags are suffixed as in DefaultLogger, so "Pay"
 * becomes "Pay_PPE".
 */
package app.logging

import android.util.Log

class ToggleLogger(
    private val enabled: Boolean
) : LogListener {

    override fun onDebug(tag: String, message: String, e: Exception?) {
        /* No-op */
    }

    override fun onDebugWithLine(tag: String, message: String?, line: Int?, detail: String?) {
        if (enabled) {
            Log.i(tag.suffixedTag, LogListener.MessageFormatter.formatMessage(message, line, detail))
        }
    }

    override fun onVerbose(tag: String, message: String, e: Exception?) {
        if (enabled) {
            // When an exception is present it is passed as the throwable; otherwise the
            // two-argument overload is used.
            if (e != null) {
                Log.i(tag.suffixedTag, message, e)
            } else {
                Log.i(tag.suffixedTag, message)
            }
        }
    }

    override fun onVerboseWithLine(tag: String, message: String?, line: Int?, detail: String?) {
        if (enabled) {
            Log.e(tag.suffixedTag, LogListener.MessageFormatter.formatMessage(message, line, detail))
        }
    }

    override fun onInfo(tag: String, message: String, e: Exception?) {
        /* No-op */
    }

    override fun onInfoWithLine(tag: String, message: String?, line: Int?, detail: String?) {
        if (enabled) {
            Log.w(tag.suffixedTag, LogListener.MessageFormatter.formatMessage(message, line, detail))
        }
    }

    override fun onWarning(tag: String, message: String, e: Exception?) {
        /* No-op */
    }

    override fun onWarningWithLine(tag: String, message: String?, line: Int?, detail: String?) {
        if (enabled) {
            Log.d(tag.suffixedTag, LogListener.MessageFormatter.formatMessage(message, line, detail))
        }
    }

    override fun onError(tag: String, message: String, e: Exception?) {
        /* No-op */
    }

    override fun onErrorWithLine(tag: String, message: String?, line: Int?, detail: String?) {
        if (enabled) {
            Log.i(tag.suffixedTag, LogListener.MessageFormatter.formatMessage(message, line, detail))
        }
    }

    /**
     * A separate copy of the suffix extension, because DefaultLogger's copy is private to that
     * object and cannot be used here.
     */
    private val String.suffixedTag: String get() = "${this}_PPE"
}
