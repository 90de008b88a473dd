package app.bridge;

import android.net.Uri;

/**
 * Declares the callbacks a web-based flow uses to toggle loading, load URLs or URIs, show errors
 * and toasts, dismiss itself and send analytics.
 */
public interface WebCallback {
    void setLoading(boolean loading);

    void setLoadingWithMessage(boolean loading, String message);

    void loadUrl(String url);

    void openUri(Uri uri);

    void showError(String errorMessage);

    void showToast(String message);

    void dismiss();

    void sendAnalyticsEvent(String category, String action, String label, String source, String errorCode);
}
