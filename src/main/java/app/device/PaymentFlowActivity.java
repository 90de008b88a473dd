package app.device;

import app.json.JsonHelper;

/**
 * Adds nothing; all behaviour comes from JsonHelper.
 */
public final class PaymentFlowActivity extends JsonHelper {
}
