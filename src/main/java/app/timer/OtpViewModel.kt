/*
 * Holds the state of an OTP sheet: the current OtpFlowState, the two timers, and the phone number
 * and OTP strings. It also exposes LiveData fields that the UI observes for progress, retry,
 * errors, sheet visibility and dialog results. dismiss and updateState set LiveData values
 * directly, so both must run on the main thread.
 */
package app.timer

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.SerializableConfig
import auth.otp.OtpFlowState
import auth.otp.OtpState
import auth.otp.SheetState

class OtpViewModel : ViewModel() {
    var autoSubmit: Boolean = false
    var countDownTimer: CountDownTimer? = null
    lateinit var eazyOTPConfiguration: SerializableConfig
    @JvmField
    val errorMessage: MutableLiveData<String> = MutableLiveData()
    @JvmField
    var isActive: Boolean = false
    @JvmField
    var otp: String? = null
    var phoneNumber: String? = null
    @JvmField
    val progressVisible: MutableLiveData<Boolean> = MutableLiveData()
    @JvmField
    val detectionProgress: MutableLiveData<Int> = MutableLiveData()
    @JvmField
    val retryVisible: MutableLiveData<Boolean> = MutableLiveData()
    var smsResendTimer: SmsResendTimer? = null
    /**
     * Always holds the latest state, while stateEvents mirrors it only when updateState is asked
     * to notify.
     */
    var state: OtpFlowState = OtpFlowState.IDLE
    @JvmField
    val stateEvents: MutableLiveData<OtpFlowState> = MutableLiveData()
    @JvmField
    val displayedOtp: MutableLiveData<String> = MutableLiveData()
    @JvmField
    val resendTriggered: MutableLiveData<Boolean> = MutableLiveData()
    @JvmField
    val dialogEvent: MutableLiveData<OtpState> = MutableLiveData()
    @JvmField
    val screenState: MutableLiveData<SheetState> = MutableLiveData()

    fun dismiss() {
        // The guard makes repeated calls no-ops once the flow is dismissed, so the timers are
        // cancelled and the sheet is hidden only once.
        if (this.state !== OtpFlowState.DISMISSED) {
            this.smsResendTimer?.cancel()
            this.countDownTimer?.cancel()
            // Passing false records DISMISSED without posting it to stateEvents or changing the
            // retry and progress flags.
            updateState(OtpFlowState.DISMISSED, false)
            screenState.value = SheetState.STATE_HIDDEN
            dialogEvent.value = OtpState.Valid(true)
        }
    }

    /**
     * State is always recorded, but LiveData is touched only when shouldUpdateWebView is set; setting value requires
     * the main thread.
     */
    fun updateState(updatedState: OtpFlowState, shouldUpdateWebView: Boolean) {
        state = updatedState
        if (shouldUpdateWebView) {
            stateEvents.value = updatedState
            // Offer a retry when automatic OTP detection did not succeed for a known number
            if (phoneNumber?.isNotEmpty() == true && (updatedState === OtpFlowState.OTP_DETECT_TIMEOUT || updatedState === OtpFlowState.OTP_DETECT_FAILED)) {
                // Showing retry also hides the progress indicator; when the phone number is null
                // or empty, neither flag changes.
                retryVisible.value = true
                progressVisible.value = false
            }
        }
    }
}
