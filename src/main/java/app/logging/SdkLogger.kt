/*
 * Assigning logger redirects every later call, since each method reads it anew; until then
 * DefaultLogger gets them. log goes to onVerbose and logError to onError, both with no exception,
 * and @JvmOverloads lets Java omit the exception.
 */
package app.logging

/**
 * The SDK's one logger: every call goes to the LogListener in force.
 */
object SdkLogger {
    @JvmField
    var logger: LogListener = DefaultLogger

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, message: String, e: Exception? = null) = logger.onDebug(tag, message, e)

    @JvmStatic
    @JvmOverloads
    fun info(tag: String, message: String, e: Exception? = null) = logger.onInfo(tag, message, e)

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, message: String, e: Exception? = null) = logger.onWarning(tag, message, e)

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String, e: Exception? = null) = logger.onError(tag, message, e)

    @JvmStatic
    fun log(tag: String, message: String) = logger.onVerbose(tag, message, null)

    @JvmStatic
    fun logError(tag: String, message: String) = logger.onError(tag, message, null)
}
