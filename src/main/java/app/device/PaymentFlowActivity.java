package app.device;

import app.json.JsonHelper;

/**
 * Adds nothing; all behaviour comes from BaseFlowActivity.
 */
public final class PaymentFlowActivity extends JsonHelper {
}
