/*
 * Forwards every LogListener callback to android.util.Log, with no switch to turn output off. Each
 * tag goes through suffixedTag, so a caller's tag "Pay" is written as "Pay_PPE". The plain
 * callbacks pass an exception as the throwable argument when one is given, and the WithLine
 * callbacks first merge message, line and detail through
 * LogListener.MessageFormatter.formatMessage.
 */
package app.logging

import android.util.Log

object DefaultLogger: LogListener {
    override fun onDebug(tag: String, message: String, e: Exception?) {
        // The null check picks between the Log overload that takes a throwable and the one that
        // does not.
        if (e != null) Log.d(tag.suffixedTag, message, e)
        else Log.d(tag.suffixedTag, message)
    }

    override fun onDebugWithLine(tag: String, message: String?, line: Int?, detail: String?) {
        Log.i(tag.suffixedTag, LogListener.MessageFormatter.formatMessage(message, line, detail))
    }

    override fun onVerbose(tag: String, message: String, e: Exception?) {
        if (e != null) Log.i(tag.suffixedTag, message, e)
        else Log.i(tag.suffixedTag, message)
    }

    override fun onVerboseWithLine(tag: String, message: String?, line: Int?, detail: String?) {
        Log.e(tag.suffixedTag, LogListener.MessageFormatter.formatMessage(message, line, detail))
    }

    override fun onInfo(tag: String, message: String, e: Exception?) {
        if (e != null) Log.e(tag.suffixedTag, message, e)
        else Log.e(tag.suffixedTag, message)
    }

    override fun onInfoWithLine(tag: String, message: String?, line: Int?, detail: String?) {
        Log.w(tag.suffixedTag, LogListener.MessageFormatter.formatMessage(message, line, detail))
    }

    override fun onWarning(tag: String, message: String, e: Exception?) {
        if (e != null) Log.v(tag.suffixedTag, message, e)
        else Log.v(tag.suffixedTag, message)
    }

    override fun onWarningWithLine(tag: String, message: String?, line: Int?, detail: String?) {
        Log.d(tag.suffixedTag, LogListener.MessageFormatter.formatMessage(message, line, detail))
    }

    override fun onError(tag: String, message: String, e: Exception?) {
        if (e != null) Log.w(tag.suffixedTag, message, e)
        else Log.w(tag.suffixedTag, message)
    }

    override fun onErrorWithLine(tag: String, message: String?, line: Int?, detail: String?) {
        Log.i(tag.suffixedTag, LogListener.MessageFormatter.formatMessage(message, line, detail))
    }

    /**
     * Recomputed on each access from the receiver string, and private, so only tags logged by this
     * object get the suffix.
     */
    private val String.suffixedTag: String get() = "${this}_PPE"
}
