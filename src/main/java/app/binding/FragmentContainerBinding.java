/*
 * Binds a layout holding two fragment containers and a progress bar, exposing them as final fields
 * for callers to fill or toggle.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

public abstract class FragmentContainerBinding extends ViewDataBinding {
    public final FragmentContainerView coreViewContainer;
    public final FragmentContainerView eazyOtpContainer;
    public final ProgressBar progressBar;

    public FragmentContainerBinding(Object obj, View view, FragmentContainerView coreView,
                                    FragmentContainerView eazyOtpView, ProgressBar progressBarView) {
        // The 0 means no observable local fields, so no LiveData or observable changes can trigger
        // a rebind.
        super(obj, view, 0);
        this.coreViewContainer = coreView;
        this.eazyOtpContainer = eazyOtpView;
        this.progressBar = progressBarView;
    }
}
