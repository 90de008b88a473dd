/*
 * Shows the view model's displayedOtp text in textViewOtp. Setting a view model or a LiveData
 * change records a bit in mDirtyFlags and requests a rebind. executeBindings then takes and clears
 * those bits under the lock, re-observes the current LiveData in slot 0 and writes its value to
 * the view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.valdano.intent.sdk.R;

import app.timer.OtpViewModel;

public final class EazyOtpDetectedBindingImpl extends EazyOtpDetectedBinding {

    /**
     * Maps view ids that have no binding expression to their indices in the bindings array, so
     * mapBindings still locates them; indices 0 and 1 hold the root LinearLayout and textViewOtp.
     */
    public static final SparseIntArray sViews;
    /**
     * Bits: 0x1 displayedOtp changed, 0x2 view model replaced, 0x4 full invalidation; starts with
     * every bit set.
     */
    public long mDirtyFlags = -1L;

    static {
        sViews = new SparseIntArray();
        sViews.put(R.id.received_otp_title, 2);
        sViews.put(R.id.submitting_status,  3);
    }

    public EazyOtpDetectedBindingImpl(View root) {
        this(root, mapBindings(null, root, 4, null, sViews));
    }

    public EazyOtpDetectedBindingImpl(View root, Object[] bindings) {
        super(null, root,
                (TextView) bindings[1]);
        // Clearing the tags removes the markers used to find these views while mapping.
        this.textViewOtp.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
            return false;
        }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = true;
        // 3 is the only variable id handled, the same id notified in setViewModel; any other id
        // returns false.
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
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        // Only slot 0, the displayedOtp LiveData, is observed, and its changes arrive with fieldId
        // 0.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        final long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        String text = null;

        final OtpViewModel vm = viewModel;

        // Mask 0x7 covers all three bits, so any dirty reason re-reads the text.
        if ((dirtyFlags & 0x7L) != 0) {

            // viewModel.displayedOtp → textViewOtp
            final MutableLiveData<String> otpLiveData = (vm != null) ? vm.displayedOtp : null;
            // Moves the slot 0 observer to the current LiveData; with a null view model the slot
            // is cleared and text stays null, which blanks the view.
            updateLiveDataRegistration(0, otpLiveData);
            if (otpLiveData != null) {
                text = otpLiveData.getValue();
            }
        }

        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.textViewOtp, text);
        }
    }
}
