package app.state;

import app.json.BaseFlowActivity;

/**
 * Adds no members; only its type separates it from BaseFlowActivity.
 */
public final class IdleState extends BaseFlowActivity {
}
