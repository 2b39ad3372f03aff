/*
 * Carries a withdrawal result's optional error code and message, hand-implementing Parcelable.
 */
package com.brarato.modules.wallet.service.enity.response

import android.os.Parcel
import android.os.Parcelable

data class WithdrawCashResponse(
        val errorCode: String?,
        val message: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write order must match createFromParcel's read order.
        parcel.writeString(errorCode)
        parcel.writeString(message)
    }

    class Creator : Parcelable.Creator<WithdrawCashResponse> {
        override fun createFromParcel(parcel: Parcel): WithdrawCashResponse {
            // message was written non-null, so !! holds for parcels from writeToParcel.
            return WithdrawCashResponse(parcel.readString(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<WithdrawCashResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field Android's unparceling looks up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WithdrawCashResponse> = Creator()
    }
}
