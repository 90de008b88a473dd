/*
 * Abstract base: a concrete subclass passes in the root and the OTP TextView found in the inflated
 * layout and implements setViewModel; @Bindable makes viewModel a property that observers of the
 * binding can watch.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.timer.OtpViewModel;

/**
 * Detected-OTP layout binding: shows the OTP that was read.
 */
public abstract class EazyOtpDetectedBinding extends ViewDataBinding {

    @NonNull
    public final TextView textViewOtp;

    @Nullable
    @Bindable
    public OtpViewModel viewModel;

    public EazyOtpDetectedBinding(Object localFieldId, View root, @NonNull TextView textViewOtp) {
        // One local field slot: the view model's OTP text.
        super(localFieldId, root, 1);
        this.textViewOtp = textViewOtp;
    }

    public abstract void setViewModel(@Nullable OtpViewModel viewModel);
}
