/*
 * HttpsApiClient's callback form calls these on the thread that made the request.
 */
package app.net;

/**
 * onResponse gets the answer's body; onError the error message and the HTTP status, or -1 when no
 * answer came.
 */
public interface ResponseCallback {
    void onResponse(String response);

    void onError(String message, int code);
}
