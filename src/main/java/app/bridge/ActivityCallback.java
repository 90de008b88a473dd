/*
 * Declares the callbacks a host screen implements so a flow can forward lifecycle steps, intents
 * and saved state, show messages and titles, finish, and report analytics events and screen views.
 */
package app.bridge;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityCallback {
    void finishFlow();

    void handleIntent(Intent intent, Bundle bundle);

    void logEvent(String category, String action, String label);

    void logEventWithPayload(String category, String action, String payload);

    void onDestroyFlow();

    void onPauseFlow();

    void onResumeFlow();

    void onStartFlow();

    void restoreState(Bundle bundle);

    void showMessage(String message);

    void showTitle(String title);

    void trackScreen(String screenName);
}
