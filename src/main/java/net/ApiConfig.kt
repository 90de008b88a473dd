/*
 * baseUrl picks one of two system properties by the stored isUAT flag; since the property is read
 * on every access, a value set after init still applies.
 */
package net

import upi.intent.ObjectFactory
import upiapps.PackageQueryHelper

/**
 * Base URLs of the SDK's servers. Each is read from its Java system property at every access, so a
 * run points them at the server it uses; an unset property gives an empty string.
 */
object ApiConfig {
    enum class Environment(private val property: String) {
        API_UAT("com.valdano.android.sdk.uatBaseUrl"),
        API_PRODUCTION("com.valdano.android.sdk.productionBaseUrl");

        val url: String
            get() = System.getProperty(property, "")
    }

    /** The base URL of the environment init stored: UAT when "isUAT" is true, else production. */
    @JvmStatic
    fun baseUrl(): String =
        if (PackageQueryHelper.isTrue(ObjectFactory.getValue("com.valdano.android.sdk.isUAT") as Boolean?)) {
            Environment.API_UAT.url
        } else {
            Environment.API_PRODUCTION.url
        }
}
