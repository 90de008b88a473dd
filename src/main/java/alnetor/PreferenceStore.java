/*
 * Wraps a private SharedPreferences file whose name each subclass supplies, and writes single
 * values to it through apply, which updates memory at once and writes to disk in the background.
 * The object factory hands itself over through init, and isCachingAllowed returns true. Every
 * setter looks the file up again by name through the static ObjectFactory context, not through the
 * objectFactory field.
 */
package alnetor;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

public abstract class PreferenceStore implements ObjectFactoryInitializationStrategy {
    public upi.intent.ObjectFactory objectFactory;

    public abstract String getPreferencesName();

    @Override
    public final void init(upi.intent.ObjectFactory objectFactory, upi.intent.ObjectFactory.InitializationBundle initParams) {
        this.objectFactory = objectFactory;
    }

    @Override
    public boolean isCachingAllowed() {
        return true;
    }

    /**
     * Unlike the other setters, this one takes the value before the key.
     */
    public final void putBooleanValue(boolean value, String key) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public final void putLongValue(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public final void putStringValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Stores the batch size as an int under a fixed key.
     */
    public final void putBatchSize(int batchSize) {
        getPreferences().edit().putInt("event_batching_batch_size_int", batchSize).apply();
    }

    public final SharedPreferences getPreferences() {
        // The file is looked up on every call.
        return upi.intent.ObjectFactory.context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }
}
