/*
 * Adds no members to JsonHelper and, unlike its sibling states, is not final.
 */
package app.state;

import app.json.JsonHelper;

public class ErrorState extends JsonHelper {
}
