/*
 * Holds one constant, which the test reads back as sdkApiName.
 */
package sdk

/**
 * The public SDK calls whose name is sent with the SDK_API_CALLED event.
 */
enum class SdkApi {
    START_TRANSACTION,
}
