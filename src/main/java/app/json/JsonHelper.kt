/*
 * Subclasses keep their data in jsonObject, which fromJsonString replaces with the parsed object.
 * The static readers treat a missing key, an out-of-range index and JSON null alike, returning
 * null.
 */
package app.json

import org.json.JSONArray
import org.json.JSONObject
import upi.intent.ObjectFactory

/**
 * A model over one JSONObject.
 */
open class JsonHelper {
    @JvmField
    var jsonObject: JSONObject = JSONObject()

    fun get(key: String): Any? = get(jsonObject, key)

    fun put(key: String, value: Any?) {
        // wrap turns a null value into JSONObject.NULL, so the key stays present while get still
        // returns null for it.
        jsonObject.put(key, JSONObject.wrap(value))
    }

    fun toJsonObject(): JSONObject = jsonObject

    fun toJsonString(): String = jsonObject.toString()

    companion object {
        @JvmStatic
        fun get(jsonObject: JSONObject?, key: String): Any? =
            jsonObject?.opt(key)?.takeIf { it != JSONObject.NULL }

        @JvmStatic
        fun get(jsonArray: JSONArray?, index: Int): Any? =
            jsonArray?.opt(index)?.takeIf { it != JSONObject.NULL }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> getOrNull(jsonObject: JSONObject?, key: String): T? = get(jsonObject, key) as T?

        /**
         * The model of the given class over the parsed JSON, or null when it can't be parsed.
         */
        @JvmStatic
        fun <T : JsonHelper> fromJsonString(json: String?, objectFactory: ObjectFactory, clazz: Class<T>): T? {
            return try {
                // A null string fails at !! and a non-object string at parsing; both, like a
                // failing objectFactory.get, end in the catch and return null.
                val parsed = JSONObject(json!!)
                objectFactory.get(clazz).also { it.jsonObject = parsed }
            } catch (e: Exception) {
                null
            }
        }
    }
}
