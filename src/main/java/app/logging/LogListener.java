/*
 * Receives log messages at five levels, each in two forms: one with an optional exception and one
 * with a line number and source id. The nested formatter builds the text for the line-number form.
 */
package app.logging;

public interface LogListener {
    void onDebug(String tag, String message, Exception exception);

    void onDebugWithLine(String tag, String message, Integer lineNumber, String sourceId);

    void onError(String tag, String message, Exception exception);

    void onErrorWithLine(String tag, String message, Integer lineNumber, String sourceId);

    void onInfo(String tag, String message, Exception exception);

    void onInfoWithLine(String tag, String message, Integer lineNumber, String sourceId);

    void onVerbose(String tag, String message, Exception exception);

    void onVerboseWithLine(String tag, String message, Integer lineNumber, String sourceId);

    void onWarning(String tag, String message, Exception exception);

    void onWarningWithLine(String tag, String message, Integer lineNumber, String sourceId);

    public final class MessageFormatter {

        public static String formatMessage(String message, Integer lineNumber, String sourceId) {
            // String concatenation prints null parts as "null"; for example, ("x", 12, "a.js")
            // gives "WV: Message : x, LineNumber : 12, SourceId : a.js".
            return "WV: Message : " + message + ", LineNumber : " + lineNumber + ", SourceId : " + sourceId;
        }
    }
}
