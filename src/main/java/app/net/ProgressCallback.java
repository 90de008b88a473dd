package app.net;

/**
 * onProgress pairs a string with an integer value.
 */
public interface ProgressCallback {
    void onMessage(String str);

    void onProgress(String str, int i);
}
