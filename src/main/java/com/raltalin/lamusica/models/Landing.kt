/*
 * Holds three resolution variants of one image URL, which Gson fills from keys that start with a
 * digit. The object moves between components as a Parcelable, written and read as three strings in
 * a fixed order.
 */
package com.raltalin.lamusica.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Landing (
        @SerializedName("1xImageURL")
    var _1xImageUrl: String,
    @SerializedName("2xImageURL")
    var _2xImageUrl: String,
    @SerializedName("3xImageURL")
    var _3xImageUrl: String
    ) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in the private constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_1xImageUrl)
        dest.writeString(_2xImageUrl)
        dest.writeString(_3xImageUrl)
    }

    /**
     * Naming the companion CREATOR exposes it as the static field that Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<Landing> {
        override fun createFromParcel(parcel: Parcel): Landing {
            return Landing(parcel)
        }

        override fun newArray(size: Int): Array<Landing?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each !! throws if the parcel yields a null where a URL string is expected.
     */
    private constructor(parcel: Parcel): this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    )
}
