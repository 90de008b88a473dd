package app.net

interface ApiClient {
    fun postRequest(url: String?, map: MutableMap<String, String>, body: String?, callback: ProgressCallback?)

    /**
     * Suspending variant; the map may be null and the result is untyped.
     */
    suspend fun postRequest(url: String?, map: MutableMap<String, String>?, body: String?, retry: Boolean): Any?
}
