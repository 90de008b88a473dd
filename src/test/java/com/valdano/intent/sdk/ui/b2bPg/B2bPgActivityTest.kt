/*
 * Drives B2bPgActivity under Robolectric through its UPI payment flows against the payment server
 * stub. Each test builds a transaction intent with IntentSdk.getTransactionIntent, either a base64
 * V1 request with a checksum or a V2 request with an order id and token. It launches the screen
 * and polls until the screen either starts the UPI app for a result or finishes. The test then
 * plays back the app's answer and reads the result code and the key_txn_result, key_error_code and
 * key_error_result extras.
 */
package com.valdano.intent.sdk.ui.b2bPg

import alnetor.StagingPreferenceStore
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.util.Base64
import com.valdano.intent.sdk.api.IntentSdk
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowActivity
import stubs.PaymentServerStub
import upi.intent.PhonePeSdkUtils
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest as PrimitiveTransactionRequest

@RunWith(RobolectricTestRunner::class)
class B2bPgActivityTest {
    private val server = PaymentServerStub()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start()
        // The UPI app is installed before init, so the package is already resolvable when the SDK
        // starts.
        installUpiApp()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        assertTrue(IntentSdk.init(app, "MERCHANTUAT", PhonePeEnvironment.SANDBOX, "merchant-app-1"))
        // Each test starts only once init's config request has reached the stub, waiting up to
        // waitFor's 10 s limit.
        waitFor { server.requests(PaymentServerStub.CONFIG_PATH).isNotEmpty() }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun paymentThroughUpiAppFromTheStart() {
        // In the V1 flow the test expects one V1 PAY call with the checksum in X-VERIFY. The
        // screen should then start a VIEW intent for the target package whose tr query parameter
        // is the merchant transaction id ORDER1.
        val controller = launch(v1Intent("UPI_INTENT", UPI_APP))
        val upiIntent = awaitAppOrFinish(controller)!!
        assertEquals(1, server.requests(PaymentServerStub.PAY_V1_PATH).size)
        assertEquals("checksum###1", server.requests(PaymentServerStub.PAY_V1_PATH)[0].header("X-VERIFY"))
        assertEquals(UPI_APP, upiIntent.intent.`package`)
        assertEquals("ORDER1", upiIntent.intent.data!!.getQueryParameter("tr"))

        // The UPI app answers with a query-string style response extra, and the test expects its
        // pairs back as fields of the JSON in key_txn_result.
        val answer = Intent().putExtra("response", "txnId=UPI9&responseCode=00&Status=SUCCESS&txnRef=ORDER1")
        shadowOf(controller.get()).receiveResult(upiIntent.intent, Activity.RESULT_OK, answer)
        // Idling the main looper lets the result callback run before the finishing state and
        // result are read.
        shadowOf(Looper.getMainLooper()).idle()

        val screen = shadowOf(controller.get())
        assertTrue(controller.get().isFinishing)
        assertEquals(Activity.RESULT_OK, screen.resultCode)
        val txnResult = JSONObject(screen.resultIntent.getStringExtra("key_txn_result")!!)
        assertEquals("UPI9", txnResult.getString("txnId"))
        assertEquals("SUCCESS", txnResult.getString("Status"))
        assertEquals("ORDER1", txnResult.getString("txnRef"))
        // sentEvents joins the events still stored with those already posted to the server, so the
        // checks pass whichever way an event went.
        val events = sentEvents()
        assertTrue(events, events.contains("B2B_PG_UPI_APP_RETURNED_RESULT"))
        assertTrue(events, events.contains("B2B_PG_MERCHANT_RESULT_SENT"))
    }

    /** Flow V2: the app opened once survives recreation without a second PAY call or launch, then cancels. */
    @Test
    fun appIsNotOpenedTwiceAfterRecreationAndItsCancelEndsCancelled() {
        val intent = IntentSdk.getTransactionIntent(app, TransactionRequest("ORDER2", "token-2", "UPI_INTENT", UPI_APP))
        val controller = launch(intent)
        val upiIntent = awaitAppOrFinish(controller)!!
        // single() fails unless exactly one V2 PAY request was made. The order id comes back as
        // X-ORDER-ID and the token as an O-Bearer Authorization header.
        val payRequest = server.requests(PaymentServerStub.PAY_V2_PATH).single()
        assertEquals("ORDER2", payRequest.header("X-ORDER-ID"))
        assertEquals("O-Bearer token-2", payRequest.header("Authorization"))
        assertEquals(UPI_APP, upiIntent.intent.`package`)

        // After recreate, no second activity start and still one PAY call mean the screen keeps
        // its flow state across recreation instead of restarting it.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val recreated = controller.get()
        assertNull(shadowOf(recreated).nextStartedActivityForResult)
        assertEquals(1, server.requests(PaymentServerStub.PAY_V2_PATH).size)

        // The cancel goes to the recreated activity's ActivityResultRegistry with the request code
        // of the launch made before recreation. It must end RESULT_CANCELED with a transaction
        // result and no error code.
        recreated.activityResultRegistry.dispatchResult(upiIntent.requestCode, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(recreated.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recreated).resultCode)
        assertNotNull(shadowOf(recreated).resultIntent.getStringExtra("key_txn_result"))
        assertNull(shadowOf(recreated).resultIntent.getStringExtra("key_error_code"))
    }

    @Test
    fun collectAnswerEndsOkWithoutOpeningAnApp() {
        // A collect request has no target app. The test expects one PAY call and a RESULT_OK
        // finish whose result is the plain string OK, with no app started.
        val controller = launch(v1Intent("UPI_COLLECT", null))
        assertNull(awaitAppOrFinish(controller))
        assertEquals(1, server.requests(PaymentServerStub.PAY_V1_PATH).size)
        val screen = shadowOf(controller.get())
        assertEquals(Activity.RESULT_OK, screen.resultCode)
        assertEquals("OK", screen.resultIntent.getStringExtra("key_txn_result"))
    }

    @Test
    fun errorsEndCancelledWithTheirCode() {
        // No flow at all; a PAY answer of an API error, with a blank target package, with a
        // package that can't open the intent; a given PAY answer that isn't JSON.
        assertError(v1Intent("UPI_INTENT", UPI_APP).apply { removeExtra("KEY_B2B_PG_FLOW") }, "ERROR_SDK_INTERNAL_ERROR_NO_PG_VM")
        val apiError = assertError(v1Intent("NO_SUCH_MODE", UPI_APP), "ERROR_B2B_API_RETURNED_ERROR")
        assertTrue(apiError.getStringExtra("key_error_result")!!.contains("PAYMENT_MODE_NOT_SUPPORTED"))
        assertError(v1Intent("UPI_INTENT", null), "ERROR_TARGET_APP_PACKAGE_NAME_IS_NULL")
        assertError(v1Intent("UPI_INTENT", "com.example.notinstalled"), "ERROR_APP_NOT_FOUND_WITH_GIVEN_PACKAGE_NAME")
        // The four launches above must have made exactly three PAY calls between them; this count
        // is kept to show that the given-answer case below adds none.
        val payCalls = server.requests(PaymentServerStub.PAY_V1_PATH).size
        assertEquals(3, payCalls)

        // When B2B_PG_Response is in the intent, the screen is expected to use it instead of
        // calling PAY. Text that is not JSON ends with the parse error code and the raw text as
        // error result.
        val given = v1Intent("UPI_INTENT", UPI_APP).putExtra("B2B_PG_Response", "not json")
        val parseError = assertError(given, "ERROR_SDK_NOT_ABLE_TO_PARSE_B2B_RESPONSE")
        assertEquals("not json", parseError.getStringExtra("key_error_result"))
        assertEquals(payCalls, server.requests(PaymentServerStub.PAY_V1_PATH).size)
    }

    /**
     * Launches the intent, expects a finish without any app start, and checks RESULT_CANCELED and
     * the error code. The code doubles as the assertion message, so a failure names the case.
     * Returns the result intent for further checks.
     */
    private fun assertError(intent: Intent, errorCode: String): Intent {
        val controller = launch(intent)
        assertNull(awaitAppOrFinish(controller))
        val screen = shadowOf(controller.get())
        assertEquals(errorCode, Activity.RESULT_CANCELED, screen.resultCode)
        assertEquals(errorCode, screen.resultIntent.getStringExtra("key_error_code"))
        return screen.resultIntent
    }

    /**
     * Builds a V1 request for ORDER1 with amount 10000, base64 encoded without line breaks and
     * paired with a fixed checksum. putOpt leaves targetApp out when it is null, which is how the
     * missing-package case is made.
     */
    private fun v1Intent(type: String, targetApp: String?): Intent {
        val request = JSONObject().put("merchantId", "MERCHANTUAT").put("merchantTransactionId", "ORDER1")
            .put("amount", 10000).put("paymentInstrument", JSONObject().put("type", type).putOpt("targetApp", targetApp))
        val body = Base64.encodeToString(request.toString().toByteArray(), Base64.NO_WRAP)
        return IntentSdk.getTransactionIntent(app, PrimitiveTransactionRequest(body, "checksum###1"))
    }

    private fun launch(intent: Intent): ActivityController<B2bPgActivity> =
        Robolectric.buildActivity(B2bPgActivity::class.java, intent).setup()

    /** Runs the screen until it opens the UPI app (given back) or finishes (null). */
    private fun awaitAppOrFinish(controller: ActivityController<B2bPgActivity>): ShadowActivity.IntentForResult? {
        var started: ShadowActivity.IntentForResult? = null
        waitFor {
            shadowOf(Looper.getMainLooper()).idle()
            // Reading nextStartedActivityForResult takes the recorded start off the shadow's list,
            // so it is kept in started. It is polled until an app was started or the screen is
            // finishing.
            started = shadowOf(controller.get()).nextStartedActivityForResult
            started != null || controller.get().isFinishing
        }
        return started
    }

    /** The stored events, then those the server got in batches. */
    private fun sentEvents(): String {
        // Only preference entries whose keys start with event_ count as stored events. The joined
        // text is only searched with contains, so the separator does not matter.
        val stored = PhonePeSdkUtils.requireServiceLocator().get(StagingPreferenceStore::class.java)
            .getPreferences().all.filterKeys { it.startsWith("event_") }.values.joinToString()
        return stored + server.requests(PaymentServerStub.EVENTS_PATH).joinToString { it.body }
    }

    /**
     * Polls on the test thread every 20 ms for up to 10 s, then fails with timed out. It does not
     * idle the main looper itself, so callers that need main-thread work idle inside the
     * condition.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun installUpiApp() {
        val info = PackageInfo()
        info.packageName = UPI_APP
        info.applicationInfo = ApplicationInfo().apply { packageName = UPI_APP }
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(info)
        val payActivity = ComponentName(UPI_APP, "$UPI_APP.PayActivity")
        packageManager.addActivityIfNotPresent(payActivity)
        packageManager.addIntentFilterForActivity(payActivity, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("upi")
        })
    }

    companion object {
        private const val UPI_APP = "com.example.upiapp"
    }
}
