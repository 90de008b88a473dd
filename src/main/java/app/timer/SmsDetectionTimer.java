/*
 * Counts down the SMS detection window one second at a time for an OTP view model, and stops early
 * once an OTP is present. Each tick publishes the seconds left and how much of the detection
 * window has passed. When it finishes and the view model is not active, it signals a timeout
 * through dialogEvent and the flow state, then tracks and logs it.
 */
package app.timer;

import android.os.CountDownTimer;
import android.text.TextUtils;

import org.json.JSONObject;

import app.json.JsonHelper;
import app.logging.SdkLogger;
import tracking.EazyOtpEvents;
import auth.otp.OtpFlowState;
import auth.otp.OtpState;

public final class SmsDetectionTimer extends CountDownTimer {
    public final OtpViewModel viewModel;

    public SmsDetectionTimer(OtpViewModel viewModel, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.viewModel = viewModel;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        long detectionMillis;
        OtpViewModel otpViewModel = viewModel;
        // cancel stops later ticks and onFinish as well, so a detected OTP never reaches the
        // timeout path.
        if (!TextUtils.isEmpty(otpViewModel.otp)) {
            cancel();
            return;
        }
        long secondsLeft = millisUntilFinished / 1000;
        JsonHelper configuration = otpViewModel.getEazyOTPConfiguration();
        Integer smsDetectionTime = (Integer) JsonHelper.getOrNull((JSONObject) configuration.get("metaData"), "smsDetectionTime");
        // smsDetectionTime is read as milliseconds; if it is missing, 50000 ms is used.
        if (smsDetectionTime == null) {
            detectionMillis = 50000;
        } else {
            detectionMillis = smsDetectionTime;
        }
        // Example: the default 50000 ms gives 50 s, and with 30 s left the progress is (50 - 30) *
        // 100 / 50 = 40.
        long detectionSeconds = detectionMillis / 1000;
        // The seconds left are published through errorMessage as text.
        otpViewModel.errorMessage.setValue(String.valueOf(secondsLeft));
        // percentage of the detection window that has already elapsed
        otpViewModel.detectionProgress.setValue((int) (((detectionSeconds - secondsLeft) * 100) / detectionSeconds));
    }

    @Override
    public final void onFinish() {
        OtpViewModel otpViewModel = viewModel;
        if (!otpViewModel.isActive) {
            // dialogEvent is set to Valid(true) before the state update and back to Idle after it.
            otpViewModel.dialogEvent.setValue(new OtpState.Valid(true));
            otpViewModel.updateState(OtpFlowState.OTP_DETECT_TIMEOUT, true);
            otpViewModel.dialogEvent.setValue(OtpState.Idle.INSTANCE);
            EazyOtpEvents.track("OTP_DETECT_TIMEOUT");
            SdkLogger.logError("EazyOTPViewModel", "OTP Detection Timeout");
        }
    }
}
