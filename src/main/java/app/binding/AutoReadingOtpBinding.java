/*
 * Binds the view model's detectionProgress LiveData to a progress bar. Setters and LiveData
 * callbacks only set dirty bits and request a rebind; executeBindings later takes and clears those
 * bits under the lock and pushes the value to the bar. The bits are 1 for a detectionProgress
 * change, 2 for a new view model and 4 for a full invalidate.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.valdano.intent.sdk.R;

import app.timer.OtpViewModel;

public final class AutoReadingOtpBinding extends BaseOtpViewModelBinding {
    /**
     * Maps the two text views to binding slots 2 and 3. Slot 0 is the root layout and slot 1 is
     * the progress bar, which are found without this map.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    public final ProgressBar progressBar;
    public long mDirtyFlags;

    static {
        viewIdMap.put(R.id.auto_reading_otp_title, 2);
        viewIdMap.put(R.id.auto_reading_otp_subtitle, 3);
    }

    public AutoReadingOtpBinding(View view) {
        this(view, ViewDataBinding.mapBindings(null, view, 4, null, viewIdMap));
    }

    public AutoReadingOtpBinding(View view, Object[] bindings) {
        super(null, view);
        // -1 sets every bit so the binding counts as pending. invalidateAll then narrows this to
        // the single full-refresh bit.
        this.mDirtyFlags = -1L;
        ((LinearLayout) bindings[0]).setTag(null);
        progressBar = (ProgressBar) bindings[1];
        progressBar.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (3 == variableId) {
            // A value that is not an OtpViewModel throws ClassCastException here; null is accepted
            // and later clears the progress.
            setViewModel((OtpViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final void setViewModel(OtpViewModel otpViewModel) {
        super.viewModel = otpViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the detectionProgress LiveData registered in executeBindings; a change
        // there sets bit 1.
        if (localFieldId != 0) {
            return false;
        }
        boolean changed;
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
                changed = true;
            }
        } else {
            changed = false;
        }
        return changed;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        MutableLiveData<Integer> mutableLiveData;
        int progress = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        OtpViewModel otpViewModel = super.viewModel;
        // Mask 7 covers all three dirty bits, so any pending change re-reads the LiveData and sets
        // the bar.
        boolean hasChanges = (dirtyFlags & 7) != 0;
        if (hasChanges) {
            if (otpViewModel != null) {
                mutableLiveData = otpViewModel.detectionProgress;
            } else {
                mutableLiveData = null;
            }
            // Re-registering slot 0 on each pass moves the observer to the current view model's
            // LiveData, or drops it when the view model is null.
            updateLiveDataRegistration(0, mutableLiveData);
            // safeUnbox turns a missing view model or a null value into 0; for example, a value of
            // 40 sets the bar to 40.
            progress = ViewDataBinding.safeUnbox(mutableLiveData != null ? mutableLiveData.getValue() : null);
        }
        if (hasChanges) {
            this.progressBar.setProgress(progress);
        }
    }
}
