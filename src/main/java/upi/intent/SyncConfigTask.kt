package upi.intent

import api.ApiHelperV2
import app.logging.SdkLogger

/**
 * Internal task for synchronizing SDK configuration and events.
 * 
 * Calls the SDK config API and then syncs the stored events.
 */
internal object SyncConfigTask {
    /**
     * Executes the sync config operation.
     * 
     * Errors are logged as warnings.
     */
    internal suspend fun run() {
        try {
            SdkLogger.info(
                "PpeInternal",
                "syncing config and events"
            )
            val objectFactory = PhonePeSdkUtils.requireServiceLocator()
            SdkLogger.info("APIHelperV2", "starting sync sdk config api call")
            // Events sync only after the config call returns. If that call throws, syncEvents is
            // skipped and the failure is only logged as a warning.
            ApiHelperV2.instance.syncSdkConfig(objectFactory)
            PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java).apply {
                syncEvents()
            }
        } catch (e: Exception) {
            SdkLogger.logger.onWarning("PpeInternal", "failure in meta api", e)
        }
    }
}
