/*
 * Tests the web page path of B2bPgActivity. A PAY_PAGE request makes the screen load a page into a
 * WebFragment's web view, and the page talks back through the SDK bridge. The tests call the
 * bridge's sendResult and openAppIntent as the page would. They then read the screen's result, or
 * the JavaScript callbacks it loads into the web view, which the shadow records as the last loaded
 * URL. waitFor and lastScript idle the main looper before reading, so posted work has run first.
 */
package webflow

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import alnetor.StagingPreferenceStore
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.api.IntentSdk
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.PaymentServerStub
import upi.intent.PhonePeSdkUtils

@RunWith(RobolectricTestRunner::class)
class WebPaymentTest {
    private val server = PaymentServerStub()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by openPage, so the tests and helpers that read it need openPage to have run first.
     */
    private lateinit var controller: ActivityController<B2bPgActivity>

    @Before
    fun setUp() {
        server.start()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        assertTrue(IntentSdk.init(app, "MERCHANTUAT", PhonePeEnvironment.SANDBOX, "merchant-app-1"))
        waitFor { server.requests(PaymentServerStub.CONFIG_PATH).isNotEmpty() }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Idles the main looper every round and checks done, for up to 500 rounds of 20 ms (about 10
     * s), then fails with timed out.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Builds a PAY_PAGE V1 request for the order with amount 10000, base64 encoded and paired with
     * a fixed checksum.
     */
    private fun payIntent(order: String): Intent {
        val request = JSONObject().put("merchantId", "MERCHANTUAT").put("merchantTransactionId", order)
            .put("amount", 10000).put("paymentInstrument", JSONObject().put("type", "PAY_PAGE")).toString()
        val body = Base64.encodeToString(request.toByteArray(), Base64.NO_WRAP)
        return IntentSdk.getTransactionIntent(app, TransactionRequest(body, "checksum###1"))
    }

    /** Starts the screen and waits for the page in its web view. */
    private fun openPage(order: String): WebView {
        controller = Robolectric.buildActivity(B2bPgActivity::class.java, payIntent(order)).setup()
        waitFor { controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container_core_view) is WebFragment }
        return controller.get().findViewById<WebView>(R.id.webView)!!
    }

    private fun sdkBridge(webView: WebView) =
        shadowOf(webView).getJavascriptInterface(WebFragment.SDK_BRIDGE) as WebFragment.SdkBridge

    /**
     * Idling first makes sure a callback posted to the main thread has loaded its script before
     * the last URL is read.
     */
    private fun lastScript(webView: WebView): String {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun webPaymentEndsWithThePageResult() {
        val webView = openPage("ORDER1")
        // The page is loaded from the stub server, with the request's merchant id, order id and
        // amount as query parameters.
        assertEquals(
            server.baseUrl() + "/pg/page?merchantId=MERCHANTUAT&orderId=ORDER1&amount=10000",
            shadowOf(webView).lastLoadedUrl
        )
        val pageResult = """{"statusCode":"SUCCESS","transactionId":"T1"}"""
        // The page's result string must come back unchanged as key_txn_result with RESULT_OK, and
        // the screen must finish.
        sdkBridge(webView).sendResult(pageResult)
        shadowOf(Looper.getMainLooper()).idle()

        val screen = shadowOf(controller.get())
        assertTrue(controller.get().isFinishing)
        assertEquals(Activity.RESULT_OK, screen.resultCode)
        assertEquals(pageResult, screen.resultIntent.getStringExtra("key_txn_result"))
    }

    @Test
    fun blankOrUnsupportedUrlEndsWithError() {
        // Each URL is wrapped in a given PAY_PAGE answer, and a fresh screen is built for each. An
        // empty URL, an ftp URL and a javascript: URL each must end RESULT_CANCELED with the
        // unsupported-URL code and the URL as error result.
        for (url in listOf("", "ftp://bank.example/pay", "javascript:alert(1)")) {
            val answer = JSONObject().put("success", true).put("data", JSONObject().put("instrumentResponse",
                JSONObject().put("type", "PAY_PAGE").put("redirectInfo", JSONObject().put("url", url)))).toString()
            val screen = Robolectric.buildActivity(B2bPgActivity::class.java,
                payIntent("ORDER2").putExtra("B2B_PG_Response", answer)).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
            val result = shadowOf(screen).resultIntent
            assertEquals("ERROR_UNSUPPORTED_WEB_VIEW_URL_ERROR", result.getStringExtra("key_error_code"))
            assertEquals(url, result.getStringExtra("key_error_result"))
        }
        // No case called PAY, since each one carried its answer in B2B_PG_Response.
        assertTrue(server.requests(PaymentServerStub.PAY_V1_PATH).isEmpty())
    }

    @Test
    fun openAppIntentAnswersThePageCallback() {
        val upiApp = "com.example.upiapp"
        installApp(upiApp)
        val webView = openPage("ORDER3")
        val bridge = sdkBridge(webView)
        val screen = shadowOf(controller.get())

        // Both result codes are tried on the same screen. Each round gets a launch callback and
        // then a result callback, both to the page's onIntent with context ctx1.
        for ((resultCode, type) in listOf(Activity.RESULT_OK to "RESULT_OK", Activity.RESULT_CANCELED to "RESULT_CANCELLED")) {
            bridge.openAppIntent("ctx1", "upi://pay?pa=m@stub&tr=ORDER3", upiApp, "onIntent")
            val launchScript = lastScript(webView)
            assertTrue(launchScript, launchScript.startsWith("javascript:onIntent("))
            // The launch callback passes two nulls, then the context id, then a launch-success
            // JSON with null data.
            assertEquals(listOf("null", "null", "ctx1", """{"type":"APP_INTENT_LAUNCH_SUCCESS","data":null}"""), jsArgs(launchScript))
            val launched = screen.nextStartedActivityForResult
            assertEquals(upiApp, launched.intent.getPackage())
            screen.receiveResult(launched.intent, resultCode,
                Intent().putExtra("response", "txnId=U1&responseCode=00&Status=SUCCESS&txnRef=ORDER3"))
            // The result callback's fourth argument holds RESULT_OK or RESULT_CANCELLED as type.
            // It also holds the app's query-string response as a JSON string with its keys in the
            // given order.
            val answer = jsArgs(lastScript(webView))
            assertEquals("ctx1", answer[2])
            val response = JSONObject(answer[3])
            assertEquals(type, response.getString("type"))
            assertEquals("""{"txnId":"U1","responseCode":"00","Status":"SUCCESS","txnRef":"ORDER3"}""", response.getString("data"))
        }
        // An app result only answers the page; it never finishes the screen.
        assertFalse(controller.get().isFinishing)

        // nothing resolves it
        bridge.openAppIntent("ctx2", "upi://pay?pa=m@stub", "com.example.missing", "onIntent")
        // On a failed launch the JSON moves to the first argument and the last becomes null, while
        // the context id stays third.
        val failed = jsArgs(lastScript(webView))
        assertEquals("APP_INTENT_LAUNCH_FAILED", JSONObject(failed[0]).getString("type"))
        assertEquals(listOf("null", "ctx2", "null"), failed.drop(1))
        assertNull(screen.nextStartedActivityForResult)

        // a URI that can't be parsed
        bridge.openAppIntent("ctx3", null, upiApp, "onIntent")
        // A null URI gives GENERIC_EXCEPTION in the same layout as a failed launch, and nothing is
        // started.
        val error = jsArgs(lastScript(webView))
        assertEquals("GENERIC_EXCEPTION", JSONObject(error[0]).getString("type"))
        assertEquals(listOf("null", "ctx3", "null"), error.drop(1))
        assertNull(screen.nextStartedActivityForResult)
    }

    /** The quoted arguments of a callback script the screen ran in the page, unescaped. */
    private fun jsArgs(script: String) =
        Regex("'([^']*)'").findAll(script).map { JSONTokener("\"" + it.groupValues[1] + "\"").nextValue() as String }.toList()

    @Test
    fun userCancelResultFinishesCancelled() {
        val webView = openPage("ORDER4")
        // A USER_CANCEL status ends RESULT_CANCELED, but the page result is still passed on as
        // key_txn_result.
        sdkBridge(webView).sendResult("""{"statusCode":"USER_CANCEL"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val screen = shadowOf(controller.get())
        assertTrue(controller.get().isFinishing)
        assertEquals(Activity.RESULT_CANCELED, screen.resultCode)
        assertEquals("USER_CANCEL", JSONObject(screen.resultIntent.getStringExtra("key_txn_result")!!).getString("statusCode"))
    }

    @Test
    fun backPressAsksBeforeLeaving() {
        openPage("ORDER5")
        // The first back press opens a confirm dialog. Its negative button closes the dialog,
        // keeps the screen and stores no back-press event.
        controller.get().onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(controller.get().isFinishing)
        assertFalse(backPressedEventStored())

        // A second back press opens a new dialog. Its positive button finishes the screen and
        // stores the WEB_ACTIVITY_BACK_PRESSED event.
        controller.get().onBackPressed()
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().isFinishing)
        assertTrue(backPressedEventStored())
    }

    /**
     * Searches every stored preference value for a string holding that eventName, whatever key it
     * was stored under.
     */
    private fun backPressedEventStored(): Boolean =
        PhonePeSdkUtils.requireServiceLocator().get(StagingPreferenceStore::class.java).getPreferences().all.values
            .any { it is String && it.contains("\"eventName\":\"WEB_ACTIVITY_BACK_PRESSED\"") }

    private fun installApp(packageName: String) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = packageName
        shadowOf(app.packageManager).installPackage(info)
        val payActivity = ComponentName(packageName, "$packageName.PayActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(payActivity)
        val filter = IntentFilter(Intent.ACTION_VIEW)
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        filter.addDataScheme("upi")
        shadowOf(app.packageManager).addIntentFilterForActivity(payActivity, filter)
    }
}
