/*
 * Sealed, so a when over the five cases needs no else branch; only OpenApp and OpenWebView carry a
 * non-null target.
 */
package animation

/**
 * What the PAY answer tells the payment screen to do.
 */
sealed class B2bApiResponse {
    data class ApiError(val errorResponse: String?) : B2bApiResponse()

    data class ParseError(val rawResponse: String?) : B2bApiResponse()

    object Collect : B2bApiResponse()

    data class OpenApp(val intentUri: String, val targetPackageName: String?) : B2bApiResponse()

    data class OpenWebView(val url: String) : B2bApiResponse()
}
