/*
 * Runs a five-second countdown that ticks each second for an OTP view model. Near the two-second
 * mark it reports OTP_RESEND_FAILED, and when the countdown ends it hides the sheet.
 */
package app.timer;

import android.os.CountDownTimer;

import auth.otp.OtpFlowState;
import auth.otp.SheetState;

public final class ResendFailedTimer extends CountDownTimer {
    public final OtpViewModel viewModel;

    public ResendFailedTimer(OtpViewModel otpViewModel) {
        super(5000L, 1000L);
        this.viewModel = otpViewModel;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division makes this true for any tick with 2000 to 2999 ms left.
        if (millisUntilFinished / 1000 == 2) {
            this.viewModel.updateState(OtpFlowState.OTP_RESEND_FAILED, true);
        }
    }

    @Override
    public final void onFinish() {
        this.viewModel.screenState.setValue(SheetState.STATE_HIDDEN);
    }
}
