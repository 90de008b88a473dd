/*
 * The constructor fills ten view slots, hands seven to EazyOtpBaseBinding, keeps the two option
 * views and their listeners, and marks everything dirty. setViewModel and LiveData changes
 * reported to onFieldChange set bits in mDirtyFlags under the binding's lock and ask for a rebind.
 * executeBindings takes and clears those bits and refreshes only the views whose inputs changed,
 * observing errorMessage and progressVisible through local field slots 0 and 1.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.valdano.intent.sdk.R;

import app.timer.OtpViewModel;
import vallatix.OtpOptionClickListener;

/**
 * Binds the sheet's header: the view model's message and progress, and the two options, Enter OTP
 * (mode 1) and Resend OTP (mode 2), which both go to OtpOptionClickListener.
 */
public final class LayoutEazyOtpBaseBinding extends EazyOtpBaseBinding implements OtpOptionClickListener.OtpOptionHost {

    public static final SparseIntArray sViews;
    public final TextView enterOtpOption;
    public final TextView resendOtpOption;
    public final OtpOptionClickListener enterOtpClickListener;
    public final OtpOptionClickListener resendOtpClickListener;
    /**
     * All bits set until the first pass clears them.
     */
    public long mDirtyFlags = -1L;

    static {
        // Slot 0 is the root LinearLayout; every other view is found by its id.
        sViews = new SparseIntArray();
        sViews.put(R.id.title, 1);
        sViews.put(R.id.description, 2);
        sViews.put(R.id.card_sub_header_text, 3);
        sViews.put(R.id.linear_layout, 4);
        sViews.put(R.id.message_text, 5);
        sViews.put(R.id.progress_bar_base, 6);
        sViews.put(R.id.text_rc_otp_footer, 7);
        sViews.put(R.id.enter_otp_option, 8);
        sViews.put(R.id.resend_otp_option, 9);
    }

    public LayoutEazyOtpBaseBinding(View root) {
        // mapBindings collects the root and the nine mapped views into an array of ten, which the
        // next constructor casts by index.
        this(root, mapBindings(null, root, 10, null, sViews));
    }

    public LayoutEazyOtpBaseBinding(View root, Object[] bindings) {
        super(null, root,
                (TextView) bindings[1],
                (TextView) bindings[2],
                (TextView) bindings[3],
                (LinearLayout) bindings[4],
                (TextView) bindings[5],
                (ProgressBar) bindings[6],
                (TextView) bindings[7]);
        this.enterOtpOption = (TextView) bindings[8];
        this.resendOtpOption = (TextView) bindings[9];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        this.enterOtpClickListener = new OtpOptionClickListener(this, 1);
        this.resendOtpClickListener = new OtpOptionClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        // Assigning 0x8 instead of or-ing it drops other pending bits, which loses nothing, since
        // 0x8 alone makes executeBindings redo every view.
        synchronized (this) {
            // Bits: 0x8 is invalidate-all, 0x4 the view model, 0x2 progressVisible and 0x1
            // errorMessage.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 3 is viewModel, the same id the parent uses.
        if (3 == variableId) {
            setViewModel((OtpViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(@Nullable OtpViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        // Tells observers of the binding that property 3 changed; requestRebind then schedules
        // executeBindings.
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is errorMessage and 1 is progressVisible, as registered in executeBindings.
        if (fieldId != 0) {
            // LiveData changes arrive with field id 0, the whole-value id; any other id is
            // reported as unhandled.
            return false;
        }
        // Returning true makes ViewDataBinding request a rebind; false leaves the views as they
        // are.
        switch (localFieldId) {
            case 0:
                synchronized (this) {
                    // errorMessage changed: 0x1 passes the 0xD mask but not 0xE, so only the
                    // message text is refreshed.
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case 1:
                synchronized (this) {
                    // progressVisible changed: 0x2 passes only the 0xE mask, so only the progress
                    // bar is refreshed.
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        final long dirtyFlags;
        // Reading and zeroing under the lock means a change landing during this pass sets fresh
        // bits and gets its own rebind.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        final OtpViewModel vm = viewModel;
        String message = null;
        boolean progressShown = false;

        // 0xD is 0x8, 0x4 and 0x1; with no view model the text becomes null.
        if ((dirtyFlags & 0xDL) != 0) {
            final MutableLiveData<String> messageLiveData = (vm != null) ? vm.errorMessage : null;
            // Moves observer slot 0 to the current LiveData, or drops it when there is none;
            // LiveData is observed only while the binding has a lifecycle owner.
            updateLiveDataRegistration(0, messageLiveData);
            if (messageLiveData != null) {
                message = messageLiveData.getValue();
            }
        }
        // 0xE is 0x8, 0x4 and 0x2. Example: setting a view model alone gives 0x4, which passes
        // both masks, so both LiveData are re-registered.
        if ((dirtyFlags & 0xEL) != 0) {
            final MutableLiveData<Boolean> progressLiveData = (vm != null) ? vm.progressVisible : null;
            updateLiveDataRegistration(1, progressLiveData);
            // An unset value hides the progress bar.
            progressShown = safeUnbox(progressLiveData != null ? progressLiveData.getValue() : null);
        }

        if ((dirtyFlags & 0xDL) != 0) {
            TextViewBindingAdapter.setText(messageText, message);
        }
        if ((dirtyFlags & 0xEL) != 0) {
            progressBar.setVisibility(progressShown ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            enterOtpOption.setOnClickListener(enterOtpClickListener);
            resendOtpOption.setOnClickListener(resendOtpClickListener);
        }
    }
}
