/*
 * Drives capture of an OTP from an SMS through the SMS user-consent flow, with state kept in the
 * activity-scoped OtpViewModel. When the view model's dialog event becomes Listening, an
 * OtpCaptureHelper is created or re-registered. It calls back into registerSmsReceiver,
 * onSmsIntent, onOtpText and onTimeout. The SMS returned from the consent screen is matched
 * against configured regexes: a match shows the OTP and starts an auto-submit countdown, and a
 * miss marks detection as failed. Back presses are chained through a BackPressDispatcher that is
 * registered with the nearest ListenerRegistry. setEazyOtpConfiguration needs onViewCreated to
 * have run, because it uses the view model and viewLifecycleOwner.
 */
package pelravik

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.valdano.intent.sdk.R
import app.listener.BackPressDispatcher
import app.listener.ReadyCheck
import app.listener.ListenerRegistry
import app.binding.EazyOtpReadingBinding
import app.model.SerializableConfig
import upi.intent.EventManager
import upi.intent.PhonePeSdkUtils
import app.logging.SdkLogger
import app.json.JsonHelper
import otp.OtpCaptureHelper
import auth.otp.OtpState
import auth.otp.OtpFlowState
import auth.otp.SheetState
import app.intent.SmsReceiver
import sdk.SmsSupport
import tracking.EazyOtpEvents
import app.timer.OtpViewModel
import app.timer.SmsResendTimer
import app.state.OtpEvent
import app.status.StatusViewModel
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

class EazyOtpFragment : Fragment(), OtpCaptureHelper.SmsCallback, ReadyCheck, ListenerRegistry {

    // Binding and View Models
    private lateinit var binding: EazyOtpReadingBinding
    private lateinit var eazyOtpViewModel: OtpViewModel
    private lateinit var webViewModel: StatusViewModel

    /**
     * Stays null until the first Listening state, so stopListeningForOTP and the regex matching in
     * onConsentResult do nothing before then.
     */
    private var otpHandler: OtpCaptureHelper? = null

    // Register the launcher
    private val consentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onConsentResult(it) }
    /**
     * Holds the child dispatchers registered through this fragment; onAttach links it to the
     * parent registry and sets this fragment as its fallback.
     */
    private val backPressRegistry = BackPressDispatcher()

    private fun handleOtpEvent(state: OtpEvent) {
        when (state) {
            is OtpEvent.Confirmed -> stopListeningForOTP()
            is OtpEvent.Dismissed -> {
                // The countdown restarts only when isReady paused it. Cancelling before starting
                // means the existing timer is restarted rather than started twice.
                if (eazyOtpViewModel.state == OtpFlowState.AUTO_SUBMIT_PAUSED) {
                    eazyOtpViewModel.countDownTimer?.cancel()
                    eazyOtpViewModel.countDownTimer?.start()
                }
            }

            is OtpEvent.ConsentIntent -> onSmsIntent(state.intent)
            else -> {}
        }
    }

    /**
     * An existing helper is re-registered instead of being replaced, so only one OtpCaptureHelper
     * exists per fragment; null and other states are ignored.
     */
    private fun handleViewState(state: OtpState?) {
        when (state) {
            OtpState.Idle -> stopListeningForOTP()
            OtpState.Listening -> {
                val handler = otpHandler
                if (handler == null) otpHandler = OtpCaptureHelper(this) else handler.register()
            }
            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout using DataBindingUtil
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_eazy_otp, container, false)
        return binding.root
    }

    // Initialise ViewModel for fragment
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both view models are scoped to the activity, so this fragment shares their state with
        // the host and with its other fragments.
        eazyOtpViewModel = ViewModelProvider(requireActivity())[OtpViewModel::class.java]
        webViewModel = ViewModelProvider(requireActivity())[StatusViewModel::class.java]
        // Set up data binding with viewModel
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = eazyOtpViewModel
        // Observing with viewLifecycleOwner stops delivery of events once the view is destroyed.
        this.webViewModel.statusLiveData.observe(viewLifecycleOwner) { handleOtpEvent(it) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        backPressRegistry.fallback = this
        // The registry is looked up in this order: parent fragment, then context, then activity.
        // Attaching fails with ClassCastException if none of them implements ListenerRegistry.
        val registerListener = when {
            parentFragment is ListenerRegistry -> parentFragment as ListenerRegistry
            this.context is ListenerRegistry -> this.context as ListenerRegistry
            activity is ListenerRegistry -> activity as ListenerRegistry
            else -> throw ClassCastException(
                this.context?.javaClass?.name + " must implement ${ListenerRegistry::class.java.canonicalName}"
            )
        }
        backPressRegistry.parentDispatcher = registerListener
        registerListener.registerListener(backPressRegistry)
    }

    override fun onDetach() {
        // Listening stops before super.onDetach, while unregisterSmsReceiver can still resolve the
        // host through requireActivity.
        stopListeningForOTP()
        super.onDetach()
        backPressRegistry.listeners.clear()
        backPressRegistry.parentDispatcher?.unregisterListener(backPressRegistry)
    }

    // Registers the SMS consent receiver and starts listening for the consent SMS
    override fun registerSmsReceiver(receiver: SmsReceiver, intentFilter: IntentFilter) {
        // Registration is skipped for a finishing activity. The receiver only gets broadcasts from
        // senders holding SmsRetriever.SEND_PERMISSION, and passing null to startSmsUserConsent
        // accepts an SMS from any sender.
        if (!requireActivity().isFinishing) {
            requireActivity().registerReceiver(
                receiver,
                intentFilter,
                SmsRetriever.SEND_PERMISSION,
                null,
            )
            SmsRetriever.getClient(requireActivity()).startSmsUserConsent(null)
            EazyOtpEvents.track("EAZY_OTP_DETECTION_STARTED")
        }
    }

    override fun unregisterSmsReceiver(receiver: SmsReceiver) {
        if (SmsSupport.isSupported(requireActivity())) {
            if (!isDetached) {
                try {
                    // Errors such as unregistering a receiver that was never registered are caught
                    // and ignored, so repeated stop calls do no harm.
                    EazyOtpEvents.clear()
                    requireActivity().unregisterReceiver(receiver)
                } catch (e: Exception) {
                }
            }
        }
    }

    // Shows the detected OTP and starts the auto-submit countdown
    override fun onOtpText(receivedOtp: String) {
        // An OTP is accepted only in INIT or OTP_RESEND_FAILED, so a second OTP that arrives after
        // detection is ignored.
        if (eazyOtpViewModel.state == OtpFlowState.INIT || eazyOtpViewModel.state == OtpFlowState.OTP_RESEND_FAILED) {
            eazyOtpViewModel.screenState.value = SheetState.STATE_EXPANDED
            // The digits are spaced for display: "1234" becomes "1 2 3 4", while the raw value is
            // kept in otp below.
            eazyOtpViewModel.displayedOtp.value = receivedOtp.map { "$it " }.joinToString("").trim()
            eazyOtpViewModel.updateState(OtpFlowState.OTP_DETECTED, shouldUpdateWebView = true)
            SdkLogger.debug("EazyOTPViewModel", "OTP Detected")
            eazyOtpViewModel.otp = receivedOtp
            // autoSubmitTime is read from the configuration's metaData; if it is absent, 6000 is
            // used and passed to SmsResendTimer as a Long.
            val totalTime = JsonHelper.getOrNull<Int>(
                eazyOtpViewModel.eazyOTPConfiguration.get("metaData") as JSONObject?, "autoSubmitTime"
            ) ?: 6000
            eazyOtpViewModel.countDownTimer = SmsResendTimer(eazyOtpViewModel, totalTime.toLong())
            eazyOtpViewModel.countDownTimer?.start()
            stopListeningForOTP()
        }
    }

    override fun onTimeout() {
        stopListeningForOTP()
        // Once the flow is IDLE, a timeout only stops listening and leaves the sheet and state
        // unchanged.
        if (eazyOtpViewModel.state != OtpFlowState.IDLE) {
            eazyOtpViewModel.screenState.value = SheetState.STATE_EXPANDED

            eazyOtpViewModel.updateState(OtpFlowState.OTP_DETECT_FAILED, shouldUpdateWebView = true)
        }
    }

    override fun onSmsIntent(consentIntent: Intent) {
        consentLauncher.launch(consentIntent)
        // isActive stays true while the consent screen is showing and is cleared in
        // onConsentResult.
        eazyOtpViewModel.isActive = true
    }

    private fun onConsentResult(result: ActivityResult?) {
        eazyOtpViewModel.isActive = false
        // If auto-submit is off, the message is not read at all; the method only warns and stops
        // listening.
        if (eazyOtpViewModel.autoSubmit) {
            result?.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)?.let { message ->
                otpHandler?.let {
                    val regexes =
                        eazyOtpViewModel.eazyOTPConfiguration.getStringList("otpRegexList").filterIsInstance<String>()
                    var matchedOtp: String? = null
                    // The first regex that yields a capture group wins
                    for (regex in regexes) {
                        val matcher =
                            Pattern.compile(regex).matcher(message)
                        // A regex needs at least one capture group; for example "(\d{6})" on "code
                        // 123456" yields "123456", while a regex with no group never sets
                        // matchedOtp.
                        if (matcher.find() && matcher.groupCount() >= 1) matchedOtp = matcher.group(1)
                        if (matchedOtp != null) {
                            SdkLogger.debug("OtpCaptureHelper", regex)
                            break
                        }
                    }
                    // An empty capture counts as a miss and is reported as a timeout.
                    if (matchedOtp.isNullOrEmpty()) {
                        it.smsListenersCallback.onTimeout()
                        EazyOtpEvents.track("REGEX_MATCH_FAILED")
                    } else it.smsListenersCallback.onOtpText(matchedOtp!!)
                }
                val eventName = "EAZY_OTP_DETECTED"
                // The detection event carries the collected EazyOtpEvents attributes plus the full
                // SMS text under "message".
                val eventData = EazyOtpEvents.eventAttributes + ("message" to message)
                try {
                    val eventManager = PhonePeSdkUtils.requireServiceLocator().get(EventManager::class.java)
                    val event = eventManager.createEvent(eventName)
                    for ((key, value) in eventData) {
                        event.put(key, value)
                    }
                    eventManager.sendEvent(event)
                } catch (e: Exception) {
                    SdkLogger.logger.onError("EventDebug", "error in send event", e)
                }
                // Returning here skips the failure update and the closing stopListeningForOTP
                // below; those run only when no message came back.
                return
            } ?: EazyOtpEvents.track("OTP_EXTRACTION_FAILED")
            if (eazyOtpViewModel.state != OtpFlowState.IDLE) {
                eazyOtpViewModel.screenState.value = SheetState.STATE_EXPANDED
                eazyOtpViewModel.updateState(
                    updatedState = OtpFlowState.OTP_DETECT_FAILED,
                    shouldUpdateWebView = true,
                )
            }
        } else SdkLogger.warn("OTPParentFragment", "Bank Page not loaded with EazyOTP")
        stopListeningForOTP()
    }

    override fun isReady(): Boolean {
        // A running countdown is paused, with AUTO_SUBMIT_PAUSED recorded without updating the web
        // view; the method returns true whether or not a timer existed.
        eazyOtpViewModel.countDownTimer?.let {
            eazyOtpViewModel.updateState(updatedState = OtpFlowState.AUTO_SUBMIT_PAUSED, false)
            it.cancel()
        }
        return true
    }

    override fun registerListener(backPressListener: BackPressDispatcher) {
        // Child dispatchers are added here and cleared in onDetach.
        backPressRegistry.listeners.add(backPressListener)
    }

    override fun unregisterListener(backPressListener: BackPressDispatcher) {
        backPressRegistry.listeners.remove(backPressListener)
    }

    fun setEazyOtpConfiguration(configuration: SerializableConfig) {
        eazyOtpViewModel.eazyOTPConfiguration = configuration
        // Each call adds another observer, so calling this repeatedly delivers every dialog event
        // more than once.
        eazyOtpViewModel.dialogEvent.observe(viewLifecycleOwner) { handleViewState(it) }
    }

    fun stopListeningForOTP() {
        // A fresh false flag replaces the helper's registered flag instead of setting the old one.
        // The receiver is then unregistered; nothing happens while otpHandler is null.
        otpHandler?.registered = AtomicBoolean(false)
        otpHandler?.let { it.smsListenersCallback.unregisterSmsReceiver(it.receiver) }
    }
}
