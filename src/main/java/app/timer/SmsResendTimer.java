package app.timer;

import android.os.CountDownTimer;

import auth.otp.OtpState;

/**
 * Does nothing per tick. When the interval ends it delivers any captured OTP and dismisses.
 */
public final class SmsResendTimer extends CountDownTimer {
    public final OtpViewModel viewModel;

    public SmsResendTimer(OtpViewModel otpViewModel, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.viewModel = otpViewModel;
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        String str;
        OtpViewModel otpViewModel = this.viewModel;
        // Detected is posted only when an OTP was captured, but dismiss runs either way.
        if ((str = otpViewModel.otp) != null) {
            otpViewModel.dialogEvent.setValue(new OtpState.Detected(str));
        }
        otpViewModel.dismiss();
    }
}
