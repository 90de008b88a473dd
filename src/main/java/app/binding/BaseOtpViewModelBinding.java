package app.binding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.timer.OtpViewModel;

public abstract class BaseOtpViewModelBinding extends ViewDataBinding {
    @Bindable
    public OtpViewModel viewModel;

    public BaseOtpViewModelBinding(Object obj, View view) {
        // 1 is the number of observable local fields; AutoReadingOtpBinding uses slot 0 for
        // detectionProgress.
        super(obj, view, 1);
    }

    public abstract void setViewModel(OtpViewModel otpViewModel);
}
