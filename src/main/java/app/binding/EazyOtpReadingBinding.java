package app.binding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.timer.OtpViewModel;

/**
 * Holds the bindings of the included header, timer, fail-scenario and reading layouts, plus a
 * divider view, for one screen driven by an OtpViewModel. Concrete subclasses fill the fields
 * through this constructor and implement setViewModel.
 */
public abstract class EazyOtpReadingBinding extends ViewDataBinding {
    public final EazyOtpBaseBinding resendHeader;
    public final EazyOtpDetectedBinding timerLayout;
    public final EazyOtpFailScenarioBinding failScenario;
    public final BaseOtpViewModelBinding otpReadingBinding;
    public final View divider;
    @Bindable
    public OtpViewModel viewModel;

    public EazyOtpReadingBinding(Object obj, View view,
                                 EazyOtpBaseBinding eazyOtpBaseBinding,
                                 EazyOtpDetectedBinding eazyOtpDetectedBinding,
                                 EazyOtpFailScenarioBinding eazyOtpFailScenarioBinding,
                                 BaseOtpViewModelBinding baseOtpViewModelBinding,
                                 View dividerView) {
        // The 6 tells the data binding base class how many observable local fields the subclass
        // may register.
        super(obj, view, 6);
        this.resendHeader = eazyOtpBaseBinding;
        this.timerLayout = eazyOtpDetectedBinding;
        this.failScenario = eazyOtpFailScenarioBinding;
        this.otpReadingBinding = baseOtpViewModelBinding;
        this.divider = dividerView;
    }

    /**
     * Subclasses store the model in viewModel, mark it dirty and request a rebind.
     */
    public abstract void setViewModel(OtpViewModel otpViewModel);
}
