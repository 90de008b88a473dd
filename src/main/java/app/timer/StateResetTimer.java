/*
 * Fires once after one second: it sets dialogEvent to Failed and sets both the progress and retry
 * visibility values to false.
 */
package app.timer;

import android.os.CountDownTimer;

import auth.otp.OtpState;

public final class StateResetTimer extends CountDownTimer {
    public final OtpViewModel viewModel;

    public StateResetTimer(OtpViewModel otpViewModel) {
        // The interval equals the total duration, so only onFinish does any work.
        super(1000L, 1000L);
        this.viewModel = otpViewModel;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        OtpViewModel otpViewModel = this.viewModel;
        otpViewModel.dialogEvent.setValue(OtpState.Failed.INSTANCE);
        otpViewModel.progressVisible.setValue(Boolean.FALSE);
        otpViewModel.retryVisible.setValue(Boolean.FALSE);
    }
}
