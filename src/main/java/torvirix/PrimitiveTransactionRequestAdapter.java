/*
 * Adapts the primitive TransactionRequest model through ModelAdapter and declares no members.
 */
package torvirix;

import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest;

public final class PrimitiveTransactionRequestAdapter implements ModelAdapter<TransactionRequest> {
}
