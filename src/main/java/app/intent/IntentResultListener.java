/*
 * Single callback that receives a returned Intent along with an error string.
 */
package app.intent;

import android.content.Intent;

@FunctionalInterface
public interface IntentResultListener {
    void onIntentResult(Intent data, String error);
}
