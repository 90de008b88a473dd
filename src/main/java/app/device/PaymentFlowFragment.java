package app.device;

import app.json.JsonHelper;

/**
 * Extends JsonHelper, not a fragment type, and adds no members.
 */
public final class PaymentFlowFragment extends JsonHelper {
}
