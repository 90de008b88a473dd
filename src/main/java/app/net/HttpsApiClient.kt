/*
 * Both postRequest forms share post, which opens a new connection per call, writes the body as
 * UTF-8 and disconnects afterwards. The callback form blocks its caller and reports failures
 * through ResponseCallback; the suspend form runs on Dispatchers.IO and throws instead.
 */
package app.net

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * POSTs a body with the given headers over HttpURLConnection; https connections are limited to
 * TLS 1.2. A 2xx answer gives the response body, any other status an IOException with the error body.
 */
class HttpsApiClient : ApiClient {

    override fun postRequest(url: String?, headers: MutableMap<String, String>, body: String?, callback: ResponseCallback?) {
        try {
            val response = post(url, headers, body)
            callback?.onResponse(response)
        } catch (e: HttpError) {
            callback?.onError(e.message, e.code)
        } catch (e: IOException) {
            callback?.onError(e.message, -1)
        }
    }

    /**
     * With retry, a failed connection is tried once more; an HTTP error answer is not.
     */
    override suspend fun postRequest(url: String?, headers: MutableMap<String, String>?, body: String?, retry: Boolean): Any? =
        withContext(Dispatchers.IO) {
            try {
                post(url, headers, body)
            } catch (e: HttpError) {
                throw e
            } catch (e: IOException) {
                if (!retry) throw e
                // A failure of this second attempt propagates; there is no third.
                post(url, headers, body)
            }
        }

    private fun post(url: String?, headers: Map<String, String>?, body: String?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        if (connection is HttpsURLConnection) {
            connection.sslSocketFactory = Tls12SocketFactory()
        }
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            connection.outputStream.use { it.write((body ?: "").toByteArray(Charsets.UTF_8)) }
            // Reading responseCode sends the request and waits for the status line.
            val code = connection.responseCode
            if (code in 200..299) {
                return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            }
            // errorStream is null when there is no error body; an empty message then becomes,
            // e.g., "HTTP 503".
            val error = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            throw HttpError(code, error.ifEmpty { "HTTP $code" })
        } finally {
            connection.disconnect()
        }
    }

    private class HttpError(val code: Int, message: String) : IOException(message)
}
