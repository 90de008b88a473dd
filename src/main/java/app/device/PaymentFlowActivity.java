package app.device;

import app.base.BaseFlowActivity;

/**
 * Adds nothing; all behaviour comes from BaseFlowActivity.
 */
public final class PaymentFlowActivity extends BaseFlowActivity {
}
