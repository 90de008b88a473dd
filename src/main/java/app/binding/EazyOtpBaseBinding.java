/*
 * Holds the views of an OTP header layout as final fields assigned once in the constructor, plus
 * one nullable bindable OtpViewModel that concrete subclasses store and bind through setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.timer.OtpViewModel;

public abstract class EazyOtpBaseBinding extends ViewDataBinding {

    @NonNull
    public final TextView     title;
    @NonNull
    public final TextView     description;
    @NonNull
    public final TextView     cardSubHeaderText;
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final TextView     messageText;
    @NonNull
    public final ProgressBar  progressBar;
    @NonNull
    public final TextView     textRcOtpFooter;

    /**
     * Null until setViewModel is called; marked bindable so property-change notifications can
     * target it.
     */
    @Nullable
    @Bindable
    public OtpViewModel viewModel;

    /**
     * Receives views that the subclass has already located; none may be null, and each is stored
     * as given.
     */
    public EazyOtpBaseBinding(
            Object localFieldId,
            View root,
            @NonNull TextView title,
            @NonNull TextView description,
            @NonNull TextView cardSubHeaderText,
            @NonNull LinearLayout linearLayout,
            @NonNull TextView messageText,
            @NonNull ProgressBar progressBar,
            @NonNull TextView textRcOtpFooter) {
        // The third argument is the number of observable slots the data-binding base reserves for
        // this layout, here 4.
        super(localFieldId, root, 4);
        this.title = title;
        this.description = description;
        this.cardSubHeaderText = cardSubHeaderText;
        this.linearLayout = linearLayout;
        this.messageText = messageText;
        this.progressBar = progressBar;
        this.textRcOtpFooter = textRcOtpFooter;
    }

    public abstract void setViewModel(@Nullable OtpViewModel viewModel);
}
