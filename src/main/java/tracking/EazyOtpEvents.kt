/*
 * Keeps one process-wide attribute map that every tracked event copies into itself before the
 * event manager stores it. Callers fill the map and call track; clear empties it for every later
 * event.
 */
package tracking

import app.logging.SdkLogger
import upi.intent.EventManager
import upi.intent.PhonePeSdkUtils

/**
 * The attributes every EazyOTP event carries, and the sending of such events.
 */
object EazyOtpEvents {
    @JvmField
    val eventAttributes: MutableMap<String, Any> = HashMap()

    @JvmStatic
    fun clear() = eventAttributes.clear()

    /**
     * Sends the named event with the attributes; a failure is only logged.
     */
    @JvmStatic
    fun track(name: String) {
        try {
            val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
            val event = eventManager.createEvent(name)
            // Attributes are copied when the event is built, so changing the map afterwards leaves
            // an event that is already stored unchanged.
            for ((key, value) in eventAttributes) {
                event.put(key, value)
            }
            eventManager.sendEvent(event)
        } catch (e: Exception) {
            SdkLogger.logger.onError("EventDebug", "error in send event", e)
        }
    }
}
