/*
 * Shows a title and a subtitle from two String variables and falls back to string resources when a
 * value is null. Each setter sets its own dirty bit and requests a rebind, and executeBindings
 * takes the bits and writes only the views whose bit, or the full-refresh bit, is set. The bits
 * are 1 for the subtitle, 2 for the title and 4 for invalidateAll, so mask 5 selects the subtitle
 * view and mask 6 the title view.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.valdano.intent.sdk.R;

public final class ResendFailedBinding extends EazyOtpFailScenarioBinding {
    public long mDirtyFlags;

    public ResendFailedBinding(View view) {
        // No id map is passed, so all three slots come from view tags; slot 0 is the root.
        this(view, ViewDataBinding.mapBindings(null, view, 3, null, null));
    }

    public ResendFailedBinding(View view, Object[] bindings) {
        // bindings[2] is passed as the title view and bindings[1] as the subtitle view.
        super(null, view, (TextView) bindings[2], (TextView) bindings[1]);
        this.mDirtyFlags = -1;
        ((ConstraintLayout) bindings[0]).setTag((Object) null);
        super.titleView.setTag((Object) null);
        super.subtitleView.setTag((Object) null);
        super.setRootTag(view);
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
        if (2 == variableId) {
            // Casting a non-String throws ClassCastException; null is allowed and selects the
            // resource fallback.
            this.setSubtitle((String) variable);
        } else if (1 == variableId) {
            setTitle((String) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final void setSubtitle(String subtitleText) {
        super.subtitle = subtitleText;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public final void setTitle(String subtitle) {
        super.title = subtitle;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        String subtitleViewText;
        String titleViewText;
        long dirtyFlags;
        String resolvedSubtitleText;
        String subtitleTextOrDefault;
        String subtitleOrDefault;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String subtitleTextValue = super.subtitle;
        boolean hasSubtitle = false;
        // True only when the subtitle is dirty and non-null. An empty string counts as non-null,
        // so it is shown as empty rather than replaced.
        boolean hasSubtitleText = (5 & dirtyFlags) != 0 ? subtitleTextValue != null : false;
        String subtitleValue = super.title;
        // hasSubtitle here tracks whether super.title is non-null.
        if ((6 & dirtyFlags) != 0) {
            if (subtitleValue != null) {
                hasSubtitle = true;
            }
            if ((dirtyFlags & 6) != 0) {
                if (hasSubtitle) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
        }
        if ((dirtyFlags & 5) != 0) {
            if (hasSubtitleText) {
                subtitleTextOrDefault = subtitleTextValue;
            } else {
                // A null subtitle shows the resend_failed_title resource in the subtitle view.
                subtitleTextOrDefault = super.subtitleView.getResources().getString(R.string.resend_failed_title);
            }
        } else {
            subtitleTextOrDefault = null;
        }
        if ((dirtyFlags & 6) != 0) {
            if (hasSubtitle) {
                subtitleOrDefault = subtitleValue;
            } else {
                // A null title shows the resend_failed_subtitle resource in the title view. For
                // example, setTitle(null) sets bit 2, mask 6 matches, and the title view gets this
                // string while the subtitle view is left untouched.
                subtitleOrDefault = super.titleView.getResources().getString(R.string.resend_failed_subtitle);
            }
        } else {
            subtitleOrDefault = null;
        }
        if ((dirtyFlags & 6) != 0) {
            titleViewText = subtitleOrDefault;
        } else {
            titleViewText = null;
        }
        resolvedSubtitleText = subtitleTextOrDefault;
        subtitleViewText = (dirtyFlags & 5) != 0 ? resolvedSubtitleText : null;
        // Views are written only when their mask matches, so setting one variable never resets the
        // other view's text.
        if ((6 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(super.titleView, titleViewText);
        }
        if ((dirtyFlags & 5) != 0) {
            TextViewBindingAdapter.setText(super.subtitleView, subtitleViewText);
        }
    }
}
