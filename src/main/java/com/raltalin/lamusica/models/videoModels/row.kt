/*
 * Holds four image URL strings and makes them Parcelable. Gson fills the first two from the JSON
 * keys 2xImageURL and 3xImageURL, which cannot be Kotlin names. CREATOR reads the strings back in
 * the order writeToParcel wrote them.
 */
package com.raltalin.lamusica.models.videoModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class row(
    @SerializedName("2xImageURL")
    var _2xImageURL: String,
    @SerializedName("3xImageURL")
    var _3xImageURL: String,
    var mdpiImageURL: String,
    var xxxhdpiImageURL: String) : Parcelable {
    /**
     * Read back in this order; the !! reads throw if a URL is null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_2xImageURL)
        parcel.writeString(_3xImageURL)
        parcel.writeString(mdpiImageURL)
        parcel.writeString(xxxhdpiImageURL)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<row> {
        override fun createFromParcel(parcel: Parcel): row {
            return row(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<row?> {
            return arrayOfNulls(size)
        }
    }
}
