/*
 * Adapts the transaction-package TransactionRequest, not the primitive one, through ModelAdapter
 * and declares no members.
 */
package torvirix;

import com.valdano.intent.sdk.api.models.transaction.TransactionRequest;

public final class TransactionRequestAdapter implements ModelAdapter<TransactionRequest> {
}
