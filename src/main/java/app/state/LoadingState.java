package app.state;

import app.json.JsonHelper;

/**
 * Adds no members; only its type separates it from JsonHelper.
 */
public final class LoadingState extends JsonHelper {
}
