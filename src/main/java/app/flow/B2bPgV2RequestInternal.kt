/*
 * Carries a payment request (a token, a payment-mode JSON string with its type, and a header map)
 * across Android component boundaries as a Parcelable. writeToParcel writes the three strings and
 * then the map as a count followed by key/value pairs. CREATOR reads them back in exactly that
 * order, so any change to one side must be mirrored on the other or every later field shifts.
 */
package app.flow

import android.os.Parcel
import android.os.Parcelable

internal data class B2bPgV2RequestInternal(
    val token: String,
    val paymentModeJsonString: String,
    val paymentModeType: String,
    val headers: Map<String, String>
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            //token
            writeString(token)

            //payment mode
            writeString(paymentModeJsonString)
            writeString(paymentModeType)

            //headers
            writeInt(headers.count())
            for ((key, value) in headers) {
                // Key is written before value, which is the order createFromParcel reads them in.
                writeString(key)
                writeString(value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<B2bPgV2RequestInternal> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): B2bPgV2RequestInternal {
                return parcel.run {
                    val token  = readString()

                    val paymentModeJsonString = readString()
                    val paymentModeType = readString()

                    // The map is presized to the written count, and LinkedHashMap keeps the pairs
                    // in the order they were written.
                    var headerCount = readInt()
                    var headers = LinkedHashMap<String?, String?>(headerCount)

                    for( i in 0 until headerCount) {
                        // Keys come from a Map on the writing side, so no pair can overwrite an
                        // earlier one here.
                        headers[readString()] =  readString()
                    }

                    B2bPgV2RequestInternal(
                        token = token!!,
                        paymentModeJsonString = paymentModeJsonString!!,
                        paymentModeType = paymentModeType!!,
                        headers = headers as Map<String, String>
                    )
                }
            }

            override fun newArray(size: Int): Array<B2bPgV2RequestInternal?> {
                return arrayOfNulls(size)
            }
        }
    }
}
