package app.state;

import app.json.BaseFlowActivity;

/**
 * Adds no members; not final, unlike LoadingState and IdleState.
 */
public class ErrorState extends BaseFlowActivity {
}
