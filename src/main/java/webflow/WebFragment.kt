/*
 * Hosts the payment web page and ties it to the EazyOTP sheet. onViewCreated reads the factory and
 * the URL from the arguments, registers two JavaScript bridges and observes the activity-scoped
 * StatusViewModel and OtpViewModel, then loads the page. A status event either runs a script or
 * starts OTP. showOtp configures the sheet and runs a detect script, and the page answers through
 * onJSElementsDetected, which stores the element paths and starts SMS listening. A detected OTP or
 * a resend request later runs the submit or resend script with those paths.
 */
package webflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.analytics.SdkBridgeCallback
import app.binding.WebViewBinding
import app.json.JsonHelper
import app.logging.SdkLogger
import app.model.SerializableConfig
import app.state.OtpEvent
import app.status.StatusViewModel
import app.timer.OtpViewModel
import app.timer.ResendFailedTimer
import app.timer.SmsDetectionTimer
import auth.otp.OtpFlowState
import auth.otp.SheetState
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.eazyOtp.bridges.EazyOTPBridgeHandler
import com.valdano.intent.sdk.eazyOtp.bridges.EazyOTPBridgeHandlerCallback
import org.json.JSONArray
import org.json.JSONObject
import otp.OtpJsBuilder
import pelravik.EazyOtpFragment
import upi.intent.ObjectFactory
import auth.otp.OtpState

/**
 * Shows the payment page (argument "URL") in a PhWebView. The page reaches the activity through
 * the "SDKBridge" object and the EazyOTP sheet through "EazyOTPBridgeHandler"; the scripts the
 * activity and the sheet need run in the page from here.
 */
class WebFragment : Fragment(), EazyOTPBridgeHandlerCallback {

    private lateinit var binding: WebViewBinding
    /**
     * All four are set in onViewCreated before anything that reads them can run.
     */
    private lateinit var objectFactory: ObjectFactory
    private lateinit var webViewModel: StatusViewModel
    private lateinit var otpViewModel: OtpViewModel

    // The page's paths of the OTP box, submit and resend buttons, as the detect script found them
    private var selectedTextBoxJs: String? = null
    private var selectedSubmitJs: String? = null
    private var selectedResendJs: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_web, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()
        // A missing factory or URL argument throws; the rebuilt factory starts with an empty cache
        // but the same process-wide values.
        objectFactory = arguments.getParcelable("data_factory")!!
        // Both come from the activity's store, so they outlive this view and are shared with
        // everything else that uses the activity's provider.
        webViewModel = ViewModelProvider(requireActivity())[StatusViewModel::class.java]
        otpViewModel = ViewModelProvider(requireActivity())[OtpViewModel::class.java]
        binding.lifecycleOwner = viewLifecycleOwner

        // If the bridge handler is already cached, passing a bundle initialises it again, so it
        // calls back to this fragment and not to an earlier one.
        val bundle = ObjectFactory.InitializationBundle()
        bundle.put(EazyOTPBridgeHandlerCallback.TAG, this)
        val eazyOtpBridge = objectFactory.get(EazyOTPBridgeHandler::class.java, bundle)
        // A plain WebViewClient keeps navigation inside this web view instead of handing links to
        // a browser.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.addJavascriptInterface(eazyOtpBridge, EazyOTPBridgeHandler.TAG)
        // Both interfaces are added before loadUrl, so they exist when the page first runs.
        binding.webView.addJavascriptInterface(SdkBridge(), SDK_BRIDGE)

        webViewModel.statusLiveData.observe(viewLifecycleOwner) { onStatus(it) }
        // The sheet's auto-submit countdown ends with Detected(otp): the OTP goes into the page.
        otpViewModel.dialogEvent.observe(viewLifecycleOwner) {
            if (it is OtpState.Detected) {
                // If no detect answer has arrived, the paths are still null and are passed on
                // unchanged.
                runScript(OtpJsBuilder.buildSubmitScript(it.detectedOtp, selectedTextBoxJs, selectedSubmitJs))
            }
        }
        otpViewModel.resendTriggered.observe(viewLifecycleOwner) { triggered ->
            if (triggered == true) {
                // Reset first, because LiveData gives its last value to a new observer, so a
                // recreated view would otherwise resend.
                otpViewModel.resendTriggered.value = false
                // Without a resend button path, the request is dropped.
                selectedResendJs?.let { runScript(OtpJsBuilder.buildResendScript(it)) }
            }
        }
        // Loaded last, so every observer and bridge is in place before the page can call back.
        binding.webView.loadUrl(arguments.getString("URL")!!)
    }

    private fun onStatus(state: OtpEvent?) {
        when (state) {
            is OtpEvent.JsCall -> runScript(state.script)
            is OtpEvent.ShowOtp -> showOtp(state.config)
            else -> {}
        }
    }

    /**
     * Hands the configuration to the sheet the activity placed in its EazyOTP container and asks
     * the page for its OTP box, submit and resend buttons.
     */
    private fun showOtp(config: SerializableConfig) {
        (requireActivity().supportFragmentManager.findFragmentById(R.id.fragment_container_eazy_otp_view) as? EazyOtpFragment)
            ?.setEazyOtpConfiguration(config)
        // The three id lists go into the page as JSON arrays; onJSElementsDetected receives the
        // chosen elements.
        runScript(
            OtpJsBuilder.buildDetectScript(
                JSONArray(config.getStringList("otpTextInputIds")),
                JSONArray(config.getStringList("submitButtonIds")),
                JSONArray(config.getStringList("resendButtonIds"))
            )
        )
    }

    private fun runScript(script: String) {
        // WebView methods must be called on the main thread, so every caller of this method runs
        // there.
        binding.webView.loadUrl(script)
    }

    // The page found its OTP box and submit button: the sheet starts listening for the SMS.
    override fun onJSElementsDetected(selectedTextBoxJs: String, selectedSubmitJs: String, selectedResendJs: String?) {
        // JavaScript-interface calls arrive off the main thread, and LiveData.value may only be
        // set on it; after detach, activity is null and the call is dropped.
        activity?.runOnUiThread {
            this.selectedTextBoxJs = selectedTextBoxJs
            this.selectedSubmitJs = selectedSubmitJs
            this.selectedResendJs = selectedResendJs
            otpViewModel.autoSubmit = true
            otpViewModel.screenState.value = SheetState.STATE_EXPANDED
            otpViewModel.updateState(updatedState = OtpFlowState.INIT, shouldUpdateWebView = true)
            otpViewModel.dialogEvent.value = OtpState.Listening
            // smsDetectionTime is read from the configuration's metaData, with 50000 when it is
            // missing, and is passed to the timer as a long.
            val detectionTime = JsonHelper.getOrNull<Int>(
                otpViewModel.eazyOTPConfiguration.get("metaData") as JSONObject?, "smsDetectionTime"
            ) ?: 50000
            SmsDetectionTimer(otpViewModel, detectionTime.toLong()).start()
        }
    }

    override fun onOtpSubmitted(error: String?) {
        SdkLogger.error(TAG, "OTP submit failed: $error")
    }

    // Only a failed resend reaches here: the sheet shows the resend-failed texts, then hides.
    override fun onOtpResend(error: String?) {
        SdkLogger.error(TAG, "OTP resend failed: $error")
        // Started on the main thread like the other sheet changes.
        activity?.runOnUiThread { ResendFailedTimer(otpViewModel).start() }
    }

    /**
     * The page's bridge to the activity's SdkBridgeCallback methods; the calls run on the main
     * thread.
     */
    inner class SdkBridge {
        private fun onActivity(call: (SdkBridgeCallback) -> Unit) {
            // After detach, activity is null and the page's call is dropped silently.
            val activity = activity ?: return
            // The cast throws on the main thread if the host activity does not implement
            // SdkBridgeCallback.
            activity.runOnUiThread { call(activity as SdkBridgeCallback) }
        }

        /**
         * Every bridge method hands its arguments unchanged to the activity.
         */
        @JavascriptInterface
        fun openAppIntent(context: String?, intentUrl: String?, packageName: String?, callback: String?) =
            onActivity { it.openAppIntent(context, intentUrl, packageName, callback) }

        /**
         * When fromJsonString gives null, the activity's logError is called instead of opening the
         * sheet.
         */
        @JavascriptInterface
        fun showEazyOtp(configuration: String?) = onActivity { screen ->
            JsonHelper.fromJsonString(configuration, objectFactory, SerializableConfig::class.java)
                ?.let { screen.showEazyOtp(it) }
                ?: screen.logError(TAG, "showEazyOtp", "configuration is not JSON: $configuration")
        }

        @JavascriptInterface
        fun sendResult(response: String?) = onActivity { it.sendResult(response) }

        @JavascriptInterface
        fun logEvent(category: String?, action: String?, label: String?) =
            onActivity { it.logEvent(category, action, label) }

        @JavascriptInterface
        fun invokeJsCallback(callback: String?, arg1: String?, arg2: String?, context: String?, response: String?) =
            onActivity { it.invokeJsCallback(callback, arg1, arg2, context, response) }

        @JavascriptInterface
        fun logError(tag: String?, errorMessage: String?, details: String?) =
            onActivity { it.logError(tag, errorMessage, details) }
    }

    companion object {
        const val TAG = "WebFragment"
        const val SDK_BRIDGE = "SDKBridge"
    }
}
