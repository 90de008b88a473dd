package app.device;

import app.base.BaseFlowActivity;

/**
 * Extends BaseFlowActivity, not a fragment type, and adds no members.
 */
public final class PaymentFlowFragment extends BaseFlowActivity {
}
