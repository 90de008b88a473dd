/*
 * Sealed, so a when over the two kinds needs no else branch; each carries one string.
 */
package app.net

/**
 * What the SDK authenticates with: a primer token, or else the merchant's app id.
 */
sealed class SdkCredentials {
    data class PrimerTokenCredentials(val token: String) : SdkCredentials()

    data class AppIdCredentials(val appId: String) : SdkCredentials()
}
