/*
 * Tests the OTP sheet that a web payment opens over its page. The sheet reads an OTP from an SMS
 * through the SMS consent flow and fills and submits it in the page; resend, manual entry, failure
 * and back-press paths are covered too. openSheet runs a PAY_PAGE payment until the WebFragment
 * shows and has the SDK bridge ask for the sheet. It then checks the element-detection script and
 * answers it through the EazyOTP bridge. receiveSms plays the Play services broadcast and the
 * consent result into the screen. Time passes only by idling the main looper, so the config's
 * autoSubmitTime and smsDetectionTime set the checks' timings.
 */
package pelravik

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Parcel
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import app.binding.EazyOtpReadingBinding
import app.intent.SmsReceiver
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.api.IntentSdk
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest
import com.valdano.intent.sdk.eazyOtp.bridges.EazyOTPBridgeHandler
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.PaymentServerStub
import webflow.WebFragment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EazyOtpTest {
    private val server = PaymentServerStub()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These three are set by openSheet, and each call replaces them with the new screen, web view
     * and sheet.
     */
    private lateinit var screen: B2bPgActivity
    private lateinit var webView: WebView
    private lateinit var sheet: EazyOtpFragment

    /**
     * These are the JS expressions the page reports for its OTP box and its submit and resend
     * buttons. The submit and resend scripts expected from the sheet are built from them.
     */
    private val box = "document.getElementById('otp').value"
    private val submit = "document.getElementById('pay').click()"
    private val resend = "document.getElementById('resend').click()"
    /**
     * Sheet config as the page would send it: two OTP box candidates, one submit and one resend
     * expression, and three OTP patterns. The patterns include a 6-digit code before 'is your OTP'
     * and a 4-digit code after 'code'. autoSubmitTime 3000 and smsDetectionTime 20000 are
     * milliseconds, matching the 2900/200 and 19000/1500 idle spans below.
     */
    private val config = JSONObject()
        .put("data", JSONObject().put("otpTextInputIds", JSONArray(listOf("document.forms[0].otp.value", box)))
            .put("submitButtonIds", JSONArray(listOf(submit))).put("resendButtonIds", JSONArray(listOf(resend)))
            .put("otpRegexList", JSONArray(listOf("is your OTP", "code (\\d{4}) ", "(\\d{6}) is your OTP"))))
        .put("metaData", JSONObject().put("autoSubmitTime", 3000).put("smsDetectionTime", 20000))

    @Before
    fun setUp() {
        server.start()
        val packageManager = shadowOf(app.packageManager)
        packageManager.getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        // Play services, which SmsSupport looks for
        packageManager.installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms" }
        })
        // receiveSms sends the SMS broadcast from the app itself, so the app is given the
        // permission that goes with that broadcast.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION)
        assertTrue(IntentSdk.init(app, "MERCHANTUAT", PhonePeEnvironment.SANDBOX, "merchant-app-1"))
        // Waits up to 10 s (500 rounds of 20 ms) for init's config request, without idling the
        // main looper.
        for (i in 0 until 500) {
            if (server.requests(PaymentServerStub.CONFIG_PATH).isNotEmpty()) break
            Thread.sleep(20)
        }
    }

    @After
    fun tearDown() = server.stop()

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** A web payment whose bank page asks for the sheet and reports its OTP box and buttons. */
    private fun openSheet() {
        // A PAY_PAGE V1 request for ORDER7 sends the screen down the web page flow.
        val request = JSONObject().put("merchantId", "MERCHANTUAT").put("merchantTransactionId", "ORDER7")
            .put("amount", 10000).put("paymentInstrument", JSONObject().put("type", "PAY_PAGE")).toString()
        val intent = IntentSdk.getTransactionIntent(app,
            TransactionRequest(Base64.encodeToString(request.toByteArray(), Base64.NO_WRAP), "checksum###1"))
        // as Android does on launch, the intent (and the factory in it) goes through a parcel
        val parcel = Parcel.obtain()
        parcel.writeParcelable(intent, 0)
        // The read must start from position 0, where the intent was just written.
        parcel.setDataPosition(0)
        // The activity gets the copy read back from the parcel, so everything the intent carries
        // must survive a write and read. The parcel is recycled only after the activity is built.
        screen = Robolectric.buildActivity(B2bPgActivity::class.java, parcel.readParcelable<Intent>(null)).setup().get()
        parcel.recycle()
        // Polls up to 10 s, idling the main looper each round, until the core container holds the
        // WebFragment.
        for (i in 0 until 500) {
            idle()
            if (screen.supportFragmentManager.findFragmentById(R.id.fragment_container_core_view) is WebFragment) break
            Thread.sleep(20)
        }
        webView = screen.findViewById<WebView>(R.id.webView)!!
        (shadowOf(webView).getJavascriptInterface(WebFragment.SDK_BRIDGE) as WebFragment.SdkBridge)
            .showEazyOtp(config.toString())
        // Idling lets the sheet be added and the detection script be loaded before either is
        // checked.
        idle()
        sheet = screen.supportFragmentManager.findFragmentById(R.id.fragment_container_eazy_otp_view) as EazyOtpFragment
        // After the helper definition, the script must call onJSElementsDetected with each config
        // list in this order: OTP boxes, submit buttons, resend buttons.
        assertEquals(
            "EazyOTPBridgeHandler.onJSElementsDetected(selectJsElement([\"document.forms[0].otp.value\",\"$box\"])," +
                "selectJsElement([\"$submit\"]),selectJsElement([\"$resend\"]));",
            shadowOf(webView).lastLoadedUrl.substringAfter("return null; };")
        )
        // The test answers as the page would, choosing the second OTP box; after this the tests
        // expect the SMS receiver to be registered.
        otpBridge().onJSElementsDetected(box, submit, resend)
        idle()
    }

    private fun otpBridge() = shadowOf(webView).getJavascriptInterface(EazyOTPBridgeHandler.TAG) as EazyOTPBridgeHandler

    /**
     * A registered SmsReceiver on the application is how the tests tell that the sheet is
     * listening for an SMS.
     */
    private fun smsReceiverRegistered() = shadowOf(app).registeredReceivers.any { it.broadcastReceiver is SmsReceiver }

    /** Play services hands over the SMS and the user allows the consent screen. */
    private fun receiveSms(message: String) {
        // The screen is expected to start this consent intent for a result. The test then returns
        // OK with the SMS text, as a user allowing it would.
        val consent = Intent("com.google.android.gms.auth.api.phone.CONSENT")
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent))
        idle()
        // If the screen started nothing, launched is null and the next line fails, so a missing
        // consent start fails here.
        val launched = shadowOf(screen).nextStartedActivityForResult
        assertEquals(consent.action, launched.intent.action)
        shadowOf(screen).receiveResult(launched.intent, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message))
        idle()
    }

    private fun sheetView(id: Int) = sheet.requireView().findViewById<View>(id)!!

    private fun text(id: Int) = (sheetView(id) as TextView).text.toString()

    /**
     * The expected submit script sets the chosen box to the quoted OTP, clicks submit and reports
     * through onOtpSubmitted. If either eval throws, it passes the error message instead.
     */
    private fun submitScript(otp: String) =
        "javascript:function submitOtp() { try { eval($box = \"$otp\"); eval($submit); } catch(error) " +
            "{ return error.message; } }; EazyOTPBridgeHandler.onOtpSubmitted(submitOtp());"

    @Test
    fun readsTheOtpAndSubmitsItInThePage() {
        openSheet()
        assertTrue(smsReceiverRegistered())
        assertEquals(View.VISIBLE, sheet.requireView().visibility)
        assertEquals(View.VISIBLE, sheetView(R.id.eazy_otp_init).visibility)

        // The 6-digit pattern matches. The receiver is removed after this one SMS, and the OTP
        // shows with a space between digits.
        receiveSms("123456 is your OTP for the payment")
        assertFalse(smsReceiverRegistered())
        assertEquals(View.VISIBLE, sheetView(R.id.eazy_otp_detected).visibility)
        assertEquals(View.GONE, sheetView(R.id.eazy_otp_init).visibility)
        val binding = DataBindingUtil.getBinding<EazyOtpReadingBinding>(sheet.requireView())!!
        assertEquals("1 2 3 4 5 6", binding.timerLayout.textViewOtp.text.toString())

        // With autoSubmitTime 3000, nothing is submitted at 2900 ms, but by 3100 ms the submit
        // script is loaded and the sheet is hidden.
        idle(2900)
        assertNotEquals(submitScript("123456"), shadowOf(webView).lastLoadedUrl)
        idle(200)
        assertEquals(submitScript("123456"), shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, sheet.requireView().visibility)
    }

    @Test
    fun unmatchedSmsOrNoSmsEndsInFailure() {
        openSheet()
        // An SMS that no pattern matches ends listening and shows the read-failure title instead
        // of the detected state.
        receiveSms("Your balance is 1000")
        assertFalse(smsReceiverRegistered())
        assertEquals(View.VISIBLE, sheetView(R.id.eazy_otp_fail_scenario).visibility)
        assertEquals(View.GONE, sheetView(R.id.eazy_otp_detected).visibility)
        assertEquals(app.getString(R.string.otp_read_fail_title), text(R.id.fail_scenario_title))
        // the page reports its OTP box again: the sheet listens for the next SMS
        otpBridge().onJSElementsDetected(box, submit, resend)
        idle()
        assertTrue(smsReceiverRegistered())
        // code 4321 matches the 4-digit pattern, so this second SMS is read.
        receiveSms("code 4321 for the payment")
        assertEquals(View.VISIBLE, sheetView(R.id.eazy_otp_detected).visibility)

        // a new page: no SMS comes within smsDetectionTime
        openSheet()
        assertTrue(smsReceiverRegistered())
        idle(19000)
        assertEquals(View.VISIBLE, sheetView(R.id.eazy_otp_init).visibility)
        idle(1500)
        assertFalse(smsReceiverRegistered())
        assertEquals(View.VISIBLE, sheetView(R.id.eazy_otp_fail_scenario).visibility)
        assertEquals(View.GONE, sheetView(R.id.eazy_otp_init).visibility)
        assertEquals(app.getString(R.string.otp_read_fail_subtitle), text(R.id.fail_scenario_subtitle))
    }

    @Test
    fun sheetOptionsResendOrEnterOtp() {
        openSheet()
        // Tapping resend is expected to run the resend expression in the page and report back
        // through onOtpResend.
        sheetView(R.id.resend_otp_option).performClick()
        idle()
        assertEquals(
            "javascript:function resendOtp() { try { eval($resend); } catch(error) { return error.message; } }; " +
                "EazyOTPBridgeHandler.onOtpResend(resendOtp());",
            shadowOf(webView).lastLoadedUrl
        )
        // The page reports a resend error. About 3 s later the resend-failed title and subtitle
        // show with the sheet still visible, and 2 s after that the sheet hides.
        otpBridge().onOtpResend("resend button not found")
        idle(3100)
        assertEquals(View.VISIBLE, sheetView(R.id.eazy_otp_fail_scenario).visibility)
        assertEquals(app.getString(R.string.resend_failed_title), text(R.id.fail_scenario_title))
        assertEquals(app.getString(R.string.resend_failed_subtitle), text(R.id.fail_scenario_subtitle))
        assertEquals(View.VISIBLE, sheet.requireView().visibility)
        idle(2000)
        assertEquals(View.GONE, sheet.requireView().visibility)

        openSheet()
        assertEquals(View.VISIBLE, sheet.requireView().visibility)
        // Choosing to type the OTP by hand hides the sheet at once.
        sheetView(R.id.enter_otp_option).performClick()
        idle()
        assertEquals(View.GONE, sheet.requireView().visibility)
    }

    @Test
    fun backPressPausesAutoSubmit() {
        openSheet()
        receiveSms("654321 is your OTP")
        // A back press during the auto-submit wait opens a dialog. While it is open, 5000 ms pass
        // with no submit, so the countdown is held rather than run out.
        screen.onBackPressed()
        idle(5000)
        assertFalse(shadowOf(webView).lastLoadedUrl.contains("submitOtp"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The negative button keeps the payment going: the submit script arrives within 3100 ms
        // and the screen stays open.
        idle(3100)
        assertEquals(submitScript("654321"), shadowOf(webView).lastLoadedUrl)
        assertFalse(screen.isFinishing)

        // Here the back press comes while the sheet is still listening. The positive button
        // removes the SMS receiver and finishes the screen, with no activity started.
        openSheet()
        assertTrue(smsReceiverRegistered())
        screen.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(smsReceiverRegistered())
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivityForResult)
    }
}
