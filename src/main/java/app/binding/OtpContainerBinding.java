/*
 * Binds the container layout without any variables. It only locates the root, the two fragment
 * containers and the progress bar and keeps the usual dirty-flag bookkeeping, so each rebind does
 * nothing beyond clearing its flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.valdano.intent.sdk.R;

public final class OtpContainerBinding extends FragmentContainerBinding {
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    public long mDirtyFlags;

    static {
        // Slots 1 to 3 match the indexes read from bindings in the constructor; slot 0 is the root
        // ConstraintLayout.
        viewIdMap.put(R.id.fragment_container_core_view, 1);
        viewIdMap.put(R.id.fragment_container_eazy_otp_view, 2);
        viewIdMap.put(R.id.progressBar, 3);
    }

    public OtpContainerBinding(View view) {
        // 4 is the size of the bindings array, one entry per slot 0 to 3.
        this(view, ViewDataBinding.mapBindings(null, view, 4, null, viewIdMap));
    }

    public OtpContainerBinding(View view, Object[] bindings) {
        super(null, view, (FragmentContainerView) bindings[1], (FragmentContainerView) bindings[2], (ProgressBar) bindings[3]);
        this.mDirtyFlags = -1L;
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // The single bit 1 is the only dirty state this binding uses.
            this.mDirtyFlags = 1L;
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

    public final boolean setVariable(int variableId, Object variable) {
        return true;
    }

    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public final void executeBindings() {
        synchronized (this) {
            // There are no variables or observed fields, so executing just marks the binding
            // clean.
            this.mDirtyFlags = 0;
        }
    }
}
