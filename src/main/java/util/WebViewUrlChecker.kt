/*
 * Checks a single URL with the platform's Uri parser.
 */
package util

import android.net.Uri

object WebViewUrlChecker {
    /**
     * Only http and https URLs with a host are opened in the web view.
     */
    @JvmStatic
    fun isWebViewSupported(url: String): Boolean {
        val uri = Uri.parse(url)
        // Lowercasing accepts HTTPS as well; a bare path has no scheme and fails.
        val scheme = uri.scheme?.lowercase()
        return (scheme == "http" || scheme == "https") && !uri.host.isNullOrBlank()
    }
}
