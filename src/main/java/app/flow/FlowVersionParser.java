/*
 * Turns a flow version name into its number.
 */
package app.flow;

public final class FlowVersionParser {
    public static int parseFlowVersion(String name) {
        if (name != null) {
            // Matching is exact and case-sensitive, so "V1" gives 1, "V2" gives 2, and "v1" or any
            // other non-null name throws IllegalArgumentException.
            if(name.equals("V1"))
                return 1;
            else if(name.equals("V2"))
                return 2;
            else throw new IllegalArgumentException("No enum constant com.valdano.intent.sdk.ui.b2bPg.models.enums.B2bPgFlow.".concat(name));
        } else {
            throw new NullPointerException("Name is null");
        }
    }
}
