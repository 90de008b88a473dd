package app.net;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

public final class InitStrategyConfig implements ObjectFactoryInitializationStrategy {
    public int retryCount;
    public String token;
    public boolean debug;

    @Override // com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
    public final boolean isCachingAllowed() {
        // Tells the factory not to cache instances of this strategy.
        return false;
    }

    @Override // com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
    public final void init(rmqfk.chmha_2 objectFactory, rmqfk.chmha_2.chmha_3 initParams) {
    }
}
