/*
 * Abstract binding that exposes a single PhWebView and reserves no observable slots, leaving
 * reloadWebView to concrete subclasses.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.valdano.intent.sdk.widgets.PhWebView;

public abstract class EazyOtpWebBinding extends ViewDataBinding {

    @NonNull
    public final PhWebView webView;

    public EazyOtpWebBinding(
            Object localFieldId,
            View root,
            @NonNull PhWebView webView) {
        super(localFieldId, root, 0);
        this.webView = webView;
    }

    public abstract void reloadWebView();
}
