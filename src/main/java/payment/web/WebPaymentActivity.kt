/*
 * Base activity for a web payment flow that answers bridge calls from a web page and reports back
 * as JavaScript. The calls open a UPI app intent, show the OTP helper and register back-press
 * listeners. Every reply is a JavaScript call string posted as OtpEvent.JsCall on
 * StatusViewModel.statusLiveData, and OTP and back-press outcomes go out on the same LiveData.
 * openAppIntent stores the page's context and callback in webIntentData, and the activity-result
 * launcher reads and clears them when the launched app returns. onCreate must run first because it
 * sets the lateinit objectFactory and webViewModel that the other methods use.
 */
package payment.web

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.analytics.SdkBridgeCallback
import app.binding.FragmentContainerBinding
import app.listener.BackPressDispatcher
import app.listener.ListenerRegistry
import app.model.SerializableConfig
import app.status.StatusViewModel
import upiapps.PackageQueryHelper
import bridge.WebResponseLogger
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.bridges.WebBridgeUtils
import com.valdano.intent.sdk.bridges.models.SDKTOWebResponse
import com.valdano.intent.sdk.bridges.models.WebIntentData
import pelravik.EazyOtpFragment
import app.logging.SdkLogger
import model.UpiResult
import upi.intent.EventManager
import upi.intent.ObjectFactory
import upi.intent.PhonePeSdkUtils
import app.state.OtpEvent

abstract class WebPaymentActivity : AppCompatActivity(), SdkBridgeCallback, ListenerRegistry {
    /**
     * Holds the BackPressDispatcher listeners added and removed through the ListenerRegistry
     * methods below.
     */
    private val backPressHandler = BackPressDispatcher()
    protected lateinit var webPaymentWebviewBinding: FragmentContainerBinding
    protected lateinit var objectFactory: ObjectFactory
    /**
     * Pending app launch; set by openAppIntent and cleared once its result has been reported, so
     * null means no launch is awaiting a result.
     */
    private var webIntentData: WebIntentData? = null
    private lateinit var webViewModel: StatusViewModel

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches STARTED.
     */
    private val intentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->
        webIntentData?.run {
            val intentResult = UpiResult.fromIntent(activityResult.data)
            val failure = objectFactory.getResult("FAILED")
            // If the returned intent cannot be turned into a UpiResult, the JSON of the "FAILED"
            // result from objectFactory is sent instead.
            val result = intentResult?.toString() ?: failure.toJsonString()
            // Only RESULT_CANCELED maps to RESULT_CANCELLED; every other result code, including
            // custom ones, is reported as RESULT_OK with the payload carrying the app's status.
            val response = if (activityResult.resultCode == Activity.RESULT_CANCELED) {
                WebBridgeUtils.createSDKToWebResponse(
                    SDKTOWebResponse.RESULT_CANCELLED,
                    result
                )
            } else
                WebBridgeUtils.createSDKToWebResponse(SDKTOWebResponse.RESULT_OK, result)
            invokeJsCallback(webIntentData?.callback, null, null, webIntentData?.context, response)
            WebResponseLogger.logResponse(
                response, this.context, this.callback
            )
            // Cleared so that a later result with no new openAppIntent falls into the event branch
            // below rather than reusing a stale callback.
            webIntentData = null
        } ?: run {
            val event = "WEB_INTENT_DATA_EMPTY"
            // Event failures are logged and swallowed so that reporting a missing request never
            // crashes the result callback.
            try {
                val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
                val build = eventManager.createEvent(event)
                eventManager.sendEvent(build)
            } catch (e: Exception) {
                SdkLogger.logger.onError("EventDebug", "error in send event", e)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webPaymentWebviewBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activty_web_payment
        )
        webPaymentWebviewBinding.setLifecycleOwner(this)
        // Throws if the starting intent has no "data_factory" parcelable extra, so callers must
        // always supply one.
        objectFactory = intent.getParcelableExtra("data_factory")!!
        webViewModel = ViewModelProvider(this).get(StatusViewModel::class.java)
        ObjectFactory.context = applicationContext
        // register the object factory in its own service registry
        objectFactory.get(ObjectFactory.ServiceRegistry::class.java).put(
            "ObjectFactory",
            objectFactory
        )
        PackageQueryHelper.setup(objectFactory)
    }

    override fun invokeJsCallback(
        callback: String?,
        arg1: String?,
        arg2: String?,
        context: String?,
        response: String?
    ) {
        // JavaScript call passed to the web view
        val script = String.format(
            "javascript:%s('%s'  , '%s' , '%s' , '%s')",
            callback,
            escapeJsString(arg1),
            escapeJsString(arg2),
            escapeJsString(context),
            escapeJsString(response)
        )
        // postValue may be called from any thread, but LiveData delivers only the latest value
        // when several are posted before dispatch.
        if (!isFinishing) {
            webViewModel.statusLiveData.postValue(OtpEvent.JsCall(script))
        }

    }

    private fun escapeJsString(value: String?): String {
        if (value == null) return "null"
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\'', '"', '<', '>', '&', '%', '\u2028', '\u2029' ->
                    sb.append(String.format("\\u%04x", c.code))
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Puts a fresh EazyOtpFragment into the OTP container, then posts the configuration. Both the
     * commit and postValue run asynchronously.
     */
    override fun showEazyOtp(eazyOTPConfiguration: SerializableConfig) {
        supportFragmentManager
            .beginTransaction()
            .replace(webPaymentWebviewBinding.eazyOtpContainer.id, EazyOtpFragment())
            .commit()
        webViewModel.statusLiveData
            .postValue(OtpEvent.ShowOtp(eazyOTPConfiguration))
    }

    override fun registerListener(listener: BackPressDispatcher) {
        backPressHandler.listeners.add(listener)
    }

    override fun unregisterListener(listener: BackPressDispatcher) {
        backPressHandler.listeners.remove(listener)
    }

    override fun openAppIntent(
        context: String?,
        intentUrl: String?,
        packageName: String?,
        callback: String?
    ) {
        try {
            // Stored before parsing or launching, so the result callback can find the page's
            // context and callback.
            webIntentData = WebIntentData(context, callback)
            val url = Uri.parse(intentUrl)
            SdkLogger.info(
                "WebPaymentActivity",
                String.format("request activity start for result for uri = {%s}.", url)
            )
            val intent = Intent(Intent.ACTION_VIEW, url).apply {
                // With a package name, only that app may handle the URI; with null, the system
                // picks any matching handler.
                packageName?.run {
                    setPackage(this)
                }
            }
            // When the activity is finishing, nothing is launched and the page receives no
            // callback.
            if (!this.isFinishing) {
                SdkLogger.info(
                    "WebPaymentActivity",
                    String.format("starting activity for intent = {%s}.", intent)
                )

                // resolveActivity returns null when no installed activity can handle the intent,
                // which leads to the APP_INTENT_LAUNCH_FAILED branch.
                intent.resolveActivity(packageManager)?.run {
                    val response =
                        WebBridgeUtils.createSDKToWebResponse(
                            SDKTOWebResponse.APP_INTENT_LAUNCH_SUCCESS,
                            null
                        )
                    WebResponseLogger.logResult("SUCCESS", response)
                    // The page is told the launch succeeded before the app starts; the actual
                    // payment result follows later through intentLauncher.
                    invokeJsCallback(callback, null, null, context, response)
                    intentLauncher.launch(intent)
                } ?: run {
                    val title = "INTENT_RESOLVE_ACTIVITY_NULL"
                    WebResponseLogger.logResult("FAILED", title)
                    val response = WebBridgeUtils.createSDKToWebResponse(
                        SDKTOWebResponse.APP_INTENT_LAUNCH_FAILED,
                        title
                    )
                    // On failure the response travels in the second argument slot, not the last
                    // one used for success and results.
                    invokeJsCallback(callback, response, null, context, null)
                }
            }
        } catch (t: Exception) {
            // Catches any failure in building or launching the intent, such as Uri.parse on a null
            // intentUrl, and reports it to the page as GENERIC_EXCEPTION.
            WebResponseLogger.logResult("FAILED", t.localizedMessage)
            val response = WebBridgeUtils.createSDKToWebResponse(
                SDKTOWebResponse.GENERIC_EXCEPTION,
                t.localizedMessage
            )
            invokeJsCallback(
                callback,
                response,
                null,
                context,
                null
            )
        }
    }

    override fun onBackPressed() {
        backPressHandler.isReady()
        val alertDialog = AlertDialog.Builder(this)
        // Cancelling the dialog, for example by pressing back again, posts Dismissed, the same as
        // choosing No.
        alertDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface?) {
                webViewModel.statusLiveData
                    .postValue(OtpEvent.Dismissed)
            }
        })
        alertDialog.setCancelable(true).setMessage(getString(R.string.payment_cancel_confirmation))
            .setPositiveButton(
                getString(R.string.yes)
            ) { dialog, _ ->
                SdkLogger.info(
                    "WebPaymentActivity",
                    "BACK_PRESSED: YES"
                )
                // Only Yes leaves the screen: it posts Confirmed, sends the event and finishes.
                // super.onBackPressed is never called, so back alone cannot close the activity.
                webViewModel.statusLiveData
                    .postValue(OtpEvent.Confirmed)
                val event = "WEB_ACTIVITY_BACK_PRESSED"
                try {
                    val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
                    val build = eventManager.createEvent(event)
                    eventManager.sendEvent(build)
                } catch (e: Exception) {
                    SdkLogger.logger.onError("EventDebug", "error in send event", e)
                }
                finish()
            }.setNegativeButton(
                getString(R.string.payment_confirmation_no)
            ) { dialog: DialogInterface, which: Int ->
                SdkLogger.info(
                    "WebPaymentActivity",
                    "BACK_PRESSED: NO"
                )
                webViewModel.statusLiveData
                    .postValue(OtpEvent.Dismissed)
                // No posts Dismissed and closes the dialog, keeping the payment screen open.
                dialog.dismiss()
            }.show()
    }
}
