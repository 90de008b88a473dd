/*
 * The payment screen implements this for the page's bridge; openAppIntent and invokeJsCallback
 * both take the page's context and callback strings, so an answer can be addressed to the page
 * code that asked.
 */
package app.analytics;

import app.model.SerializableConfig;

/**
 * What the page asks of the payment screen through the SDK bridge: log events and errors, open an
 * app for a result, run a callback in the page, return the result and show the EazyOTP sheet.
 */
public interface SdkBridgeCallback {
    void logEvent(String category, String action, String label);
    void openAppIntent(String context, String intentUrl, String packageName, String callback);
    void invokeJsCallback(String callback, String arg1, String arg2, String context, String response);
    void sendResult(String response);
    void logError(String tag, String errorMessage, String details);
    void showEazyOtp(SerializableConfig configuration);
}
