package app.timer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.SerializableConfig
import auth.otp.OtpFlowState
import auth.otp.OtpState
import auth.otp.SheetState

class OtpViewModel : ViewModel() {
    var autoSubmit: Boolean = false
    var countDownTimer: OtpTimer? = null
    lateinit var eazyOTPConfiguration: SerializableConfig
    @JvmField
    val errorMessage: MutableLiveData<String> = MutableLiveData()
    var isActive: Boolean = false
    var otp: String? = null
    var phoneNumber: String? = null
    val progressVisible: MutableLiveData<Boolean> = MutableLiveData()
    @JvmField
    val remainingSeconds: MutableLiveData<Int> = MutableLiveData()
    val retryVisible: MutableLiveData<Boolean> = MutableLiveData()
    var smsResendTimer: SmsResendTimer? = null
    var state: OtpFlowState = OtpFlowState.IDLE
    val stateEvents: MutableLiveData<OtpFlowState> = MutableLiveData()
    val toastMessage: MutableLiveData<String> = MutableLiveData()
    @JvmField
    val dialogEvent: MutableLiveData<OtpState> = MutableLiveData()
    @JvmField
    val screenState: MutableLiveData<SheetState> = MutableLiveData()

    /**
     * Guarded so a second dismiss neither cancels timers again nor re-emits the hidden and dialog
     * events.
     */
    fun dismiss() {
        if (this.state !== OtpFlowState.DISMISSED) {
            this.smsResendTimer?.cancel()
            this.countDownTimer?.cancel()
            // Passing false only records DISMISSED; stateEvents is not posted, so observers see
            // dismissal through screenState and dialogEvent.
            updateState(OtpFlowState.DISMISSED, false)
            screenState.value = SheetState.STATE_HIDDEN
            dialogEvent.value = OtpState.Valid(true)
        }
    }

    /**
     * State is always recorded, but LiveData is touched only on a reprompt; setting value requires
     * the main thread.
     */
    fun updateState(flowState: OtpFlowState, isReprompt: Boolean) {
        state = flowState
        if (isReprompt) {
            stateEvents.value = flowState
            // Offer a retry when automatic OTP detection did not succeed for a known number
            if (phoneNumber?.isNotEmpty() == true && (flowState === OtpFlowState.OTP_DETECT_TIMEOUT || flowState === OtpFlowState.OTP_DETECT_FAILED)) {
                retryVisible.value = true
                progressVisible.value = false
            }
        }
    }
}
