package com.valdano.intent.sdk.api.models.transaction

/**
 * A payment of an order the merchant's server created (flow V2): the order id and the token it got
 * for it, and how to pay (paymentModeType, e.g. "UPI_INTENT", "UPI_COLLECT" or "PAY_PAGE", and for
 * UPI_INTENT the package of the UPI app to open).
 */
data class TransactionRequest(
    val orderId: String,
    val token: String,
    val paymentModeType: String,
    val targetPackageName: String? = null
)
