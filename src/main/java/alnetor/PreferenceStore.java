package alnetor;

import android.content.SharedPreferences;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

/**
 * Subclasses choose the preferences file by name. Caching of instances is allowed.
 */
public abstract class PreferenceStore implements ObjectFactoryInitializationStrategy {
    public upi.intent.ObjectFactory context;

    public abstract String getPreferencesName();

    @Override
    public final void init(upi.intent.ObjectFactory objectFactory, upi.intent.ObjectFactory.InitializationBundle initParams) {
        this.context = objectFactory;
    }

    @Override
    public boolean isCachingAllowed() {
        return true;
    }

    /**
     * Takes the value first and the key second, unlike the other setters.
     */
    public final void putBooleanValue(boolean z, String str) {
        // apply() writes to disk asynchronously.
        getPreferences().edit().putBoolean(str, z).apply();
    }

    public final void putLongValue(String str, long value) {
        getPreferences().edit().putLong(str, value).apply();
    }

    public final void putStringValue(String str, String value) {
        getPreferences().edit().putString(str, value).apply();
    }

    public final void putBatchSize(int i) {
        getPreferences().edit().putInt("event_batching_batch_size_int", i).apply();
    }

    public final SharedPreferences getPreferences() {
        // Mode 0 is MODE_PRIVATE, and the file is looked up on every call.
        return upi.intent.ObjectFactory.context.getSharedPreferences(getPreferencesName(), 0);
    }
}
