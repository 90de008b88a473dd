/*
 * Binds the OTP bottom sheet: a root layout with a divider and four included child bindings, whose
 * visibility follows the view model's OTP flow state and sheet state. A new view model, the
 * stateEvents LiveData (slot 1) or the screenState LiveData (slot 5) each set a bit in mDirtyFlags
 * and request a rebind. executeBindings takes and clears those bits, derives one visibility per
 * child plus the failure title and subtitle, pushes the view model into three children, then runs
 * each child's own bindings. invalidateAll and setLifecycleOwner are forwarded to every child so
 * the tree refreshes and observes together.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.valdano.intent.sdk.R;

import app.timer.OtpViewModel;
import auth.otp.OtpFlowState;
import auth.otp.SheetState;

public final class EazyOtpLayoutBindingImpl extends EazyOtpReadingBinding {

    // ─── Static — built once ─────────────────────────────────────────────────
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    static {
        // Seven binding slots: 0 rootLayout, 1 divider, 2 the inner ConstraintLayout that holds
        // the includes, 3 to 6 the included layouts in the order listed.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(
                2,
                new String[]{
                        "layout_eazy_otp_init",
                        "layout_eazy_otp_detected",
                        "layout_eazy_otp_fail_scenario",
                        "layout_eazy_otp_base",
                },
                new int[]{3, 4, 5, 6},
                new int[]{
                        R.layout.layout_eazy_otp_init,
                        R.layout.layout_eazy_otp_detected,
                        R.layout.layout_eazy_otp_fail_scenario,
                        R.layout.layout_eazy_otp_base
                }
        );
    }

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Input bits: 0x2 OTP state, 0x20 sheet state, 0x40 view model replaced, 0x80 full
     * invalidation; 0x4, 0x8 and 0x10 are recorded by the child-binding handlers and 0x1 for slot
     * 0. Starts with every bit set.
     */
    public long mDirtyFlags = -1L;

    // ─── Constructors ────────────────────────────────────────────────────────

    public EazyOtpLayoutBindingImpl(View root) {
        this(root, mapBindings(null, root, 7, sIncludes, null));
    }

    public EazyOtpLayoutBindingImpl(View root, Object[] bindings) {
        super(
                null,
                root,
                (EazyOtpBaseBinding) bindings[6],     // resendHeader
                (EazyOtpDetectedBinding) bindings[4], // timerLayout
                (EazyOtpFailScenarioBinding) bindings[5], // failScenario
                (BaseOtpViewModelBinding) bindings[3], // otpReadingBinding
                (View) bindings[1]                    // divider
        );
        // Links each included binding to this one, so their rebinds run as part of this binding's
        // executeBindings.
        setContainedBinding(resendHeader);
        setContainedBinding(timerLayout);
        setContainedBinding(failScenario);
        setContainedBinding(otpReadingBinding);

        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clearing the tags removes the markers used to find these views while mapping.
        this.rootLayout.setTag(null);
        ((ConstraintLayout) bindings[2]).setTag(null);
        divider.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    // ─── Rebind machinery ────────────────────────────────────────────────────

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x80 lies inside every mask tested in executeBindings, so the next pass recomputes
            // all state, sheet and view model outputs; children are invalidated too because they
            // keep their own flags.
            mDirtyFlags = 0x80L;
        }
        otpReadingBinding.invalidateAll();
        timerLayout.invalidateAll();
        failScenario.invalidateAll();
        resendHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Own flags are checked under the lock; the children are asked after it, and any child
            // with pending work also counts.
            if (mDirtyFlags != 0) return true;
        }
        return (otpReadingBinding.hasPendingBindings()
                || timerLayout.hasPendingBindings()
                || failScenario.hasPendingBindings()
                || resendHeader.hasPendingBindings());
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = true;
        if (3 == variableId) {
            setViewModel((OtpViewModel) variable);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public final void setViewModel(@Nullable OtpViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x40 sits in the state mask 0xC2, the sheet mask 0xE0 and the child mask 0xC0, so a
            // new view model re-reads both LiveData values and is pushed into three children.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Each child gets the same owner, since LiveData used in binding expressions is only
        // observed while an owner is set.
        super.setLifecycleOwner(lifecycleOwner);
        otpReadingBinding.setLifecycleOwner(lifecycleOwner);
        timerLayout.setLifecycleOwner(lifecycleOwner);
        failScenario.setLifecycleOwner(lifecycleOwner);
        resendHeader.setLifecycleOwner(lifecycleOwner);
    }

    // ─── Observable dispatch ─────────────────────────────────────────────────

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateLiveDataRegistration calls, 1 for stateEvents and 5 for
        // screenState; each handler returns true only for fieldId 0, which lets the base class
        // schedule a rebind.
        switch (localFieldId) {
            case 0:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
                return false;
            case 1:
                return onChangeViewModelOtpState(fieldId);
            case 2:
                return onChangeOtpReadingBinding(fieldId);
            case 3:
                return onChangeTimerLayout(fieldId);
            case 4:
                return onChangeResendHeader(fieldId);
            case 5:
                return onChangeViewModelSheetState(fieldId);
        }
        return false;
    }

    // ─── bindViews() ─────────────────────────────────────────────────────────

    @Override
    public final void executeBindings() {
        final long initialDirtyFlags;
        long dirtyFlags;
        synchronized (this) {
            // initialDirtyFlags keeps the input bits, while dirtyFlags also gains branch bits
            // above 0x80 recording which way each condition went, so later steps know which extra
            // values to evaluate.
            initialDirtyFlags = dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        final OtpViewModel vm = viewModel;

        boolean isDetectTimeout = false;
        int sheetVisibility = 0;
        int retryVisibility = 0;
        OtpFlowState state = null;
        SheetState sheetState = null;
        int detectedVisibility = 0;
        boolean isDetectFailed = false;
        int srcVisibility = 0;
        MutableLiveData<OtpFlowState> stateLiveData = null;
        int headerVisibility = 0;
        String title = null;
        boolean isInitOrDetectFailed = false;
        boolean isFailedFlow = false;
        boolean isInit = false;
        String subtitle = null;
        boolean isResendFailedFlow = false;
        boolean isInitOrFailedOrTimeout = false;
        MutableLiveData<SheetState> sheetLiveData = null;

        // 0x80 = invalidate all, 0x40 = view model, 0x2 = OTP state, 0x20 = sheet state
        if ((initialDirtyFlags & 0xE2L) != 0) {

            // Runs for a state change, a new view model or full invalidation; with a null view
            // model or null LiveData, state stays null and every state test below is false.
            if ((dirtyFlags & 0xC2L) != 0) {
                if (vm != null) {
                    stateLiveData = vm.stateEvents;
                }
                // Re-points slot 1 at the current stateEvents LiveData, dropping the observer on
                // any previous one.
                updateLiveDataRegistration(1, stateLiveData);
                if (stateLiveData != null) {
                    state = stateLiveData.getValue();
                }

                isInit = state == OtpFlowState.INIT;
                isResendFailedFlow = state == OtpFlowState.OTP_RESEND_FAILED;
                final boolean isDetected = state == OtpFlowState.OTP_DETECTED;

                if ((dirtyFlags & 0xC2L) != 0) {
                    if (isInit) {
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x400000L;
                    }
                }

                if ((dirtyFlags & 0xC2L) != 0) {
                    if (isResendFailedFlow) {
                        dirtyFlags |= 0x200000L;
                        dirtyFlags |= 0x2000000L;
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                        dirtyFlags |= 0x1000000L;
                        dirtyFlags |= 0x4000000L;
                    }
                }

                if ((dirtyFlags & 0xC2L) != 0) {
                    if (isDetected) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }

                // Only INIT shows otpReadingBinding and only OTP_DETECTED shows timerLayout;
                // OTP_RESEND_FAILED picks the resend-failed strings, every other state the
                // read-fail strings.
                srcVisibility = isInit ? View.VISIBLE : View.GONE;
                title = isResendFailedFlow ? getRoot().getResources().getString(R.string.resend_failed_title) : getRoot().getResources().getString(R.string.otp_read_fail_title);
                subtitle = isResendFailedFlow ? getRoot().getResources().getString(R.string.resend_failed_subtitle) : getRoot().getResources().getString(R.string.otp_read_fail_subtitle);
                detectedVisibility = isDetected ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0xE0L) != 0) {
                if (vm != null) {
                    sheetLiveData = vm.screenState;
                }
                // Same re-registration for screenState in slot 5; this block also runs on a
                // sheet-only change (0x20), when the state block above is skipped.
                updateLiveDataRegistration(5, sheetLiveData);
                if (sheetLiveData != null) {
                    sheetState = sheetLiveData.getValue();
                }
                final boolean isExpanded = sheetState == SheetState.STATE_EXPANDED;
                if ((dirtyFlags & 0xE0L) != 0) {
                    if (isExpanded) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                // A null sheet state counts as not expanded, so rootLayout and divider stay GONE
                // until the sheet reports STATE_EXPANDED.
                sheetVisibility = isExpanded ? View.VISIBLE : View.GONE;
            }
        }

        // 0x400000 is set when the state is not INIT and 0x1000000 when it is not
        // OTP_RESEND_FAILED; one of them is always set once the state block ran, so this test runs
        // whenever state was read.
        if ((dirtyFlags & 0x1400000L) != 0) {
            isDetectFailed = state == OtpFlowState.OTP_DETECT_FAILED;
        }

        if ((dirtyFlags & 0xC2L) != 0) {
            isInitOrDetectFailed = isInit || isDetectFailed;
            isFailedFlow = isResendFailedFlow || isDetectFailed;
            if ((dirtyFlags & 0xC2L) != 0) {
                if (isInitOrDetectFailed) {
                    dirtyFlags |= 0x80000000L;
                } else {
                    dirtyFlags |= 0x40000000L;
                }
            }
            if ((dirtyFlags & 0xC2L) != 0) {
                if (isFailedFlow) {
                    dirtyFlags |= 0x20000000L;
                } else {
                    dirtyFlags |= 0x10000000L;
                }
            }
        }

        // 0x40000000 and 0x10000000 mark the branches where neither INIT nor detect-failed, or no
        // failed flow, already settled a result, which are the only cases where timeout still
        // changes an outcome.
        if ((dirtyFlags & 0x50000000L) != 0) {
            isDetectTimeout = state == OtpFlowState.OTP_DETECT_TIMEOUT;
        }

        // Example: OTP_DETECT_TIMEOUT leaves isInit, isResendFailedFlow and isDetectFailed false,
        // so isDetectTimeout alone makes failScenario VISIBLE and isInitOrFailedOrTimeout true.
        if ((dirtyFlags & 0xC2L) != 0) {
            final boolean showFailScenario = isFailedFlow || isDetectTimeout;
            isInitOrFailedOrTimeout = isInitOrDetectFailed || isDetectTimeout;
            if ((dirtyFlags & 0xC2L) != 0) {
                if (showFailScenario) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0xC2L) != 0) {
                if (isInitOrFailedOrTimeout) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
            retryVisibility = showFailScenario ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 0xC2L) != 0) {
            // resendHeader is shown for INIT, OTP_RESEND_FAILED, OTP_DETECT_FAILED and
            // OTP_DETECT_TIMEOUT, and hidden for OTP_DETECTED, null or any other state.
            final boolean showHeader = isResendFailedFlow || isInitOrFailedOrTimeout;
            if ((dirtyFlags & 0xC2L) != 0) {
                if (showHeader) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
            headerVisibility = showHeader ? View.VISIBLE : View.GONE;
        }

        // ── View Updates ─────────────────────────────────────────────────────
        if ((dirtyFlags & 0xC2L) != 0) {
            // Applied only when state inputs changed; a sheet-only change leaves child visibility
            // and the failure text as they were.
            resendHeader.getRoot().setVisibility(headerVisibility);
            timerLayout.getRoot().setVisibility(detectedVisibility);
            failScenario.getRoot().setVisibility(retryVisibility);
            failScenario.setSubtitle(subtitle);
            failScenario.setTitle(title);
            otpReadingBinding.getRoot().setVisibility(srcVisibility);
        }

        if ((dirtyFlags & 0xC0L) != 0) {
            // Children get the view model only when it was replaced or everything was invalidated,
            // not on each state change; failScenario receives no view model, only the strings
            // above.
            resendHeader.setViewModel(vm);
            timerLayout.setViewModel(vm);
            otpReadingBinding.setViewModel(vm);
        }

        if ((dirtyFlags & 0xE0L) != 0) {
            rootLayout.setVisibility(sheetVisibility);
            divider.setVisibility(sheetVisibility);
        }

        // Children bind last, after this pass has set their visibility and view model, so they
        // read the values just pushed.
        executeBindingsOn(otpReadingBinding);
        executeBindingsOn(timerLayout);
        executeBindingsOn(failScenario);
        executeBindingsOn(resendHeader);
    }

    /**
     * Handles slot 1 (stateEvents): fieldId 0 marks bit 0x2, which the 0xC2 mask in
     * executeBindings picks up.
     */
    public final boolean onChangeViewModelOtpState(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeOtpReadingBinding(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeTimerLayout(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeResendHeader(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles slot 5 (screenState): bit 0x20 falls in the 0xE0 mask but not 0xC2, so only
     * rootLayout and divider visibility are recomputed.
     */
    public final boolean onChangeViewModelSheetState(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
}
