/*
 * Acts as the SDK's service locator and shared key-value store. get(Class) builds objects through
 * their no-arg constructor and caches only the strategies that allow it. put and get(String)
 * delegate to a companion map that every instance in the process shares. Parceling writes nothing,
 * so an instance rebuilt from an intent starts with an empty cache and creates its objects again
 * on first use.
 */
package upi.intent

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.json.JsonHelper
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import java.util.Collections
import java.util.UUID

/**
 * Creates the SDK's objects and holds the values they share. It travels between screens as the
 * intent extra "data_factory"; the values and the context are process-wide, the cache is not.
 */
class ObjectFactory() : Parcelable {

    private val cache = HashMap<Class<*>, Any>()

    fun <T> get(clazz: Class<T>): T = get(clazz, null)

    /**
     * Creates an instance with the no-arg constructor. A strategy gets init with the bundle and is
     * kept for later calls when it allows caching; a kept one given a new bundle is inited with it.
     */
    fun <T> get(clazz: Class<T>, initializationBundle: InitializationBundle?): T {
        // One lock covers lookup, construction and insertion, so two threads cannot build two
        // cached instances of one class.
        synchronized(cache) {
            // Only strategies ever enter the cache, so the cast to
            // ObjectFactoryInitializationStrategy holds for every cached object.
            cache[clazz]?.let { cached ->
                if (initializationBundle != null) {
                    (cached as ObjectFactoryInitializationStrategy).init(this, initializationBundle)
                }
                return clazz.cast(cached)!!
            }
            val constructor = clazz.getDeclaredConstructor()
            // Lets classes with a private constructor be created too.
            constructor.isAccessible = true
            val instance = constructor.newInstance()
            if (instance is ObjectFactoryInitializationStrategy) {
                // init runs inside the lock and before caching, so no other caller can get the
                // instance before it is initialised.
                instance.init(this, initializationBundle)
                if (instance.isCachingAllowed()) {
                    cache[clazz] = instance
                }
            }
            return instance
        }
    }

    fun put(key: String, value: Any?) = putValue(key, value)

    fun get(key: String): Any? = getValue(key)

    fun getContext(): Context? = context

    /**
     * A JSON model whose statusCode is the given status.
     */
    fun getResult(status: String): JsonHelper = get(JsonHelper::class.java).apply {
        put("statusCode", status)
    }

    class InitializationBundle {
        private val values = HashMap<String, Any?>()

        fun put(key: String, value: Any?) {
            values[key] = value
        }

        /**
         * containsKey lets a stored null be returned instead of the default.
         */
        fun get(key: String, default: Any?): Any? = if (values.containsKey(key)) values[key] else default
    }

    class ServiceRegistry : HashMap<String, Any>(), ObjectFactoryInitializationStrategy {
        override fun init(objectFactory: ObjectFactory, initializationBundle: InitializationBundle?) {
        }

        override fun isCachingAllowed(): Boolean = true
    }

    override fun describeContents(): Int = 0

    /**
     * Nothing is written and createFromParcel ignores the parcel, so anything shared across
     * screens must live in the companion.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        var context: Context? = null

        /**
         * Generated once per process, when the companion is first loaded.
         */
        @JvmStatic
        val sessionId: String = UUID.randomUUID().toString()

        private val values: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap())

        @JvmStatic
        fun getValue(key: String): Any? = values[key]

        @JvmStatic
        fun putValue(key: String, value: Any?) {
            values[key] = value
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObjectFactory> {
            override fun createFromParcel(parcel: Parcel): ObjectFactory = ObjectFactory()

            override fun newArray(size: Int): Array<ObjectFactory?> = arrayOfNulls(size)
        }
    }
}
