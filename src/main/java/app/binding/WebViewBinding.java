/*
 * Binds a layout around a web view. The binding exposes the web view and a reload action, accepts
 * a status view model without binding it to any view, and keeps only the dirty-flag bookkeeping.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valdano.intent.sdk.R;
import com.valdano.intent.sdk.widgets.PhWebView;

import app.status.StatusViewModel;

public final class WebViewBinding extends EazyOtpWebBinding {
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    public long mDirtyFlags;

    static {
        // The web view sits in slot 1 and the root ConstraintLayout in slot 0, which gives the
        // array size of 2 used below.
        viewIdMap.put(R.id.webView, 1);
    }

    public WebViewBinding(View view) {
        this(view, ViewDataBinding.mapBindings(null, view, 2, null, viewIdMap));
    }

    public WebViewBinding(View view, Object[] bindings) {
        super(null, view, (PhWebView) bindings[1]);
        this.mDirtyFlags = -1L;
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the only dirty bit this binding sets.
            this.mDirtyFlags = 2;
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
        // Only variable id 3 is claimed; any other id returns false so the caller knows it was not
        // handled.
        if (3 != variableId) {
            return false;
        }
        // the view model is accepted but not bound to any view
        StatusViewModel statusViewModel = (StatusViewModel) variable;
        // No dirty bit is set and no rebind is requested, because nothing in the layout depends on
        // the model.
        return true;
    }

    @Override
    public final void reloadWebView() {
        // Reloads the current page of the web view held by the base class.
        webView.reload();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // With nothing bound, executing only clears the flags so hasPendingBindings turns
            // false.
            this.mDirtyFlags = 0;
        }
    }
}
