/*
 * Checks, under Robolectric and against a local payment server stub, how the SDK finds UPI apps on
 * the device. Each test installs fake packages into the shadow package manager. Each fake package
 * has an activity that takes ACTION_VIEW for one data scheme. The test then reads what
 * IntentSdk.getUpiApps and the checks taken from the service locator report. setUp starts the
 * stub, gives the host app a version name and initialises the SDK before every test, and tearDown
 * stops the stub.
 */
package com.valdano.intent.sdk.api

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo
import stubs.PaymentServerStub
import upi.intent.PhonePeSdkUtils

@RunWith(RobolectricTestRunner::class)
class UpiAppsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own stub and its
     * recorded requests.
     */
    private val server = PaymentServerStub()
    private lateinit var app: Application

    @Before
    fun setUp() {
        server.start()
        app = RuntimeEnvironment.getApplication()
        // The host package gets a version name in the shadow package manager before init reads the
        // host app's package info.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        // Every test expects init to succeed with these merchant, environment and app values.
        assertTrue(IntentSdk.init(app, "MERCHANT1", PhonePeEnvironment.SANDBOX, "merchant-app-1"))
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** Installs an app whose activity handles ACTION_VIEW of the given data scheme. */
    private fun install(packageName: String, label: String, scheme: String, signer: Signature? = null) {
        val info = PackageInfo()
        info.packageName = packageName
        info.versionName = "2.1"
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = packageName
        info.applicationInfo!!.nonLocalizedLabel = label
        // Only when a signer is given does the package get a SigningInfo, and its signatures are
        // set through the Robolectric shadow; otherwise signingInfo stays null.
        if (signer != null) {
            info.signingInfo = SigningInfo()
            Shadow.extract<ShadowSigningInfo>(info.signingInfo).setSignatures(arrayOf(signer))
        }
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(info)
        val activity = ComponentName(packageName, "$packageName.PayActivity")
        packageManager.addActivityIfNotPresent(activity)
        val filter = IntentFilter(Intent.ACTION_VIEW)
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        filter.addDataScheme(scheme)
        packageManager.addIntentFilterForActivity(activity, filter)
    }

    @Test
    fun listsTheInstalledUpiAppWithLabelAndVersion() {
        install("com.example.upiapp", "Example UPI", "upi")
        // The expected entry echoes the install arguments: the package name, the nonLocalizedLabel
        // as name and versionName 2.1.
        assertEquals(listOf(UPIApplicationInfo("com.example.upiapp", "Example UPI", "2.1")), IntentSdk.getUpiApps())
    }

    @Test
    fun noUpiAppGivesAnEmptyListAndNoValidSignature() {
        // The service locator is filled by init in setUp, and both checks below take it as their
        // first argument.
        val factory = PhonePeSdkUtils.requireServiceLocator()
        // An https-only package must not count as a UPI app. So the list is empty, and the
        // per-package check is false even though the package is installed.
        install("com.example.browser", "Browser", "https")
        assertEquals(emptyList<UPIApplicationInfo>(), IntentSdk.getUpiApps())
        assertFalse(PhonePeSdkUtils.isUpiAppInstalled(factory, "com.example.browser"))
        assertFalse(PhonePeSdkUtils.isSignatureValid(factory))
    }

    @Test
    fun upiAppInstalledForItsPackageOnlyAndItsSignerIsNotAccepted() {
        val factory = PhonePeSdkUtils.requireServiceLocator()
        // The test expects isUpiAppInstalled to be true only for the installed package name, and
        // isSignatureValid to reject this test signer.
        install("com.example.upiapp", "Example UPI", "upi", Signature("0102030405"))
        assertTrue(PhonePeSdkUtils.isUpiAppInstalled(factory, "com.example.upiapp"))
        assertFalse(PhonePeSdkUtils.isUpiAppInstalled(factory, "com.example.other"))
        assertFalse(PhonePeSdkUtils.isSignatureValid(factory))
    }
}
