package app.analytics;

import app.model.SerializableConfig;

/**
 * The methods differ in how many string fields an event carries. logParsedData takes a whole
 * config.
 */
public interface AnalyticsLogger {
    void logEvent(String category, String action, String label);
    void logTimedEvent(String category, String action, String label, String timestamp);
    void logFullEvent(String category, String action, String label, String param1, String param2);
    void logSimpleEvent(String message);
    void logError(String tag, String errorMessage, String details);
    void logParsedData(SerializableConfig data);
}
