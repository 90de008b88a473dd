/*
 * Stores events on the device and uploads them in batches, all inside the staging preference store
 * taken from the factory. createEvent stamps a JSON model with its name and the time, and
 * sendEvent writes it under a fresh key. shouldFlush compares the stored count with a limit given
 * as text. syncEvents posts the events and deletes them. init must run before any call, because
 * every method reads objectFactory.
 */
package upi.intent

import alnetor.StagingPreferenceStore
import api.ApiHelperV2
import app.config.EventBatchRequest
import app.json.JsonHelper
import app.net.SdkCredentials
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import java.util.UUID

/**
 * Creates the SDK's events and keeps them, one JSON string per key "event_<uuid>", in the staging
 * preferences until syncEvents has posted them.
 */
class EventManager : ObjectFactoryInitializationStrategy {
    private lateinit var objectFactory: ObjectFactory

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {
        this.objectFactory = objectFactory
    }

    override fun isCachingAllowed(): Boolean = true

    fun createEvent(name: String): JsonHelper = objectFactory.get(JsonHelper::class.java).apply {
        put("eventName", name)
        put("timestamp", System.currentTimeMillis())
    }

    fun sendEvent(event: JsonHelper) {
        // A random UUID per key stops two events with the same name and timestamp from overwriting
        // each other.
        preferences().edit().putString(EVENT_KEY_PREFIX + UUID.randomUUID(), event.toJsonString()).apply()
    }

    /**
     * True when the number of stored events has reached the limit.
     */
    fun shouldFlush(limit: String): Boolean = storedEvents().size >= limit.trim().toInt()

    /**
     * Posts the stored events in batches of the configured size. A batch is removed from storage
     * once the server accepted it; a failure stops the sync and throws, keeping the rest.
     */
    suspend fun syncEvents() {
        val batchSize = preferences().getInt("event_batching_batch_size_int", DEFAULT_BATCH_SIZE)
        // Only a primer token is passed on; with app-id credentials or none, apiAuth is null.
        val apiAuth = PhonePeSdkUtils.getCredentials() as? SdkCredentials.PrimerTokenCredentials
        // chunked splits 23 stored events with size 10 into batches of 10, 10 and 3.
        for (batch in storedEvents().entries.chunked(batchSize)) {
            val events = batch.map { it.value }.toTypedArray()
            // Removal comes after execute, so an event is deleted only once its batch was posted.
            ApiHelperV2.instance.execute(objectFactory, EventBatchRequest(apiAuth, events, objectFactory))
            val editor = preferences().edit()
            batch.forEach { editor.remove(it.key) }
            editor.apply()
        }
    }

    /**
     * "event_batching_batch_size_int" also starts with "event_", so the String check is what keeps
     * the int batch size from being counted and posted as an event.
     */
    private fun storedEvents(): Map<String, String> =
        // The batch size is kept in the same preferences under "event_batching_batch_size_int", an int.
        preferences().all.filter { it.key.startsWith(EVENT_KEY_PREFIX) && it.value is String }.mapValues { it.value as String }

    private fun preferences() = objectFactory.get(StagingPreferenceStore::class.java).getPreferences()

    companion object {
        const val EVENT_KEY_PREFIX = "event_"
        const val DEFAULT_BATCH_SIZE = 10
    }
}
