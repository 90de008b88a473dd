package com.valdano.intent.sdk.api.models.transaction.primitive

/**
 * A payment request as the merchant's server prepared it (flow V1): the Base64 of the request
 * JSON and its checksum, sent as they are.
 */
data class TransactionRequest(
    val body: String,
    val checksum: String
)
