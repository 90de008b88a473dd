package app.net

interface ApiClient {
    fun postRequest(url: String?, headers: MutableMap<String, String>, body: String?, callback: ResponseCallback?)

    /**
     * Suspending variant; the headers may be null and the result is untyped.
     */
    suspend fun postRequest(url: String?, headers: MutableMap<String, String>?, body: String?, retry: Boolean): Any?
}
