/*
 * Declares a config source: a Continuation-based fetch of a string map, plus version, package name
 * and endpoint.
 */
package app.config;

import java.util.Map;

import kotlin.coroutines.Continuation;

public interface ConfigProvider {
    Object fetchParams(Continuation<? super Map<String, String>> continuation);

    String getVersion();

    String getPackageName();

    String getEndpoint(upi.intent.ObjectFactory objectFactory);
}
