/*
 * Does nothing on each tick. When millisInFuture runs out, it passes any stored OTP to dialogEvent
 * as Detected and then dismisses the view model.
 */
package app.timer;

import android.os.CountDownTimer;

import auth.otp.OtpState;

public final class SmsResendTimer extends CountDownTimer {
    public final OtpViewModel viewModel;

    public SmsResendTimer(OtpViewModel otpViewModel, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.viewModel = otpViewModel;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        OtpViewModel otpViewModel = this.viewModel;
        String otp = otpViewModel.otp;
        // A null otp skips the Detected event, but dismiss still runs; an empty but non-null otp
        // is still sent.
        if (otp != null) {
            otpViewModel.dialogEvent.setValue(new OtpState.Detected(otp));
        }
        otpViewModel.dismiss();
    }
}
