/*
 * Answers one device check by asking the package manager for the Play services application info.
 */
package sdk

import android.app.Activity
import android.content.pm.PackageManager

/**
 * Whether Play services' SMS user consent can be used on this device: the Play services app must
 * be installed and enabled.
 */
object SmsSupport {
    private const val PLAY_SERVICES_PACKAGE = "com.google.android.gms"

    @JvmStatic
    fun isSupported(activity: Activity): Boolean = try {
        // A package that is not installed throws NameNotFoundException, which counts as
        // unsupported, the same as a disabled one.
        activity.packageManager.getApplicationInfo(PLAY_SERVICES_PACKAGE, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
