/*
 * Holds one set of image URLs, one per screen-density bucket, and moves it between Android
 * components as a Parcelable. Gson can fill the fields from JSON. writeToParcel writes the seven
 * strings in a fixed order, and CREATOR.createFromParcel reads them back positionally in that same
 * order, so both lists must change together.
 */
package com.raltalin.lamusica.models.videoModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class featured(


    @field:SerializedName("2xImageURL")
    var _2xImageURL: String,

    @field:SerializedName("3xImageURL")
    var _3xImageURL: String,

    var mdpiImageURL: String,
    var hdpiImageURL: String,
    var xhdpiImageURL: String,
    var xxhdpiImageURL: String,
    var xxxhdpiImageURL: String
) :
    Parcelable {
    companion object CREATOR : Parcelable.Creator<featured> {
        override fun createFromParcel(parcel: Parcel): featured {
            // Each read is forced non-null with !!, so a null string in the parcel throws here.
            return featured(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<featured?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_2xImageURL)
        parcel.writeString(_3xImageURL)
        parcel.writeString(mdpiImageURL)
        parcel.writeString(hdpiImageURL)
        parcel.writeString(xhdpiImageURL)
        parcel.writeString(xxhdpiImageURL)
        parcel.writeString(xxxhdpiImageURL)

    }
}
