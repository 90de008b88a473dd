/*
 * Tells whether UPI payment apps are installed and reads and writes SDK values through the static
 * ObjectFactory store. It also checks the signing certificate of the UPI package and lists every
 * app that handles the UPI pay URI. Most methods take an ObjectFactory, but getCredentials goes
 * through the shared serviceLocator field instead. That field must be assigned before
 * getCredentials or requireServiceLocator is called.
 */
package upi.intent

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.util.Base64
import app.net.SdkCredentials
import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.UPIApplicationInfo
import com.valdano.intent.sdk.api.models.SDKType
import upiapps.PackageQueryHelper
import upiapps.UpiIntentConfig
import java.security.MessageDigest

/**
 * Internal utility object for PhonePe SDK operations.
 */
internal object PhonePeSdkUtils {
    
    /**
     * Service locator for dependency injection.
     */
    @JvmField
    var serviceLocator: ObjectFactory? = null
    
    /**
     * The type of SDK being used.
     */
    @JvmField
    var sdkType: SDKType = SDKType.NATIVE
    
    /**
     * Returns the service locator or throws if not initialized.
     */
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun requireServiceLocator(): ObjectFactory {
        // Throws PhonePeInitException while serviceLocator is still null, so any caller fails
        // until the field has been assigned.
        return serviceLocator ?: throw PhonePeInitException()
    }
    
    /**
     * Checks if the given package can handle a "upi://pay" intent.
     */
    @JvmStatic
    fun isUpiAppInstalled(objectFactory: ObjectFactory, appPackage: String): Boolean {
        val intent = Intent()
        intent.data = Uri.parse("upi://pay")
        intent.setPackage(appPackage)
        // A null or empty result from the query both give false; at least one resolved activity
        // gives true.
        return !PackageQueryHelper.queryActivities(objectFactory, intent).isNullOrEmpty()
    }
    
    /**
     * Checks if the SDK is running on a simulator/emulator.
     */
    @JvmStatic
    fun isSimulator(objectFactory: ObjectFactory): Boolean {
        // Either flag being true is enough, and a missing value counts as false. A stored value
        // that is not a Boolean would make the cast throw.
        return ((ObjectFactory.getValue("com.valdano.android.sdk.isSimulator") as Boolean?) ?: false) ||
                ((ObjectFactory.getValue("com.valdano.android.sdk.isSimulatorStage") as Boolean?) ?: false)
    }
    
    /**
     * Stores the flow ID, reduced to letters and digits and at most 64 characters.
     */
    @JvmStatic
    fun storeFlowId(objectFactory: ObjectFactory, flowId: String) {
        // Strips every character that is not an ASCII letter or digit, so "ab-12_cd" becomes
        // "ab12cd" before it is cut to 64 characters.
        val sanitizedFlowId = Regex("[^A-Za-z0-9]").replace(flowId, "")
        val maxFlowId = sanitizedFlowId.take(64)
        ObjectFactory.putValue("flowId", maxFlowId)
    }
    
    /**
     * Gets the current credentials from the object factory.
     */
    @JvmStatic
    fun getCredentials(): SdkCredentials? {
        // Called only so it throws when uninitialised; the values themselves come from the static
        // ObjectFactory store.
        requireServiceLocator()
        val primerToken = ObjectFactory.getValue("KEY_PRIMER_TOKEN") as String?
        requireServiceLocator()
        val appId = ObjectFactory.getValue("com.valdano.android.sdk.AppId") as String?
        
        return when {
            // A primer token wins over an app id when both are non-blank. Blank values count as
            // absent, and if neither is set the result is null.
            !primerToken.isNullOrBlank() -> SdkCredentials.PrimerTokenCredentials(primerToken)
            !appId.isNullOrBlank() -> SdkCredentials.AppIdCredentials(appId)
            else -> null
        }
    }
    
    /**
     * Validates the signature of the UPI app.
     */
    @JvmStatic
    fun isSignatureValid(objectFactory: ObjectFactory): Boolean {
        // Any exception is caught and turned into false. That covers a missing package, a null
        // context, or null signing data hit by the non-null assertions.
        try {
            val upiPackageName = PackageQueryHelper.getUpiPackageName(objectFactory)
            val packageInfo: PackageInfo
            
            // API 28 and above reads signers through GET_SIGNING_CERTIFICATES, and older releases
            // use GET_SIGNATURES. Both branches then hash in the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo = ObjectFactory.context!!.packageManager
                    .getPackageInfo(upiPackageName, PackageManager.GET_SIGNING_CERTIFICATES)
                val signatures: Array<Signature> = packageInfo.signingInfo!!.apkContentsSigners
                val md = MessageDigest.getInstance("SHA-1")
                // Only the first signer is hashed. Its SHA-1 digest is Base64-encoded without line
                // breaks and must equal one of two fixed strings for the result to be true.
                md.update(signatures[0].toByteArray())
                val hash = Base64.encodeToString(md.digest(), Base64.NO_WRAP)
                
                objectFactory.get(UpiIntentConfig::class.java)
                return hash == "0aYrwn6Wrr67g9zdoDq/ImCVAys=" || hash == "TlC27Rq6uUWXaL/A2RDdGlMWuX8="
                
            } else {
                packageInfo = ObjectFactory.context!!.packageManager
                    .getPackageInfo(upiPackageName, PackageManager.GET_SIGNATURES)
                val signatures: Array<Signature> = packageInfo.signatures!!
                val md = MessageDigest.getInstance("SHA-1")
                md.update(signatures[0].toByteArray())
                val hash = Base64.encodeToString(md.digest(), Base64.NO_WRAP)
                
                objectFactory.get(UpiIntentConfig::class.java)
                return hash == "0aYrwn6Wrr67g9zdoDq/ImCVAys=" || hash == "TlC27Rq6uUWXaL/A2RDdGlMWuX8="
            }
        } catch (e: Exception) {
            return false
        }
    }
    
    /**
     * Returns a list of UPI applications installed on the device.
     */
    @JvmStatic
    fun getUpiApps(objectFactory: ObjectFactory): ArrayList<UPIApplicationInfo> {
        val intent = Intent()
        intent.data = UpiIntentConfig.UpiPayDataUri.uri
        // No package is set on this intent, so the query returns handlers from every app.
        val resolveInfoList = PackageQueryHelper.queryActivities(objectFactory, intent)
        val applicationInfoList = ArrayList<UPIApplicationInfo>()
        
        val context = ObjectFactory.context
        // With no context or no query result, the method returns an empty list rather than null.
        if (context != null && resolveInfoList != null) {
            val pm = context.packageManager
            for (resolveInfo in resolveInfoList) {
                val activityInfo = resolveInfo.activityInfo
                val pkgName = activityInfo.packageName
                // The display label comes from the package manager, and the version name comes
                // from PackageQueryHelper for the same package.
                val applicationName = pm.getApplicationLabel(activityInfo.applicationInfo).toString()
                applicationInfoList.add(
                    UPIApplicationInfo(
                        pkgName, applicationName, PackageQueryHelper.getAppVersionName(objectFactory, pkgName)
                    )
                )
            }
        }
        return applicationInfoList
    }
    
}
