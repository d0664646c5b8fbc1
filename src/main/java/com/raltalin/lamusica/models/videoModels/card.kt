/*
 * Pairs two image URL strings, filled by Gson from the JSON keys 2xImageURL and 3xImageURL, and
 * writes them to a Parcel as two strings in field order.
 */
package com.raltalin.lamusica.models.videoModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class card(
    @SerializedName("2xImageURL")
    var _2xImageURL: String,
    @SerializedName("3xImageURL")
    var _3xImageURL: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_2xImageURL)
        parcel.writeString(_3xImageURL)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<card> {
        override fun createFromParcel(parcel: Parcel): card {
            // Reads in the same order as writeToParcel; !! throws if either stored string is null.
            return card(
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<card?> {
            return arrayOfNulls(size)
        }
    }
}
