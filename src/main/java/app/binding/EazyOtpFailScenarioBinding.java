/*
 * Abstract binding for a failure message: two TextViews and two nullable bindable strings, title
 * and subtitle, whose setters concrete subclasses supply.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class EazyOtpFailScenarioBinding extends ViewDataBinding {

    @NonNull
    public final TextView     titleView;
    @NonNull
    public final TextView     subtitleView;

    @Nullable
    @Bindable
    public String title;
    @Nullable
    @Bindable
    public String subtitle;

    public EazyOtpFailScenarioBinding(
            Object localFieldId,
            View root,
            @NonNull TextView titleView,
            @NonNull TextView subtitleView) {
        // Zero observable slots, because both strings are plain values pushed in from outside
        // rather than LiveData.
        super(localFieldId, root, 0);
        this.titleView    = titleView;
        this.subtitleView = subtitleView;
    }

    public abstract void setTitle(@Nullable String title);

    public abstract void setSubtitle(@Nullable String subtitle);
}
