package upi.intent

import app.logging.SdkLogger
import alnetor.StagingPreferenceStore

/**
 * Internal task for flushing locally stored events.
 * 
 * Clears the stored events once the event manager reports that the stored
 * local event size limit calls for it, and then sends a flush event.
 */
internal object FlushEventsTask {
    /**
     * Executes the flush events operation.
     */
    internal suspend fun run() {
        val eventName = "SDK_EVENTS_FLUSHED"
        try {
            // The limit is read from the staging preferences. A missing or blank value ends the
            // task before anything is cleared or sent.
            val localEventLimit = PhonePeSdkUtils.requireServiceLocator()
                .get(StagingPreferenceStore::class.java).getPreferences()
                .getString("1bca992e", null)

            // when event limit is null or blank do not do anything
            if (localEventLimit == null || localEventLimit.isBlank()) {
                return
            }
            if (!PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
                    .shouldFlush(localEventLimit)
            ) {
                return
            }
            SdkLogger.info("PpeInternal", "flushing all events")
            // This clear removes every key in these preferences, including the limit read above.
            // commit writes synchronously.
            PhonePeSdkUtils.requireServiceLocator()
                .get(StagingPreferenceStore::class.java).getPreferences().edit().clear()
                .commit()
        } catch (e: Exception) {
            SdkLogger.logger.onWarning(
                "PpeInternal",
                "failure while checking local event size limit",
                e
            )
            // Any failure while checking or clearing returns before the flush event is sent.
            return
        }
        try {
            // This runs only after shouldFlush returned true and the preferences were cleared.
            PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java).apply {
                sendEvent(createEvent(eventName))
            }
        } catch (e: Exception) {
            // Logging the send failure is itself guarded, so no Exception escapes run.
            try {
                SdkLogger.logger.onError("EventDebug", "error in send event", e)
            } catch (logFailure: Exception) {
                SdkLogger.logger.onWarning(
                    "PpeInternal",
                    "failure while checking local event size limit",
                    logFailure
                )
            }
        }
    }
}
