/*
 * Holds a retry count, a token and a debug flag as plain public fields, for an initialization
 * strategy that opts out of caching.
 */
package app.net;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

public final class InitStrategyConfig implements ObjectFactoryInitializationStrategy {
    public int retryCount;
    public String token;
    public boolean debug;

    @Override // com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
    public final boolean isCachingAllowed() {
        return false;
    }

    /**
     * init does nothing, so the fields keep whatever values callers assign directly.
     */
    @Override // com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
    public final void init(upi.intent.ObjectFactory objectFactory, upi.intent.ObjectFactory.InitializationBundle initParams) {
    }
}
