/*
 * Wraps package manager queries made through the factory's context, which give null when no
 * context is set. It also holds small checks that accept null strings and booleans.
 */
package upiapps

import android.content.Intent
import android.content.pm.ResolveInfo
import upi.intent.ObjectFactory
import upi.intent.PhonePeSdkUtils

/**
 * Package manager queries for UPI apps, and small checks used beside them.
 */
object PackageQueryHelper {

    /**
     * Makes the factory a screen was started with the SDK's factory when the process has none
     * (the screen was restored after the process ended), so the queries and events have one.
     */
    @JvmStatic
    fun setup(objectFactory: ObjectFactory) {
        // Only the first factory is kept; a locator that is already set is never replaced.
        if (PhonePeSdkUtils.serviceLocator == null) {
            PhonePeSdkUtils.serviceLocator = objectFactory
        }
    }

    @JvmStatic
    fun queryActivities(objectFactory: ObjectFactory, intent: Intent): List<ResolveInfo>? =
        objectFactory.getContext()?.packageManager?.queryIntentActivities(intent, 0)

    /**
     * The package of the first app that handles upi://pay; throws when there is none.
     */
    @JvmStatic
    fun getUpiPackageName(objectFactory: ObjectFactory): String {
        val intent = Intent()
        intent.data = UpiIntentConfig.UpiPayDataUri.uri
        return queryActivities(objectFactory, intent)!!.first().activityInfo.packageName
    }

    /**
     * Throws when no context is set or the package is not installed.
     */
    @JvmStatic
    fun getAppVersionName(objectFactory: ObjectFactory, packageName: String): String? =
        objectFactory.getContext()!!.packageManager.getPackageInfo(packageName, 0).versionName

    /**
     * True for null, empty or whitespace-only ids.
     */
    @JvmStatic
    fun isEmptyId(id: String?): Boolean = id.isNullOrBlank()

    @JvmStatic
    fun isTrue(value: Boolean?): Boolean = value == true
}
