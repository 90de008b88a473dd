/*
 * An Android activity that runs a B2B payment flow. On create it chooses one of two view models
 * from a flow name in the intent extras, then either hands a passed-in or saved PAY response to it
 * or starts an API call. It observes the view model's resultLiveData. A Result finishes the
 * activity with the transaction result. A Response either finishes with an error code, completes a
 * collect, launches a UPI app through an activity-result launcher, or shows a WebFragment. The UPI
 * app's return and sendResult both post Results to the same live data, so those paths end in
 * finishWithResult too. isDeeplinkLaunched and pgResponse survive recreation through the
 * saved-state bundle.
 */
package com.valdano.intent.sdk.ui.b2bPg

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import animation.B2bApiResponse
import animation.ViewState
import app.flow.FlowVersionParser
import app.logging.SdkLogger
import payment.web.WebPaymentActivity
import upi.intent.EventManager
import upi.intent.PhonePeSdkUtils
import webflow.WebFragment
import util.WebViewUrlChecker
import viewmodel.B2bPgBaseViewModel
import viewmodel.B2bPgPaymentViewModel
import viewmodel.B2bPgViewModel
import app.json.JsonHelper
import model.PgModeResolver
import model.UpiResult

class B2bPgActivity : WebPaymentActivity() {

    /**
     * Set true once the UPI app has been launched and restored from saved state. A replayed
     * OpenApp response after recreation therefore returns early instead of launching the app a
     * second time.
     */
    @JvmField
    var isDeeplinkLaunched: Boolean = false

    /**
     * Assigned only in onCreate, after the flow-name check passes. The launcher callback,
     * sendResult, the observers and onSaveInstanceState all read it, so they rely on onCreate
     * having got past that check.
     */
    lateinit var viewModel: B2bPgBaseViewModel

    /**
     * Registered as a field initializer so registration happens before the activity is started, as
     * the Activity Result API requires. Whatever the UPI app returns is turned into a
     * ViewState.Result on resultLiveData.
     */
    @JvmField
    val upiResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val isUserCancel = result.resultCode == RESULT_CANCELED
            // If no UpiResult can be built from the returned intent, the FAILED result JSON from
            // objectFactory is reported instead.
            val upiResult = UpiResult.fromIntent(result.data)
            val failedResponse = viewModel.objectFactory.getResult("FAILED")
            val resultString =
                upiResult?.toString() ?: failedResponse.toJsonString()
            // A failure to send the event is only logged, so the result below is still delivered.
            try {
                val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
                eventManager.sendEvent(
                    eventManager.createEvent("B2B_PG_UPI_APP_RETURNED_RESULT")
                        .apply {
                            put("response", resultString)
                            put("isUserCancelled", isUserCancel)
                            put("targetPackageName", viewModel.targetPackageName)
                        }
                )
            } catch (e: Exception) {
                SdkLogger.error("EventDebug", "error in send event", e)
            }
            val finalResult = ViewState.Result(
                result = resultString,
                isUserCancel,
                null
            )
            // Set synchronously because this callback runs on the main thread. The observer in
            // onCreate then finishes with RESULT_CANCELED when the user cancelled, otherwise with
            // RESULT_OK.
            viewModel.resultLiveData.value = finalResult
        }

    /**
     * Both log hooks are empty overrides, so calls to them have no effect in this activity.
     */
    override fun logError(globalFlow: String, where: String, throwable: String) {
    }


    override fun logEvent(globalFlow: String, where: String, message: String) {
    }


    /**
     * Turns a web view result string into a Result, then reports it as an event.
     */
    override fun sendResult(response: String) {
        // statusCode is null when the response does not parse or has no such key. In that case the
        // raw response is passed through unchanged.
        val statusCode = JsonHelper.fromJsonString(
            response, viewModel.objectFactory,
            JsonHelper::class.java
        )?.get("statusCode") as String?
        val result = if (statusCode != null && Regex(statusCode).matches("USER_CANCEL")) {
            // Example: statusCode "USER_CANCEL" is replaced by objectFactory's USER_CANCEL result
            // with cancelled true. A value such as "SUCCESS" keeps the raw response with cancelled
            // false.
            ViewState.Result(
                viewModel.objectFactory.getResult("USER_CANCEL").toJsonString(),
                cancelled = true,
                null
            )
        } else {
            ViewState.Result(
                response,
                cancelled = false,
                null
            )
        }
        // postValue lets this method be called off the main thread. The observer receives the
        // value later on the main thread, so the event below is sent before the activity finishes.
        viewModel.resultLiveData.postValue(result)
        val event = "B2B_PG_WEB_VIEW_RESULT"
        val attributes = mapOf(
            "webViewResult" to response
        )
        try {
            val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
            eventManager.sendEvent(
                eventManager.createEvent(event)
                    .apply {
                        attributes.forEach {
                            put(it.key, it.value)
                        }
                    }
            )
        } catch (e: Exception) {
            SdkLogger.error("EventDebug", "error in send event", e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flow name is required to pick a view model. Without it the activity finishes with an
        // error before anything touches viewModel.
        intent?.getStringExtra("KEY_B2B_PG_FLOW")?.also { flowName ->
            SdkLogger.debug("PgActivity", "init pg vm of flow $flowName")
            val flowVersion = FlowVersionParser.parseFlowVersion(flowName)
            val intentExtras = intent.extras
            // ViewModelProvider returns the existing instance after a configuration change, so
            // that view model's state carries over to the new activity instance.
            if (!::viewModel.isInitialized) {
                // PgModeResolver yields 1 for B2bPgPaymentViewModel and 0 for B2bPgViewModel. Any
                // other value throws.
                viewModel = when (PgModeResolver.resolve(flowVersion)) {
                    1 -> {
                        ViewModelProvider(
                            this,
                            B2bPgPaymentViewModel.Factory(objectFactory, intentExtras)
                        ).get(B2bPgPaymentViewModel::class.java)
                    }
                    0 -> {
                        ViewModelProvider(
                            this,
                            B2bPgViewModel.Factory(objectFactory, intentExtras)
                        ).get(B2bPgViewModel::class.java)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        } ?: run {
            SdkLogger.warn(
                "PgActivity",
                "KEY_B2B_PG_FLOW key not found in intent extras"
            )
            // The return skips the rest of onCreate, which would otherwise read the uninitialised
            // viewModel.
            finishWithError("ERROR_SDK_INTERNAL_ERROR_NO_PG_VM", null )
            return
        }
        // A saved value wins over the intent extra. If the saved bundle lacks the key, getString
        // falls back to the intent's value.
        var pgResponse = intent.getStringExtra("B2B_PG_Response")
        savedInstanceState?.let {
            isDeeplinkLaunched = it.getBoolean("deeplink_launched", false)
            pgResponse = it.getString("B2B_PG_Response", pgResponse)
        }
        viewModel.webViewVisible.value = true // show wv always
        viewModel.pgResponse = pgResponse
        // A non-blank response is replayed through handlePayResponse and no API call is made.
        // After recreation this replays the saved response, which is why the OpenApp branch checks
        // isDeeplinkLaunched.
        if (pgResponse.isNullOrBlank().not()) {
            SdkLogger.debug("PgBaseVm", "PAY API response detected, not making API call")
            viewModel.handlePayResponse(pgResponse)
        } else {
            SdkLogger.debug("PgBaseVm", "starting PG API call")
            viewModel.startPgApiCall()
        }
        // The observer is added after the call starts. LiveData delivers the latest value to a new
        // observer once the lifecycle is started, so a value set synchronously above is not lost.
        viewModel.resultLiveData.observe(this) {
            // Final result: hand it back to the caller
            if (it is ViewState.Result) {
                // The transaction result always goes under key_txn_result. Any extras from the
                // Result are merged into the same intent.
                val txnResult = it.result
                val cancelled = it.cancelled
                val extras = it.extras
                val resultIntent = Intent().putExtra("key_txn_result", txnResult)
                if (extras != null) {
                    resultIntent.putExtras(extras)
                }
                SdkLogger.debug(
                    "PgActivity",
                    "exiting, was cancelled = $cancelled, key_txn_result = $txnResult"
                )
                if (cancelled == true) {
                    finishWithResult(RESULT_CANCELED, resultIntent)
                } else {
                    finishWithResult(RESULT_OK, resultIntent)
                }
                return@observe
            }
            // Other ViewState kinds are ignored here.
            if (it !is ViewState.Response) {
                return@observe
            }
            when (val response = it.response) {
                is B2bApiResponse.ApiError -> {
                    finishWithError(
                        "ERROR_B2B_API_RETURNED_ERROR",
                        result = response.errorResponse
                    )
                }
                is B2bApiResponse.ParseError -> {
                    finishWithError(
                        "ERROR_SDK_NOT_ABLE_TO_PARSE_B2B_RESPONSE",
                        result = response.rawResponse
                    )
                }

                // A collect finishes through the Result path: it sets Result("OK", false, null),
                // which re-enters this observer and returns RESULT_OK with key_txn_result "OK".
                B2bApiResponse.Collect -> {
                    try {
                        val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
                        eventManager.sendEvent(
                            eventManager.createEvent("B2B_PG_HANDLE_COLLECT")
                        )
                    } catch (e: Exception) {
                        SdkLogger.error("EventDebug", "error in send event", e)
                    }
                    viewModel.resultLiveData.value = ViewState.Result("OK", false, null)
                }
                is B2bApiResponse.OpenApp -> {
                    val intentUri = Uri.parse(response.intentUri)
                    var targetPackageName = response.targetPackageName
                    // There is no return after finishWithError. Execution continues to the intent
                    // below, and the isFinishing check is what keeps the app from being launched.
                    if (targetPackageName.isNullOrBlank()) {
                        viewModel.sendErrorEvent(
                            intentUri?.toString(),
                            targetPackageName,
                            "TARGET_APP_PACKAGE_NAME_NULL"
                        )
                        SdkLogger.debug("PgActivity", "Target app package name is null")
                        finishWithError(
                            "ERROR_TARGET_APP_PACKAGE_NAME_IS_NULL",
                            result = null
                        )
                    } else if (isDeeplinkLaunched) {
                        SdkLogger.debug("PgActivity", "app intent was already launched")
                        return@observe
                    }
                    // setPackage restricts the ACTION_VIEW intent to the target app, so no chooser
                    // or other handler is used.
                    val intent = Intent(Intent.ACTION_VIEW, intentUri)
                        .setPackage(targetPackageName)
                    if (!isFinishing) {
                        // A null from resolveActivity means no activity in the target package
                        // handles the URI, so the flow ends with an error.
                        if (intent.resolveActivity(packageManager) != null) {
                            val intentUriString = intentUri?.toString()
                            // An empty string is sent when objectFactory has no context.
                            val merchantAppId = objectFactory.getContext()?.packageName ?: ""
                            try {
                                val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
                                eventManager.sendEvent(
                                    eventManager.createEvent("B2B_PG_OPEN_APP_FOR_INTENT_SUCCESS")
                                        .apply {
                                            put("intentUri", intentUriString)
                                            put("targetPackageName", targetPackageName)
                                            put("merchantAppId", merchantAppId)
                                        }
                                )
                            } catch (e: Exception) {
                                SdkLogger.error("EventDebug", "error in send event", e)
                            }
                            SdkLogger.debug(
                                "PgActivity",
                                "starting app $targetPackageName"
                            )
                            upiResultLauncher.launch(intent)
                            // Set only after a launch. onSaveInstanceState stores it so a
                            // recreated activity does not launch the app again.
                            isDeeplinkLaunched = true
                        } else {
                            SdkLogger.debug(
                                "PgActivity",
                                "$targetPackageName cannot resolve intent"
                            )
                            viewModel.sendErrorEvent(
                                intentUri?.toString(),
                                targetPackageName,
                                "INTENT_RESOLVE_ACTIVITY_NULL"
                            )
                            finishWithError(
                                "ERROR_APP_NOT_FOUND_WITH_GIVEN_PACKAGE_NAME",
                                result = null
                            )
                        }
                    } else {
                        SdkLogger.debug("PgActivity", "activity is finishing, cannot launch intent")
                    }
                }
                is B2bApiResponse.OpenWebView -> {
                    val url = response.url
                    val merchantAppId = objectFactory.getContext()?.packageName ?: ""
                    try {
                        val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
                        eventManager.sendEvent(
                            eventManager.createEvent("B2B_PG_WEBVIEW_OPENING_STARTED")
                                .apply {
                                    put("url", url)
                                    put("merchantAppId", merchantAppId)
                                }
                        )
                    } catch (e: Exception) {
                        SdkLogger.error("EventDebug", "error in send event", e)
                    }
                    // A blank or unsupported URL ends the flow, with the URL itself returned as
                    // key_error_result.
                    if (url.isBlank() || WebViewUrlChecker.isWebViewSupported(url).not()) {
                        finishWithError(
                            "ERROR_UNSUPPORTED_WEB_VIEW_URL_ERROR",
                            result = url
                        )
                    } else {
                        SdkLogger.debug("PgActivity", "opening in wv")
                        // The fragment is placed in coreViewContainer, so the activity's own
                        // progress bar is hidden behind it.
                        webPaymentWebviewBinding.progressBar.visibility = View.GONE
                        // replace swaps out any fragment already in coreViewContainer. The
                        // fragment gets the URL and objectFactory through its arguments.
                        val transaction = supportFragmentManager
                            .beginTransaction()
                        val containerId = webPaymentWebviewBinding.coreViewContainer.id
                        val fragment = WebFragment()
                        fragment.arguments = Bundle().apply {
                            putString("URL", url)
                            putParcelable("data_factory", objectFactory)
                        }
                        transaction.replace(
                            containerId,
                            fragment
                        ).commit()
                    }
                }
            }
        }
        // webViewVisible was already set to true above, and observe delivers that current value at
        // once, so the progress bar starts visible.
        viewModel.webViewVisible.observe(this) { isVisible ->
            webPaymentWebviewBinding.progressBar.visibility =
                if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Saves the launch flag and the PAY response so onCreate can replay the response without a new
     * API call.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("deeplink_launched", isDeeplinkLaunched)
        // Null or blank responses are not saved, so onCreate falls back to the intent extra.
        viewModel.pgResponse?.takeIf { it.isBlank().not() }?.let {
            outState.putString("B2B_PG_Response", it)
        }
    }

    /**
     * Errors always finish with RESULT_CANCELED. The caller gets the code under key_error_code
     * and, when given, the detail under key_error_result.
     */
    fun finishWithError(errorCode: String, result: String?) {
        val intent = Intent().putExtra("key_error_code", errorCode)
        result?.let {
            intent.putExtra("key_error_result", it)
        }
        finishWithResult(RESULT_CANCELED, intent)
    }

    /**
     * The event carries the code as text, for example RESULT_OK becomes "-1" and RESULT_CANCELED
     * becomes "0". A failed send is only logged.
     */
    fun finishWithResult(resultCode: Int, data: Intent) {
        try {
            val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
            eventManager.sendEvent(
                eventManager.createEvent("B2B_PG_MERCHANT_RESULT_SENT")
                    .apply {
                        put("resultCode", resultCode.toString())
                        put("intentExtras", data.extras?.toString() ?: "")
                    }
            )
        } catch (e: Exception) {
            SdkLogger.error("EventDebug", "error in send event", e)
        }
        // setResult comes before finish so the result is in place when the caller receives it.
        setResult(resultCode, data)
        finish()
    }

}
